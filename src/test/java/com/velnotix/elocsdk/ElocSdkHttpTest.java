/*
 * Tests the SDK's HTTP side against the ApiServer that HostApp points it at. Each test gets a
 * fresh HostApp in setUp, whose global callback queues results for next. tearDown stops that
 * HostApp, which lets running requests finish before the server goes. Tests start work through
 * ElocSDK.init or a request or task and wait with awaitRequests or next. They then check the
 * callback results, the settings in SettingsStore, files in the cache directory, or printed
 * output.
 */
package com.velnotix.elocsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.velnotix.elocsdk.http.FormBuilder;
import com.velnotix.elocsdk.http.HttpRequest;
import com.velnotix.elocsdk.http.HttpTask;
import com.velnotix.elocsdk.http.ResponseListener;
import com.velnotix.elocsdk.http.api.AdLoader;
import com.velnotix.elocsdk.http.api.ClientVerifier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ElocSdkHttpTest {
    private HostApp app;

    @Before
    public void setUp() throws Exception {
        // A new HostApp per test re-points the SDK and registers the callback again, on a fresh
        // result queue.
        app = new HostApp();
    }

    @After
    public void tearDown() throws Exception {
        // stop waits up to 10 s for running requests before shutting the server, so a request from
        // this test does not run on into the next one.
        app.stop();
    }

    @Test
    public void initVerifiesTheClientAndLoadsTheAd() throws Exception {
        ElocSDK.init(app.activity, "app", "secret");
        // init returns before its requests finish; the wait ends once ad_version is saved and no
        // request is still running.
        HostApp.awaitRequests(() -> SettingsStore.getInt("ad_version", 0) != 0);

        assertEquals(app.activity.getCacheDir(), ElocSDK.getCacheDir());
        assertEquals(1, SettingsStore.getInt("version", 0));
        // next returns the verify result whatever order the callbacks came in, skipping the
        // others.
        Object[] result = app.next(Callback.REQUEST_CLIENT_VERIFY);
        assertEquals(Callback.RESULT_INVALID_CLIENT, result[1]);
        assertEquals(1111, ((JSONObject) result[2]).getInt("error_code"));
        // An invalid client answer clears the stored id and secret, unlike the no-server case
        // below.
        assertNull(ElocSDK.getAppId());
        assertNull(ElocSDK.getAppSecret());

        // The saved ad_image is a file name relative to the cache directory, and its bytes must
        // match the image the server sent.
        File image = new File(app.activity.getCacheDir(), SettingsStore.getString("ad_image"));
        assertArrayEquals(app.server.image(), Files.readAllBytes(image.toPath()));
        // The saved ad URL is the server's root URL with its trailing slash.
        assertEquals(app.server.url() + "/", SettingsStore.getString("ad_url"));
        assertEquals(ApiServer.AD_VERSION, SettingsStore.getInt("ad_version", 0));
    }

    @Test
    public void anAdSwitchedOffIsDroppedAndItsVersionKept() throws Exception {
        ElocSDK.init(app.activity, "app", "secret");
        HostApp.awaitRequests(() -> SettingsStore.getInt("ad_version", 0) != 0);
        File image = new File(app.activity.getCacheDir(), SettingsStore.getString("ad_image"));

        app.server.setAdOn(false);
        ElocSDK.init(app.activity, "app", "secret");
        // ad_version is still set from the first init, so the wait also needs ad_image cleared to
        // know the second answer was handled.
        HostApp.awaitRequests(() -> SettingsStore.getString("ad_image") == null && SettingsStore.getInt("ad_version", 0) != 0);

        // The image file from the first load is deleted, while ad_version keeps the server's
        // version.
        assertFalse(image.exists());
        assertNull(SettingsStore.getString("ad_image"));
        assertNull(SettingsStore.getString("ad_url"));
        assertEquals(ApiServer.AD_VERSION, SettingsStore.getInt("ad_version", 0));
    }

    @Test
    public void withNoServerTheClientCheckReportsZeroAndKeepsTheCredentials() throws Exception {
        // With the server stopped, the verify request that init starts cannot connect.
        app.server.stop();
        ElocSDK.init(app.activity, "app", "secret");

        // next matches on the first element, so 5 here is the value of REQUEST_CLIENT_VERIFY.
        // Result 0 and a null payload come with the failed connection, and the id and secret stay
        // set.
        assertArrayEquals(new Object[]{5, 0, null}, app.next(Callback.REQUEST_CLIENT_VERIFY));
        assertEquals("app", ElocSDK.getAppId());
        assertEquals("secret", ElocSDK.getAppSecret());
    }

    @Test
    public void debugPrintsEachRequestsOutcome() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer at once; the finally block restores
        // the console even when the wait throws.
        System.setOut(new PrintStream(printed, true));
        try {
            ElocSDK.setDebug(true);
            ElocSDK.init(app.activity, "app", "secret");
            // The wait ends once a line for HttpRequest has been printed and no request is
            // running.
            HostApp.awaitRequests(() -> printed.toString().contains(HttpRequest.class.toString()));
        } finally {
            System.setOut(console);
        }
        String text = printed.toString();
        // Each printed line joins the class, the code and the result with colons. A 1111 from
        // verify prints its error JSON, and a byte[] result prints through Object.toString, whose
        // text starts with [B.
        assertTrue(text, text.contains(ClientVerifier.class + ":1111:{\"error_code\":1111}"));
        assertTrue(text, text.contains(AdLoader.class + ":200:{\"status\":\"on\""));
        assertTrue(text, text.contains(HttpRequest.class + ":200:[B"));
    }

    @Test
    public void negativeResultsReachTheCallbackAsNetworkErrors() throws Exception {
        // -3 is the code for a failed connection, as the task test below shows. dispatch turns a
        // negative result such as this into RESULT_NETWORK_ERROR and keeps the payload.
        CallbackDispatcher.dispatch(Callback.REQUEST_UNLOCK, -3, "payload");
        CallbackDispatcher.dispatch(Callback.REQUEST_UNLOCK, Callback.RESULT_OK, null);

        // 2 is the value of REQUEST_UNLOCK, since next matches on the first element; RESULT_OK
        // passes through unchanged.
        assertArrayEquals(new Object[]{2, Callback.RESULT_NETWORK_ERROR, "payload"}, app.next(Callback.REQUEST_UNLOCK));
        assertArrayEquals(new Object[]{2, Callback.RESULT_OK, null}, app.next(Callback.REQUEST_UNLOCK));
    }

    @Test
    public void settingsMigrateOrClearTheOldTokens() {
        SharedPreferences preferences = app.activity.getSharedPreferences("eloc", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before SettingsStore.init reads
        // them.
        preferences.edit().putString("token", "t").putString("refresh_token", "r").putString("token_type", "Bearer").commit();
        // An old token with a refresh_token: token and token_type are removed, access_token and
        // refresh_token are set to empty strings, and version becomes 1.
        SettingsStore.init(app.activity);
        assertFalse(preferences.contains("token"));
        assertFalse(preferences.contains("token_type"));
        assertEquals("", preferences.getString("access_token", null));
        assertEquals("", preferences.getString("refresh_token", null));
        assertEquals(1, preferences.getInt("version", 0));

        preferences.edit().clear().putString("token", "t").putString("access_token", "a").commit();
        // A token next to an access_token: every key but version is removed.
        SettingsStore.init(app.activity);
        assertEquals(Collections.singleton("version"), preferences.getAll().keySet());

        preferences.edit().putString("token", "t").commit();
        // version is already 1 from the last init, so no migration runs and the old token stays.
        SettingsStore.init(app.activity);
        assertEquals("t", preferences.getString("token", null));
    }

    @Test
    public void requestsReadTheirResultByContentTypeAndA400ByItsErrorCode() throws Exception {
        HttpRequest json = new HttpRequest("GET", app.server.url() + "/advertisement/AccessLock/app/0");
        // A JSON content type gives a JSONObject result.
        assertEquals(200, json.execute());
        assertEquals("on", ((JSONObject) json.getResult()).getString("status"));

        HttpRequest image = new HttpRequest("GET", app.server.url() + "/ad.png");
        image.execute();
        // An image content type gives a Bitmap; below, setContentType overrides the response's
        // type, so the same body comes back as raw bytes.
        assertTrue(image.getResult() instanceof Bitmap);

        HttpRequest bytes = new HttpRequest("GET", app.server.url() + "/ad.png").setContentType("application/octet-stream");
        bytes.execute();
        assertArrayEquals(app.server.image(), (byte[]) bytes.getResult());

        // A server on the loopback address, on a port the system picks, that sends two bytes and
        // no Content-Type header.
        HttpServer untypedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        untypedServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write(new byte[]{'o', 'k'});
            exchange.close();
        });
        untypedServer.start();
        HttpRequest untyped = new HttpRequest("GET", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + untypedServer.getAddress().getPort() + "/");
        try {
            assertEquals(200, untyped.execute());
        } finally {
            untypedServer.stop(0);
        }
        // Without a content type the result is the raw byte[].
        assertArrayEquals(new byte[]{'o', 'k'}, (byte[]) untyped.getResult());
        // No ElocSDK.init runs in this test, so the store is set up before AdLoader gets that
        // result; a body that is not JSON leaves ad_version at 0.
        SettingsStore.init(app.activity);
        new AdLoader().onResponse(0, 200, untyped.getResult());
        assertEquals(0, SettingsStore.getInt("ad_version", 0));

        // The relative path resolves against the base URL that pointSdkHere set, and execute
        // returns the server's 1111 for the verify.
        HttpRequest verify = new HttpRequest("POST", "/client/verify", new FormBuilder("client_id", "app"));
        assertEquals(1111, verify.execute());

        HttpRequest missing = new HttpRequest("GET", app.server.url() + "/missing");
        // A 404 body comes back as a String.
        assertEquals(404, missing.execute());
        assertTrue(missing.getResult() instanceof String);
    }

    /** A request that listens to itself, as the SDK's requests do. */
    static final class Probe extends HttpRequest implements ResponseListener {
        final List<String> calls;

        Probe(String url, List<String> calls) {
            super("GET", url);
            this.calls = calls;
        }

        @Override
        public void onResponse(int tag, int code, Object result) {
            calls.add("request " + tag + " " + code);
        }
    }

    @Test
    public void aTaskReportsAFailedConnectionAsMinusThreeToTheRequestFirst() throws Exception {
        app.server.stop();
        // A copy-on-write list, since the calls are added on the task's thread while the test
        // thread reads the list.
        List<String> calls = new CopyOnWriteArrayList<>();
        ResponseListener listener = (tag, code, result) -> calls.add("listener " + tag + " " + code);
        new HttpTask(new Probe(app.server.url() + "/ad.png", calls), listener, 7).start();
        HostApp.awaitRequests(() -> calls.size() == 2);

        // With no server the code is -3, and the request hears it before the listener, both with
        // tag 7.
        assertEquals(List.of("request 7 -3", "listener 7 -3"), calls);
    }

    @Test
    public void formsEncodeTheirPairs() {
        // An empty form gives null, not an empty string.
        assertNull(new FormBuilder().toString());
        // Keys and values are percent-encoded, with a space as %20, & as %26 and = as %3D; a null
        // value is written as the text null.
        assertEquals("client%20id=a%26b%3Dc&secret=null",
                new FormBuilder("client id", "a&b=c").add("secret", null).toString());
    }
}
