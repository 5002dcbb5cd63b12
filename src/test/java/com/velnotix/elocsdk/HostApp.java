/*
 * Gives each test and the example a ready host: the ApiServer with the SDK's base URL pointed at
 * it, a Robolectric activity, and a queue of callback results. The constructor wires up the server
 * and the callback, and next takes results off the queue. awaitRequests polls until a condition
 * holds while the SDK's request pool is idle. stop tears everything down in an order that lets
 * running requests finish first.
 */
package com.velnotix.elocsdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.AsyncTask;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * A host app's part for the tests and the example: the server stand-in with the SDK pointed at it,
 * an activity, and a global callback that queues each result as {request, result, payload}.
 */
public final class HostApp {
    public final ApiServer server = new ApiServer();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled from whatever thread the SDK calls back on, and drained by next.
     */
    public final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    public HostApp() throws IOException {
        // The SDK is pointed at the server before anything can call ElocSDK.init.
        server.pointSdkHere();
        ElocSDK.setGlobalCallback((request, result, payload) -> results.add(new Object[]{request, result, payload}));
    }

    /** The next result for request, skipping others; fails after 10 s. */
    public Object[] next(int request) throws InterruptedException {
        // Each poll waits up to 10 s; results for other requests are taken off the queue and
        // dropped, and the 10 s starts again after each one.
        for (Object[] result; (result = results.poll(10, TimeUnit.SECONDS)) != null; ) {
            if ((int) result[0] == request) {
                return result;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no result for request " + request);
        return null;
    }

    /**
     * Waits, 10 s at most, until done holds and no request that the SDK started is running (a state
     * that done sees while a request still writes is not taken).
     */
    public static void awaitRequests(BooleanSupplier done) throws InterruptedException {
        // Running requests are counted through AsyncTask's shared pool. 200 polls of 50 ms make
        // the 10 s limit, and running out returns without failing, leaving the caller's asserts to
        // report.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && !(done.getAsBoolean() && pool.getActiveCount() == 0); i++) {
            Thread.sleep(50);
        }
    }

    public void stop() throws InterruptedException {
        // Waiting first lets requests in flight finish against the running server; setDebug(false)
        // resets the SDK's debug setting so later tests print nothing.
        awaitRequests(() -> true);
        ElocSDK.onPause();
        ElocSDK.setDebug(false);
        server.stop();
    }
}
