/*
 * Test helpers that play the page's part against the main screen. main() starts Backend, builds
 * MainActivity, waits until no live thread's class name ends in VersionCheckThread, then drains
 * the main looper. bridge and call reach the JavaScript interfaces registered on the WebView, and
 * toast and lastLoaded read back what the app showed. waitFor is needed wherever work finishes on
 * another thread and posts back to the main looper.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: start the main screen as the splash does, and play the page's part. */
public final class Pages {
    private Pages() {
    }

    /** Starts the backend stand-in and the main screen, with its start-up version check done. */
    public static MainActivity main() {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If no such thread is alive, for example because the check already ended, this returns
        // after its first idle.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("VersionCheckThread")));
        // A last drain, so that messages posted as the check ended are handled before the caller
        // looks at the screen.
        idle();
        return activity;
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mWebView);
    }

    /** The object the page reaches as window.NAME. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(MainActivity activity, String name) {
        // Returns null when nothing is registered under name; a wrong T fails only where the
        // caller uses the result.
        return (T) shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    /** Calls a bridge method as the page does (some bridge classes are private). */
    public static void call(Object bridge, String name, Object... args) {
        // Matches on name and argument count only, and the first declared match wins.
        // getDeclaredMethods does not see inherited methods.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // The WebView exposes only annotated methods, so a test cannot pass through a call
                // the page could not make.
                if (!m.isAnnotationPresent(JavascriptInterface.class)) throw new AssertionError("the page cannot call " + name);
                m.setAccessible(true);
                try {
                    m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    // This also wraps InvocationTargetException, so an exception thrown by the
                    // bridge method itself fails the test.
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The latest toast's text (utilcode's ToastUtils shows it in a view of its own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView message = view == null ? null : view.findViewById(android.R.id.message);
        // Falls back to the shadow's text when there is no toast view or no message view inside
        // it.
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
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
            // The looper is drained before each check, so a condition that already holds returns
            // without sleeping.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Polling every 20 ms against a 30000 ms deadline allows roughly 1500 rounds
                // before timing out.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
