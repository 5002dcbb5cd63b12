/*
 * Fetches ad data in two steps. This GET asks for the ad state using the app id and the stored ad
 * version. Acting as its own listener, onResponse then either clears the cached ad or starts a
 * second GET for the image with tag -1. That second reply comes back to this same onResponse,
 * which saves the bytes to the cache directory and records the redirect URL and version.
 */
package com.velnotix.elocsdk.http.api;

import com.velnotix.elocsdk.ElocSDK;
import com.velnotix.elocsdk.SettingsStore;
import com.velnotix.elocsdk.http.HttpRequest;
import com.velnotix.elocsdk.http.HttpTask;
import com.velnotix.elocsdk.http.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdLoader extends HttpRequest implements ResponseListener {

	public AdLoader() {
		// The eloc.ad_url system property, when set, replaces the default URL pattern.
		super("GET",
				String.format(Locale.US, System.getProperty("eloc.ad_url", "https://api.vendor.example/advertisement/AccessLock/%s/%d"),
						ElocSDK.getAppId(),
						SettingsStore.getInt("ad_version", 0)));
	}

	private static void clearAd() {
		String name = SettingsStore.getString("ad_image");
		if (name != null) {
			try {
				new File(ElocSDK.getCacheDir(), name).delete();
			} catch (Exception ex) {
			}
		}
		SettingsStore.remove("ad_image");
		SettingsStore.remove("ad_url");
		SettingsStore.remove("ad_version");
	}

	@Override
	public final void onResponse(int priority, int resultCode, Object result) {
		if (resultCode == 200) {
			if (priority == -1) {
				clearAd();
				try {
					// getResult here is this object's first JSON reply, while result is the image
					// as bytes, forced by the octet-stream content type.
					JSONObject json = (JSONObject) getResult();
					String name = String.valueOf(System.currentTimeMillis());
					File file = new File(ElocSDK.getCacheDir(), name);
					FileOutputStream outputStream = new FileOutputStream(file);
					outputStream.write((byte[]) result);
					outputStream.close();
					SettingsStore.putString("ad_image", name);
					SettingsStore.putString("ad_url", json.optString("redirect_url"));
					SettingsStore.putInt("ad_version", json.optInt("version"));
				} catch (Exception ex) {
				}
			} else if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				try {
					if (json.getString("status").equals("on")) {
						String imageUrl = json.optString("img_url");
						new HttpTask(new HttpRequest("GET", imageUrl).setContentType("application/octet-stream"), this, -1).start();
					} else {
						clearAd();
						int version = json.optInt("version");
						if (version != 0) {
							SettingsStore.putInt("ad_version", version);
						}
					}
				} catch (JSONException ex) {
				}
			}
		}
	}

}
