/*
 * Runs the app's launch under Robolectric and prints what a user would see, asserting nothing.
 * First it prints the splash screen's visible view tree. It then advances 1.8 s of simulated
 * main-looper time and reports the activity the splash started. Next it builds that activity from
 * the same intent and prints its tree. Last it prints the WebView's last loaded URL and which of
 * the listed JavaScript bridge names the WebView has registered.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.Activity.MainActivity;
import com.example.Activity.SplashActivity;
import com.example.backend.Backend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The host's part of starting the app (Robolectric plays Android): splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Names probed on the main screen's WebView; a name is printed only when an object is
     * registered under it, so unregistered names simply don't appear in the output.
     */
    static final String[] BRIDGES = {"KFPhone", "NewWXPay", "android", "chat", "video", "voice",
            "hybridInterface", "editHead", "screenApi", "Screen", "forJS"};

    @Test
    public void start() {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== SplashActivity");
        print(splash.getWindow().getDecorView(), "  ");
        // Simulated time lets the splash's delayed posts run; if nothing has been started by 1800
        // ms, next is null and the following line throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== started " + next.getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());
        // Built from the very intent the splash started, so whatever extras the splash put on it
        // reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print(main.getWindow().getDecorView(), "  ");
        WebView webView = main.findViewById(com.fenvatec.zhuzhiyishi.Activity.R.id.mWebView);
        System.out.println("== WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        StringBuilder names = new StringBuilder();
        for (String name : BRIDGES) {
            if (shadowOf(webView).getJavascriptInterface(name) != null) names.append(' ').append(name);
        }
        System.out.println("== bridges registered:" + names);
    }

    /**
     * Depth-first dump: a view that isn't VISIBLE is skipped together with its whole subtree, and
     * each level of children is indented two more spaces than its parent.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Stays empty for views without an id, because getResourceEntryName needs a real resource
        // id.
        if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        // Only TextViews (buttons included, as subclasses) get their text appended in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
