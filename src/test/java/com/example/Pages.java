package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helpers: start the main screen as the splash does, and play the page's part. */
public final class Pages {
    private Pages() {
    }

    /** Starts the backend stand-in and the main screen, with its start-up version check done. */
    public static MainActivity main() {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("VersionCheckThread")));
        idle();
        return activity;
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mWebView);
    }

    /** The object the page reaches as window.NAME. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(MainActivity activity, String name) {
        return (T) shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    /** The last URL or javascript: call the WebView was told to load. */
    public static String lastLoaded(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
