/*
 * Runs MainActivity under Robolectric as a manual launcher. Each of the system properties url,
 * qrText and qrFromGallery that is set becomes an intent extra of the same name. After setup and
 * an idle main looper, it prints the action bar title, a tree of the visible app views and the URL
 * the WebView last loaded.
 */
package com.selravo.sinau53albaraja;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The README's start, not part of the test run: launches MainActivity as Android would,
// with the extras -Durl, -DqrText or -DqrFromGallery, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (String extra : new String[] {"url", "qrText", "qrFromGallery"}) {
            // Unset properties add no extra, so with none set the activity starts without a page.
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets posted startup work finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
    }

    /**
     * Walks the view tree depth first. An invisible view and all of its children are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id, or with ids outside the app's package, print nothing, but their
        // children are still visited.
        if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId()).equals("com.selravo.sinau53albaraja")) {
            String line = view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView) {
                line += ": " + ((TextView) view).getText();
            }
            // An ImageView shows its icon by the resource name its drawable was created from; one
            // with no drawable adds nothing.
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                int icon = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                line += ": " + view.getResources().getResourceEntryName(icon);
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
