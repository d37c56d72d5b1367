/*
 * Gives page JavaScript a playClick call that starts the activity's click player.
 */
package ui;

import android.webkit.JavascriptInterface;

import com.selravo.sinau53albaraja.MainActivity;

// Jembatan JavaScript "Android" untuk halaman web
public class WebAppInterface {

    private final MainActivity activity;

    public WebAppInterface(MainActivity activity) {
        this.activity = activity;
    }

    // Dipanggil dari halaman: Android.playClick()
    @JavascriptInterface
    public void playClick() {
        // The player is started on the UI thread, and a null player is skipped.
        activity.runOnUiThread(() -> {
            if (activity.clickPlayer != null) {
                activity.clickPlayer.start();
            }
        });
    }
}
