/*
 * Runs an HttpRequest on an AsyncTask worker and turns the outcome into a result code. It hands
 * that code to each listener in order: the request itself if it is a ResponseListener, then the
 * static default listener, then the one passed in. Listeners are called on the worker thread, with
 * priority passed as their tag.
 */
package com.velnotix.elocsdk.http;

import android.os.AsyncTask;
import android.os.Build;

import com.velnotix.elocsdk.ElocSDK;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public final class HttpTask extends AsyncTask {
	private static ResponseListener defaultListener = null;

	private ArrayList<ResponseListener> listeners = new ArrayList<>();
	private HttpRequest request;
	protected int priority;
	protected int resultCode = 0;

	public HttpTask(HttpRequest request) {
		this(request, null, 0);
	}

	public HttpTask(HttpRequest request, ResponseListener listener, int priority) {
		this.request = request;
		if (request instanceof ResponseListener) {
			this.listeners.add((ResponseListener) request);
		}
		if (defaultListener != null) {
			this.listeners.add(defaultListener);
		}
		if (listener != null) {
			this.listeners.add(listener);
		}
		this.priority = priority;
	}

	private Object runRequest() {
		try {
			request.execute();
			resultCode = request.getResponseCode();
		} catch (SocketTimeoutException ex) {
			resultCode = -2;
		} catch (InterruptedIOException ex) {
			resultCode = -1;
		} catch (IOException ex) {
			if (ElocSDK.isDebug()) {
				ex.printStackTrace();
			}
			// Any other I/O failure gives -3.
			resultCode = -3;
		}
		for (ResponseListener listener : listeners) {
			listener.onResponse(priority, resultCode, request.getResult());
		}
		if (ElocSDK.isDebug()) {
			if (resultCode == -2) {
				System.out.println(request.getClass().toString() + ":\u8fde\u63a5\u8d85\u65f6");
			} else if (resultCode == -1) {
				System.out.println(request.getClass().toString() + ":\u88ab\u53d6\u6d88");
			} else {
				System.out.println(request.getClass().toString() + ":" + resultCode + ":" + request.getResult());
			}
		}
		return request.getResult();
	}

	public final HttpTask start() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The thread pool lets several requests run at once.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
		return this;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		return runRequest();
	}
}
