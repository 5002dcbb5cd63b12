/*
 * Static entry point that keeps the SDK's credentials, callback, debug flag and current audio
 * session in class fields. init must run first: it opens SettingsStore, whose setters otherwise
 * fail on a null preferences object, and starts two background HttpTask jobs. onResume creates a
 * fresh AudioManager2 session and onPause releases it; unlock and cancel act on that session, the
 * volume and mode setters write stored settings, and results reach the host through
 * dispatchCallback.
 */
package com.velnotix.elocsdk;

import android.app.Activity;
import android.support.annotation.Keep;

import com.velnotix.elocsdk.audio.AudioManager2;
import com.velnotix.elocsdk.hex.HexDecoder;
import com.velnotix.elocsdk.http.HttpTask;
import com.velnotix.elocsdk.http.api.AdLoader;
import com.velnotix.elocsdk.http.api.ClientVerifier;

import java.io.File;
import java.lang.ref.WeakReference;

public class ElocSDK {

  @Keep public static final String VERSION = "SDK-1.0.0";
  private static String appId = null;
  private static String appSecret = null;
  /**
   * Set by onResume and cleared by onPause; while null, unlock and cancel do nothing.
   */
  private static AudioManager2 session = null;
  private static Callback globalCallback = null;
  private static File cacheDir = null;
  private static WeakReference<Activity> activityRef = null;
  private static boolean debug = false;

  public static String getAppId() {
    return appId;
  }

  static void dispatchCallback(int request, int result, Object payload) {
    // Results are dropped when no global callback has been set.
    if (globalCallback != null) {
      globalCallback.handle(request, result, payload);
    }
  }
  public static String getAppSecret() {
    return appSecret;
  }

  public static String getBaseUrl() {
    // The system property eloc.api_url, when set, replaces the built-in default.
    return System.getProperty("eloc.api_url", "https://api.velnotix.com/open-api");
  }

  @Keep
  public static void cancel() {
    if (session != null) {
      session.stop();
    }
  }

  public static File getCacheDir() {
    return cacheDir;
  }

  public static void clearCredentials() {
    appId = null;
    appSecret = null;
  }

  @Keep
  public static void init(Activity activity, String appId, String appSecret) {
    ElocSDK.appId = appId;
    ElocSDK.appSecret = appSecret;
    SettingsStore.init(activity);

    new HttpTask(new ClientVerifier()).start();
    new HttpTask(new AdLoader()).start();

    cacheDir = activity.getCacheDir();
    ElocSDK.activityRef = new WeakReference<>(activity);
  }

  @Keep
  public static boolean isDebug() {
    return debug;
  }

  /**
   * Pause
   */
  @Keep
  public static void onPause() {
    if (session != null) {
      session.release();
      session = null;
    }
  }

  @Keep
  public static void onResume(Activity activity) {
    // A session left over from an earlier onResume without onPause is released before being
    // replaced.
    if (session != null) {
      session.release();
    }

    session = AudioManager2.getInstance(activity);
    session.bgm.createTrack();
    session.detector.createRecorder();
  }

  /**
   * BGM
   *
   * @param volume clamped to 0-100
   */
  @Keep
  public static void setBgmVolume(int volume) {
    // Example: 150 is stored as 100 and -5 as 0 under music_volume; the running session is not
    // updated.
    if (volume > 100) {
      volume = 100;
    }
    if (volume < 0) {
      volume = 0;
    }
    SettingsStore.putInt("music_volume", volume);
  }

  /**
   * 修改兼容模式
   *
   * @param value 为 true 时开启兼容模式
   */
  @Keep
  public static void setCompatibilityMode(boolean value) {
    SettingsStore.putInt("mode", value ? 1 : 0);
    // Unlike the volume setters, this also pushes the mode to the live AudioManager2.current()
    // instance, which may be null.
    AudioManager2 current = AudioManager2.current();
    if (current != null) {
      if (current.bgm != null) {
        current.bgm.setMode(value ? 1 : 0); // 动态更新采样模式
      }
    }
  }

  @Keep
  public static void setDebug(boolean flag) {
    debug = flag;
  }

  @Keep
  public static void setGlobalCallback(Callback callback) {
    globalCallback = callback;
  }

  /**
   * @param volume clamped to 0-100
   */
  @Keep
  public static void setMainVolume(int volume) {
    if (volume > 100) {
      volume = 100;
    }
    if (volume < 0) {
      volume = 0;
    }
    SettingsStore.putInt("data_volume", volume);
  }

  @Keep
  public static void unlock(String hex) {
    if (session != null) {
      AudioManager2 current = session;
      HexDecoder payload = new HexDecoder(hex);
      // Returning here, before detecting is set, means neither playback nor recording starts.
      if (payload.bytes == null) {
        return; // not a hex code: nothing to play
      }
      current.detecting = true;
      if (current.bgm != null) {
        current.bgm.play(payload);
      }
      if (current.detector != null) {
        current.detector.startRecording();
      }
    }
  }
}
