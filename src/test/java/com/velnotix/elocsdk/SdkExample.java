/*
 * Runs the SDK end to end as a host app would and prints the results. The global callback is set
 * before init so the verify result is printed too, and its latch is released when the unlock
 * result arrives. onResume starts the session that unlock plays into, and the microphone gets the
 * lock's answer before unlock so that listening hears it. After cancel and onPause, the example
 * waits for the ad to be saved and prints the eloc preferences.
 */
package com.velnotix.elocsdk;

import android.app.Activity;
import android.content.Context;

import com.velnotix.elocsdk.audio.LockAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/** The lock SDK as a host app calls it, printing each callback and what was saved; run by the README, not by mvn test. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer();
        server.pointSdkHere();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch unlocked = new CountDownLatch(1);

        ElocSDK.setGlobalCallback((request, result, payload) -> {
            System.out.println("callback: request " + request + ", result " + result + ", payload " + payload);
            if (request == Callback.REQUEST_UNLOCK) {
                unlocked.countDown();
            }
        });
        ElocSDK.setDebug(true);
        ElocSDK.init(activity, "demo-app", "demo-secret");
        ElocSDK.setBgmVolume(30);
        ElocSDK.setMainVolume(80);
        ElocSDK.setCompatibilityMode(false);
        ElocSDK.onResume(activity);
        // The lock's answer reaches the microphone.
        ShadowAudioRecord.setSource(new LockAnswer().answer());
        ElocSDK.unlock("a5c3");
        // await returns false after 10 s without an unlock result, and that false is printed
        // rather than failing the run.
        System.out.println("unlock heard the lock: " + unlocked.await(10, TimeUnit.SECONDS));
        ElocSDK.cancel();
        ElocSDK.onPause();

        // The ad is loaded in the background after init; waiting for ad_version means the printed
        // preferences include it.
        HostApp.awaitRequests(() -> SettingsStore.getInt("ad_version", 0) != 0);
        System.out.println("saved: " + activity.getSharedPreferences("eloc", Context.MODE_PRIVATE).getAll());
        // The server is stopped directly, since no HostApp was made here.
        server.stop();
    }
}
