/*
 * Builds the About dialog: an AlertDialog titled with the app name, a message of "Versi " plus the
 * package's versionName read from PackageManager, and a close button that dismisses it.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selravo.sinau53albaraja.R;

// Dialog Tentang: nama dan versi aplikasi
public class AboutDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        String version;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the message reads "Versi -".
            version = "-";
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("Versi " + version)
                .setPositiveButton("Tutup", (dialog, which) -> dialog.dismiss())
                .create();
    }
}
