/*
 * Starts MainActivity under Robolectric and checks the URL its WebView was last asked to load. The
 * WebView is found by walking the window's view tree.
 */
package com.quanotra.MobileCampus.hngm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The WebView in the activity's views. */
    static WebView findWebView(View view) {
        // Searches depth-first in child order: the first WebView met is returned, and null comes
        // back only when no view under view is one.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startLoadsTheLaunchPageThatConfigGives() {
        // setup() runs the activity through create, start and resume, so any loading done in those
        // steps has happened by now.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // Only the shadow's record of the last URL asked for is compared; the page itself is not
        // inspected.
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
