/*
 * Starts MainActivity under Robolectric the same way MainActivityTest does and prints the URL its
 * WebView was last asked to load. It reuses findWebView to locate that WebView in the decor view.
 */
package com.quanotra.MobileCampus.hngm;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, Robolectric, and prints what it shows; run by the README, not by mvn test. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = MainActivityTest.findWebView(activity.getWindow().getDecorView());
        System.out.println("MainActivity started; its WebView loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
