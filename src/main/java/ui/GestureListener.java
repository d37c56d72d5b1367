/*
 * Double-tap handler that undoes the activity's Lock Screen view. It shows the toolbar and action
 * bar, brings back the bottom buttons, clears fullscreen and unchecks the lock menu item, writing
 * straight into MainActivity's public fields.
 */
package ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.selravo.sinau53albaraja.MainActivity;

// Ketuk dua kali di layar untuk kembali ke tampilan default setelah Kunci Layar
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final MainActivity activity;

    public GestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        activity.toolbar.setVisibility(View.VISIBLE);
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        activity.reloadButton.setVisibility(View.VISIBLE);
        activity.homeButton.setVisibility(View.VISIBLE);
        activity.exitButton.setVisibility(View.VISIBLE);
        // The lock button stays hidden while lock task mode is active, as it is after pinning.
        activity.lockButton.setVisibility(activity.isLockTaskActive() ? View.GONE : View.VISIBLE);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The menu item may not exist yet if the options menu was never created.
        if (activity.lockMenuItem != null) {
            activity.lockMenuItem.setChecked(false);
        }
        // Returning true consumes the double tap.
        return true;
    }
}
