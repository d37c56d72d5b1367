package ui;

import androidx.activity.OnBackPressedCallback;

// Mencegat tombol kembali: layar ujian tidak ditinggalkan lewat tombol kembali
public class BackPressedCallback extends OnBackPressedCallback {

    public BackPressedCallback(boolean enabled) {
        super(enabled);
    }

    @Override
    public void handleOnBackPressed() {
        // Tombol kembali diabaikan
    }
}
