/*
 * Describes one HTTP call and parses its reply. A constructor fixes the method, URL and body.
 * execute then sends the request on the calling thread and stores the status code and a result
 * chosen by content type, which getResult returns afterwards. Subclasses that also implement
 * ResponseListener get their own response handling through HttpTask.
 */
package com.velnotix.elocsdk.http;

import android.graphics.BitmapFactory;

import com.velnotix.elocsdk.ElocSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	protected String method;
	protected String url;
	protected byte[] body;
	protected HttpURLConnection connection = null;
	protected InputStream input = null;
	protected int responseCode = 0;
	protected Object result = null;
	protected String contentType = null;

	public HttpRequest(String method, String url) {
		setup(method, url, null);
	}

	public HttpRequest(String method, String url, FormBuilder form) {
		this(method, url, form.toString());
	}

	private HttpRequest(String method, String url, String data) {
		// POST and PUT carry the form as a UTF-8 body. Every other method appends it to the URL as
		// a query string, so "/a" with "k=v" becomes "/a?k=v".
		if (method.equals("POST") || method.equals("PUT")) {
			try {
				setup(method, url, data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			setup(method, String.format("%s?%s", url, data), null);
		}
	}

	private void setup(String method, String url, byte[] body) {
		this.method = method;
		// Paths starting with '/' are resolved against the SDK's base URL; anything else is used
		// as a full URL.
		if (url.startsWith("/")) {
			this.url = ElocSDK.getBaseUrl().concat(url);
		} else {
			this.url = url;
		}
		this.body = body;
	}

	private byte[] readBytes() throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (; ; ) {
			int size = input.read(buf);
			if (size == -1) {
				break;
			} else {
				outStream.write(buf, 0, size);
			}
		}
		return outStream.toByteArray();
	}

	private String readText() throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (; ; ) {
			int size = input.read(buf);
			if (size == -1) {
				break;
			} else {
				outStream.write(buf, 0, size);
			}
		}
		return outStream.toString("UTF-8");
	}

	/**
	 * Skips leading spaces and lets the first other character decide: "  [1]" becomes a JSONArray,
	 * while text starting with a newline or a letter is returned as a String.
	 */
	private Object readJson() throws IOException, JSONException {
		String json = readText();
		for (int i = 0; i < json.length(); ++i) {
			char ch = json.charAt(i);
			if (ch == '{') {
				return new JSONObject(json);
			} else if (ch == '[') {
				return new JSONArray(json);
			} else if (ch != ' ') {
				break;
			}
		}
		return json;
	}

	public final int execute() throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect phase has a 2500 ms limit here. A timeout surfaces as
		// SocketTimeoutException, which HttpTask maps to -2.
		connection.setConnectTimeout(2500);
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream output = connection.getOutputStream();
			output.write(body);
			output.flush();
			output.close();
		}
		connection.connect();
		responseCode = connection.getResponseCode();
		if (responseCode == 200) {
			input = connection.getInputStream();
			// An explicit content type overrides the header. It is compared exactly, so a header
			// with parameters, or no header ("null"), falls through to raw bytes.
			String type = contentType != null ? contentType : String.valueOf(connection.getContentType());
			switch (type) {
				case "text/plain":
					result = readText();
					break;
				case "application/json":
					try {
						result = readJson();
					} catch (JSONException e) {
					}
					break;
				case "image/jpeg":
				case "image/png":
					result = BitmapFactory.decodeStream(input);
					break;
				default:
					result = readBytes();
					break;
			}
		} else {
			input = connection.getErrorStream();
			// For 400, the error_code field of the JSON body replaces the status, so callers see
			// the server's code rather than 400.
			if (responseCode == 400) {
				try {
					result = readJson();
					responseCode = ((JSONObject) result).getInt("error_code");
				} catch (JSONException e) {
				}
			} else if (input != null) {
				result = readText();
			}
		}
		if (input != null) {
			input.close();
		}
		return responseCode;
	}

	public final HttpRequest setContentType(String type) {
		contentType = type;
		return this;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final Object getResult() {
		return result;
	}
}
