/*
 * Turns connectivity and Bluetooth broadcasts into short notices in MainActivity's statusText.
 * onReceive picks the activity, checks the action and passes a text to showNotice. showNotice
 * shows the text and uses the activity's handler and hideRunnable to hide it again, and
 * HeadsetPlugReceiver reuses it.
 */
package receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.selravo.sinau53albaraja.MainActivity;

// Pemberitahuan perubahan jaringan dan Bluetooth di statusText
public class ConnectionReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    /**
     * With no activity given, onReceive falls back to casting its context to MainActivity.
     */
    public ConnectionReceiver() {
        this(null);
    }

    public ConnectionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final MainActivity main = activity != null ? activity : (MainActivity) context;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                showNotice(main, "Koneksi internet terputus");
            } else {
                showNotice(main, "Koneksi internet tersambung");
            }
        } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            onBluetoothEnabled(main);
        }
    }

    public void onBluetoothEnabled(MainActivity activity) {
        showNotice(activity, "Bluetooth aktif, matikan selama ujian");
    }

    // Tampilkan pemberitahuan, lalu sembunyikan lagi setelah 5 detik
    public static void showNotice(MainActivity activity, String text) {
        // Dropping the pending hide first restarts the timer, so an older notice's hide cannot cut
        // a newer notice short.
        activity.handler.removeCallbacks(activity.hideRunnable);
        activity.statusText.setText(text);
        activity.statusText.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(activity.hideRunnable, 5000);
    }
}
