/*
 * Wraps one private SharedPreferences file named eloc behind static getters and setters, each
 * writing through apply. init must be called before any other method, since every accessor
 * dereferences the preferences field it assigns; it also upgrades stored data to schema version 1.
 */
package com.velnotix.elocsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK记录
 * */
public final class SettingsStore {
  private static SharedPreferences preferences = null;

  private static SharedPreferences.Editor edit() {
    return preferences.edit();
  }

  public static void init(Context context) {
    preferences = context.getSharedPreferences("eloc", Context.MODE_PRIVATE);

    // 判断历史版本号
    int version = preferences.getInt("version", 0);
    // Traces: version 0 migrates tokens, increments to 1 and exits with done; a version above 1 is
    // marked 1 without migration; a negative version falls to default with done false and wipes
    // the whole file.
    if (version != 1) {
      boolean done = false;

      while (true) {
        if (version > 0) {
          done = true;
          break;
        }
        switch (version) {
          case 0:
            // 迁移旧版 token
            String token = getString("token");
            String refreshToken = getString("refresh_token");
            String tokenType = getString("token_type");
            // Only a complete old set is converted; if any of the three keys is missing, all token
            // keys are removed instead.
            if (token != null && refreshToken != null && tokenType != null) {
              SharedPreferences.Editor editor = edit();
              editor.remove("token");
              editor.remove("token_type");
              editor.putString("access_token", String.format("", tokenType, token));
              editor.putString("refresh_token", String.format("", tokenType, refreshToken));
              editor.apply();
            } else {
              SharedPreferences.Editor editor = edit();
              editor.remove("token");
              editor.remove("token_type");
              editor.remove("access_token");
              editor.remove("refresh_token");
              editor.apply();
            }
            // The increment and continue send control back to the version check, which then marks
            // the migration done.
            version++;
            continue;
          default:
            break;
        }
        break;
      }

      if (done) {
        putInt("version", 1);
      } else {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
      }
    }
  }

  public static void remove(String key) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove(key);
    editor.apply();
  }

  public static void putInt(String key, int value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public static void putString(String key, String value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public static int getInt(String key, int defValue) {
    return preferences.getInt(key, defValue);
  }

  public static String getString(String key) {
    return preferences.getString(key, null);
  }
}
