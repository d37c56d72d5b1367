/*
 * Runs a locked-down WebView session. onCreate sets secure, keep-screen-on and immersive window
 * flags, takes a wake lock, sets up the toolbar and the battery and Wi-Fi icons, registers
 * receivers and wires the bottom-bar buttons. It then loads the first non-null intent extra of
 * "url", "qrText" and "qrFromGallery" through loadWebPage. onPause, onResume and
 * onWindowFocusChanged watch for the user leaving, and all of them end in showCloseDialog, a
 * ten-second countdown that finishes the task. filePathCallback is shared by openFileChooser,
 * onActivityResult and onPause; while it is non-null, a picker is open and onPause holds back the
 * countdown.
 */
package com.selravo.sinau53albaraja;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.snackbar.Snackbar;

import receiver.ConnectionReceiver;

import ui.AboutDialogFragment;
import ui.AppWebViewClient;
import ui.AutofillListener;
import ui.BackPressedCallback;
import ui.GestureListener;
import ui.LockState;
import ui.WebAppInterface;

import java.io.File;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    /**
     * Passed as the flags argument of setStreamVolume in showCloseDialog. A value of 0 requests no
     * volume panel and no feedback sound when the volume is forced to maximum.
     */
    public static final int DEFAULT_FLAG = 0;

    public WebView webView;
    public PowerManager.WakeLock wakeLock;
    public AudioManager audioManager;
    /**
     * onMenuOpened sets this flag and onOptionsMenuClosed clears it. onWindowFocusChanged reads it
     * so that focus lost to the overflow menu does not start the close countdown.
     */
    public boolean menuOpen = false;
    /**
     * Both players are created in onCreate from raw resources, and onDestroy releases them and
     * sets them to null. showCloseDialog checks warningPlayer for null because MediaPlayer.create
     * can return null.
     */
    public MediaPlayer warningPlayer, clickPlayer;
    public HeadsetPlugReceiver headsetReceiver;

    public Button reloadButton, homeButton, exitButton, lockButton;
    public AlertDialog exitDialog;
    public GestureDetector gestureDetector;
    public LockState lockState;
    public MenuItem lockMenuItem;
    public Toolbar toolbar;
    public Snackbar snackbar;

    public ProgressBar progressBar;
    /**
     * Holds the screen-pinning state seen at the last onCreate or onResume. onResume compares it
     * with the current state, so a change from pinned to unpinned starts the countdown.
     */
    public boolean wasLocked = false;

    /**
     * Holds the WebView's pending file-input callback. A non-null value means a chooser activity
     * is in front. Each callback must be answered once: openFileChooser cancels an older one with
     * null, and onActivityResult delivers the result and clears the field.
     */
    public ValueCallback<Uri[]> filePathCallback;

    // === DETEKSI WIFI & BLUETOOTH ===
    public TextView statusText;
    public ImageView batteryIcon;
    public ConnectionReceiver bluetoothReceiver;
    public BroadcastReceiver networkReceiver;
    /**
     * The no-argument constructor binds to the looper of the thread that runs field
     * initialisation, which is the main thread for an activity. That lets hideRunnable touch
     * views.
     */
    public final Handler handler = new Handler();
    /**
     * Posted once in onCreate after statusText is found. onDestroy removes it so it cannot run
     * against a destroyed activity.
     */
    public final Runnable hideRunnable = () -> statusText.setVisibility(View.GONE);


    /**
     * Deletes the cache directory itself along with its contents. A failure is only printed, so
     * the exit still happens. System.exit then ends the process after the task is removed. The
     * reload button calls this, so that button quits the app rather than reloading the page.
     */
    public static void clearCacheAndExit(MainActivity activity) {
        final Context context = activity.getApplicationContext();

        try {
            deleteRecursive(context.getCacheDir());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        activity.finishAndRemoveTask();
        System.exit(0);
    }

    // Membuka pemilih file untuk input file di halaman web
    public static void openFileChooser(MainActivity activity, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Answering an older callback with null makes sure the WebView's earlier file input is not
        // left waiting forever when a new one replaces it.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = callback;

        // createIntent builds a picker intent from the page's accept types. The image-only
        // GET_CONTENT intent is used when there are no params or the params yield no intent.
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }

        try {
            // Request code 1 is the one onActivityResult matches to deliver the picked file.
            activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        } catch (ActivityNotFoundException e) {
            // Clearing the field lets onPause start the countdown again, since no picker is really
            // open.
            activity.filePathCallback = null;
            Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes depth-first, removing children before their parent. It returns false at the first
     * child that fails and leaves the remaining siblings in place. A null file gives false. If
     * list() returns null, requireNonNull throws, and both callers catch that. Example: for
     * cache/a.txt and cache/sub/b.txt it deletes b.txt, sub and a.txt (in list order), then cache.
     */
    public static boolean deleteRecursive(final File file) {
        if (file != null && file.isDirectory()) {
            for (final String child : Objects.requireNonNull(file.list())) {
                final boolean success = deleteRecursive(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }
        return file != null && file.delete();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The views get the event first. The value returned to the system is the gesture
        // detector's, not the one from the view hierarchy.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5469) {
            Settings.canDrawOverlays(this);
        }
        if (requestCode == 1 && filePathCallback != null) {
            // Cancelling or returning no data gives null. Example: one picked image with RESULT_OK
            // becomes a one-element array holding data.getData().
            Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
            // Tanpa file terpilih, WebView menerima null
            filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            // After the callback is answered, onPause goes back to treating a pause as leaving the
            // app.
            filePathCallback = null;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings({"deprecation", "AddJavascriptInterface"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Penyesuaian jendela untuk Android 12 ke atas
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and higher, content is laid out behind the system bars.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        reloadButton = findViewById(R.id.rl_btn);
        homeButton = findViewById(R.id.hm_btn);
        exitButton = findViewById(R.id.ex_btn);
        lockButton = findViewById(R.id.lc_btn);
        progressBar = findViewById(R.id.pb);


        CoordinatorLayout cl = findViewById(R.id.activity_main);

        //Tutup aplikasi dan hapus cache pada Mode Split Screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            // finishAndRemoveTask only requests the finish, so the rest of onCreate still runs
            // after this block.
            super.finishAndRemoveTask();
            final Context context = getApplicationContext();
            try {
                deleteRecursive(context.getCacheDir());
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        //Wake Lock
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This partial wake lock has no timeout. onDestroy releases it only if it is still held.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:WakeLockTag");
        wakeLock.acquire();

        //Webview Secure | Permanent FLAG_SECURE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        // Memasang Toolbar sebagai action bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        int textColor = getColor(R.color.white);
        toolbar.setTitleTextColor(textColor);   // judul

        toolbar.setOverflowIcon(getDrawable(R.drawable.ic_menu));

        // === REGISTER RECEIVER PERUBAHAN KONEKSI JARINGAN ===
        networkReceiver = new ConnectionReceiver(this);
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);

        // === STATUS + BATERAI ===
        statusText = findViewById(R.id.statusText);
        batteryIcon = findViewById(R.id.batteryIcon);

        handler.post(hideRunnable);

        // With a null receiver, this call just returns the last sticky ACTION_BATTERY_CHANGED
        // intent without registering anything. The battery icon is therefore set only once, at
        // startup.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent!= null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The percentage is truncated to an int. Example: level 45 with scale 100 gives 45,
            // which falls in the 35 band (ic_battery_50). Level 79.9 of 100 gives 79, which falls
            // in the 65 band (ic_battery_80).
            int percent = (int) ((level / (float) scale) * 100);

            if (percent >= 80){
                batteryIcon.setImageResource(R.drawable.ic_battery_100);
            } else if (percent >= 65){
                batteryIcon.setImageResource(R.drawable.ic_battery_80);
            } else if (percent >= 50) {
                batteryIcon.setImageResource(R.drawable.ic_battery_60);
            } else if (percent >= 35) {
                batteryIcon.setImageResource(R.drawable.ic_battery_50);
            } else if (percent >= 20) {
                batteryIcon.setImageResource(R.drawable.ic_battery_20);
            } else {
                batteryIcon.setImageResource(R.drawable.ic_battery_0);
            }
        }

        ImageView wifiIcon = findViewById(R.id.wifiIcon);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connMgr.getActiveNetwork();
        NetworkCapabilities caps = connMgr.getNetworkCapabilities(activeNetwork);
        // Null capabilities mean there is no active network, so the off icon is shown. A non-Wi-Fi
        // transport such as mobile data leaves the layout's own icon unchanged.
        if (caps != null) {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                WifiInfo wifiInfo = ((WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                // calculateSignalLevel with 5 levels returns 0 to 4. Levels 3 and 4 show the
                // strong icon, 2 shows medium, and 0 or 1 shows weak.
                int level = WifiManager.calculateSignalLevel(rssi, 5);

                // Ganti ikon WiFi berdasarkan level sinyal
                if (level >= 3) {
                    wifiIcon.setImageResource(R.drawable.ic_wifi); // sinyal kuat
                } else if (level == 2) {
                    wifiIcon.setImageResource(R.drawable.ic_wifi_med); // sinyal sedang
                } else {
                    wifiIcon.setImageResource(R.drawable.ic_wifi_weak); // sinyal lemah
                }
            }
        } else {
            // tidak ada koneksi
            wifiIcon.setImageResource(R.drawable.ic_wifi_off);
        }

        String url = getIntent().getStringExtra("url");
        String qrText = getIntent().getStringExtra("qrText");
        String qrFromGallery = getIntent().getStringExtra("qrFromGallery");

        //Tombol Kunci Tampilan - Posisi kiri bawah
        lockButton.setOnClickListener(view -> {
            // lockState is assigned further down in onCreate. A click cannot arrive before
            // onCreate returns, so it is always set by then. startLockTask pins the screen, and
            // the button stays hidden while pinned.
            if (lockState.active) {
                stopLockTask();
                lockButton.setVisibility(View.VISIBLE);
            } else {
                lockButton.setVisibility(View.GONE);
                startLockTask();
            }
        });

        // loadWebPage installs a plain WebChromeClient. Each branch must set its own client after
        // that call, or progress and file-input handling would be lost. When all three extras are
        // null, no page is loaded.
        if (url != null) { //URL yang dibawa saat aplikasi dibuka dari intent
            loadWebPage(getIntent().getStringExtra("url"));
            webView.setWebChromeClient(new WebChromeClient() {
                // Add Progress Bar on site loading.

                // Initialize Progress Bar.
                public void onProgressChanged(WebView webView, int progress) {
                    // The bar is shown while a load is below 100 and hidden once it reaches 100.
                    progressBar.setProgress(progress);
                    if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                    }

                    // Hide Progress Bar.
                    if (progress == 100) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }

                // Include File Explorer in the Web View.
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                    // Returning true tells the WebView that the app owns the callback and will
                    // answer it.
                    MainActivity.openFileChooser(MainActivity.this, callback, fileChooserParams);
                    return true;
                }
            });
        } else if (qrText != null) { //TEKS yang dibawa saat aplikasi dibuka dari intent (QR Code)
            loadWebPage(getIntent().getStringExtra("qrText"));
            webView.setWebChromeClient(new WebChromeClient() {
                //Initialize Progress Bar - [Indikator Loading]
                public void onProgressChanged(WebView webView, int progress) {
                    progressBar.setProgress(progress);
                    if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    if (progress == 100) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
                // Include File Explorer in the Web View
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                    MainActivity.openFileChooser(MainActivity.this, callback, fileChooserParams);
                    return true;
                }
            });
        } else if (qrFromGallery != null) { //Kode QR dari galeri yang dibawa saat aplikasi dibuka dari optionmenu
            loadWebPage(getIntent().getStringExtra("qrFromGallery"));
            webView.setWebChromeClient(new WebChromeClient() {
                //Initialize Progress Bar - [Indikator Loading]
                public void onProgressChanged(WebView webView, int progress) {
                    progressBar.setProgress(progress);
                    if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                        progressBar.setVisibility(ProgressBar.VISIBLE);

                    }
                    if (progress == 100) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
                // Include File Explorer in the Web View
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // Unlike openFileChooser, this branch launches the params' intent directly,
                    // with no chooser wrapper and no image fallback. Returning false on failure
                    // tells the WebView that no callback is pending.
                    MainActivity.this.filePathCallback = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        MainActivity.this.filePathCallback = null;
                        Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return true;
                }               // End File Explorer
            });
        }


        // [RELOAD] BOTTOM BAR
        reloadButton.setOnClickListener(view -> {
            // Screen pinning is ended before the app wipes its cache and ends the process.
            if (isLockTaskActive()) {
                stopLockTask();
                lockButton.setVisibility(View.VISIBLE);
            }

            clearCacheAndExit(MainActivity.this);
        });


        // [HOME] BOTTOM BAR
        homeButton.setOnClickListener(view -> {
            if (isLockTaskActive()) {
                stopLockTask();
                lockButton.setVisibility(View.VISIBLE);
            }

            // recreate() reuses getIntent(), so removing these extras makes the rebuilt activity
            // load no page.
            getIntent().removeExtra("url");
            getIntent().removeExtra("qrText");
            getIntent().removeExtra("qrFromGallery");

            clearStart();
        });


        // [EXIT] BOTTOM BAR
        exitButton.setOnClickListener(view -> {
            // Unlike the reload button, this button leaves the cache in place and only finishes
            // the task, using the second exit animation.
            MainActivity.this.finishAndRemoveTask();
            appExitAnimation2();
        });


        // [LOCK STATE]
        lockState = new LockState();
        lockState.active = false;


        // [EXIT DIALOG]
        exitDialog = createExitDialog();

        //[Gesture Webview]
        gestureDetector = new GestureDetector(this, new GestureListener(MainActivity.this));

        //Peringatan Tutup Aplikasi - [Audio]
        warningPlayer = MediaPlayer.create(this, R.raw.close);

        //Klik Tombol - [Audio]
        clickPlayer = MediaPlayer.create(this, R.raw.click);


        // Audio Manager untuk mengubah volume
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Registrasi HeadsetPlugReceiver untuk mendeteksi plug-in dan cabut speaker / headphone
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // onDestroy unregisters this receiver and sets the field to null.
        headsetReceiver = new HeadsetPlugReceiver();
        registerReceiver(headsetReceiver, filter);

        // Simpan status awal lock task
        wasLocked = isLockTaskActive();

        // === DETEKSI BLUETOOTH ===
        bluetoothReceiver = new ConnectionReceiver();
        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, btFilter);

        // Cek status Bluetooth saat aplikasi pertama dibuka
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter!= null && bluetoothAdapter.isEnabled()) {
            // ACTION_STATE_CHANGED only fires when the state changes, so an adapter that is
            // already on is reported here through a fresh receiver instance.
            new ConnectionReceiver().onBluetoothEnabled(MainActivity.this);
        }        // Bagian ini memeriksa Android API Level. Autofill hanya tersedia untuk Android 8.0 ke atas. - Supaya aplikasi kompatibel dengan perangkat lawas dan baru.
        // AutofillManager exists from API 26 on, so registering the callback is gated on that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AutofillManager afm = getSystemService(AutofillManager.class);
            if (afm != null) {
                AutofillManager.AutofillCallback autofillListener = new AutofillListener();
                afm.registerCallback(autofillListener);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Excludes the whole decor view and all its descendants from autofill.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // Tombol kembali
        BackPressedCallback callback = new BackPressedCallback(true); // "true" artinya callback ini aktif, jadi akan "mencegat" tombol kembali.
        // An enabled callback tied to this lifecycle receives back presses in place of the default
        // finish.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        // Looks up the item again on each preparation, so lockMenuItem matches the menu currently
        // shown.
        lockMenuItem = menu.findItem(R.id.oLockScreen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here. Each one hides the system bars again.
        final WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController != null) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final void finish() {
        // Any finish() call, including ones made by the framework or by other code, also removes
        // the task from recents.
        super.finishAndRemoveTask();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pemilih file dan restart (Beranda) bukan keluar dari aplikasi
        if (!isLockTaskActive() && filePathCallback == null && !isChangingConfigurations()) {
            showCloseDialog();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Hentikan warningPlayer jika sudah tidak diperlukan
        if (warningPlayer!= null) {
            warningPlayer.release(); // Melepas sumber daya yang terkait dengan MediaPlayer
            warningPlayer = null; // Setel referensi ke null untuk menghindari kemungkinan penggunaan kembali
        }

        // Hentikan clickPlayer jika sudah tidak diperlukan
        if (clickPlayer!= null) {
            clickPlayer.release(); // Melepas sumber daya yang terkait dengan MediaPlayer
            clickPlayer = null; // Setel referensi ke null untuk menghindari kemungkinan penggunaan kembali
        }

        // Buka registrasi HeadsetPlugReceiver jika sudah tidak diperlukan
        if (headsetReceiver!= null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null; // Setel referensi ke null untuk menghindari kemungkinan penggunaan kembali
        }

        // When the activity is finishing, the process ends here, so the wake-lock and receiver
        // cleanup below runs only on destroys that are not finishing.
        if (isFinishing()) {
            System.exit(0);
        }

        // Pastikan wakeLock dilepaskan hanya jika sudah dikunci
        if (wakeLock!= null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // === UNREGISTER BLUETOOTH ===
        if (bluetoothReceiver!= null) {
            unregisterReceiver(bluetoothReceiver);
        }
        if (networkReceiver!= null) {
            unregisterReceiver(networkReceiver);
        }

        handler.removeCallbacks(hideRunnable);
        // A destroy that is not a configuration change also removes the task from recents.
        if (!isChangingConfigurations()) { // restart (Beranda) tetap di task yang sama
            finishAndRemoveTask();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Deteksi perubahan Lock Task
        boolean isNowLocked = isLockTaskActive();
        // Only a change from pinned to unpinned since the last check counts. Resuming while never
        // pinned does not trigger the dialog.
        if (wasLocked &&!isNowLocked) {
            showCloseDialog();
        }
        wasLocked = isNowLocked; // update status Lock

        final WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(this.getWindow().getDecorView());
        if (insetsController == null) {
            return;
        }
        insetsController.hide(WindowInsetsCompat.Type.systemBars()); // Sembunyikan status bar dan navigation bar
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE); // Aktifkan perilaku transient (sementara) untuk bar
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Read before super runs. A non-interactive device (screen off) never starts the countdown
        // below.
        boolean isInactive = pm != null &&!pm.isInteractive();

        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {

            if (exitDialog!= null && exitDialog.isShowing()) {
                return;
            }

            if (menuOpen) {
                return;
            }

            if (lockState.active) {
                return;
            }

            if (isInactive) {
                return;
            }

            final InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            boolean isKeyboardOpen = inputMethodManager != null &&
                    inputMethodManager.isAcceptingText();

            // Jangan tutup saat keyboard atau menu sedang terbuka
            if (isKeyboardOpen || menuOpen) {
                return;
            }

            // Falls through to showCloseDialog only when the device is interactive but the default
            // display is not STATE_ON, or when reading the display throws.
            try {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null && display.getState() == Display.STATE_ON) {
                    return; // layar sedang menyala → jangan keluar
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Jika sudah lolos semua pengecekan, maka dianggap user keluar dari aplikasi
            showCloseDialog();

        }
    }

    // === OPTIONMENU - Membuat Menu Options
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // Also captured in onPrepareOptionsMenu, so the field is set on both the first creation
        // and later openings.
        lockMenuItem = menu.findItem(R.id.oLockScreen);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        //[ABOUT DIALOG]
        int id = item.getItemId();
        if (id == R.id.oAbout) {
            new AboutDialogFragment().show(getSupportFragmentManager(), "AboutDialogFragmentTag");
        }

        //[EXIT]
        if (id == R.id.oExitDialog) {
            // Shows the existing dialog unless it is already on screen, and rebuilds it only when
            // the field is null.
            if (exitDialog!= null &&!exitDialog.isShowing()) {
                exitDialog.show();
            } else if (exitDialog == null) {
                exitDialog = createExitDialog();
                exitDialog.show();
            }
        }

        if (id == R.id.oLockScreen) {
            // Unchecking only clears the check mark. The toolbar and buttons hidden by an earlier
            // check are not restored here.
            if (item.isChecked()) {
                item.setChecked(false);
                return true;
            } else {
                item.setChecked(true);
            }

            final View v = getWindow().getDecorView();
            snackbar = Snackbar.make(
                    v,
                    "Ketuk dua kali di layar untuk kembali ke tampilan default",
                    Snackbar.LENGTH_LONG
            );

            snackbar.show();

            // 5000 ms after the snackbar appears, the system bars are hidden again with
            // swipe-to-reveal behaviour.
            v.postDelayed(
                    () -> {
                        final WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                        if (insetsController != null) {
                            insetsController.hide(WindowInsetsCompat.Type.systemBars());
                            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                        }
                    },
                    5000
            );

            // Hides the toolbar, the action bar and all four bottom buttons, leaving only the
            // WebView on screen.
            toolbar.setVisibility(View.GONE);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            reloadButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        // onWindowFocusChanged reads this flag.
        menuOpen = true;
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        // Set the menuOpen flag to false
        menuOpen = false;
        // Call superclass method
        super.onOptionsMenuClosed(menu);
    }

    public final AlertDialog createExitDialog() {
        // The dialog cannot be cancelled by back or an outside tap. "Ya" finishes the task with
        // the second exit animation, and "Tidak" only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Keluar"); // Menampilkan Keluar tanpa icon
        builder.setMessage("Yakin keluar dari aplikasi?");
        builder.setCancelable(false); // tidak bisa dibatalkan
        builder.setPositiveButton("Ya", (dialog, which) -> {
            MainActivity.this.finishAndRemoveTask();
            appExitAnimation2();
        });
        builder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());

        return builder.create(); // Mengembalikan objek AlertDialog
    }

    // peringatan Otomatis jika exit tidak dilakukan pada waktunya.
    public final void showCloseDialog() {
        //Mengatur Volume Peringatan.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Forces the music stream to its maximum before the warning plays. Example: a stream with
        // a maximum of 15 is set to 15, whatever the user had set.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, DEFAULT_FLAG);

        if (warningPlayer!= null) {
            // seekTo(0) restarts a warning that is already playing. A player that has completed
            // starts again from the beginning.
            if (warningPlayer.isPlaying()) {
                warningPlayer.seekTo(0); // Reset to beginning if already playing
                warningPlayer.start();
            } else {
                warningPlayer.start();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Aplikasi akan segera tertutup");
        // The dialog has no buttons and cannot be cancelled. Each call shows its own dialog and
        // schedules its own finish, and nothing removes the delayed task.
        builder.setCancelable(false); // tidak bisa dibatalkan

        Dialog dialog = builder.create();
        dialog.show(); // Tambahkan ini untuk tampilkan dialog
        // To automatically dismiss the dialog after 10 seconds and close the activity
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dialog.dismiss(); // Menutup dialog
            MainActivity.this.finishAndRemoveTask(); // Menutup MainActivity
            appExitAnimation();
        }, 10000); // 10,000 milliseconds = 10 seconds

    }

    //Animasi Penutup
    private void appExitAnimation() {
        // Used after the countdown. appExitAnimation2 is the pair used by the exit button and the
        // exit dialog. Calling it right after finishAndRemoveTask sets the closing transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            overridePendingTransition(R.anim.scale_up2, R.anim.shrink_out2);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    private void appExitAnimation2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            overridePendingTransition(R.anim.shrink_in2, R.anim.scale_down2);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns true only for screen pinning (LOCK_TASK_MODE_PINNED). A device-owner lock task
     * reports LOCK_TASK_MODE_LOCKED, so it returns false in that mode.
     */
    public final boolean isLockTaskActive() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED;
    }


    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    public final void loadWebPage(String url) {
        // Looks up the WebView again, so this method does not depend on the field already being
        // set.
        webView = findViewById(R.id.webview);

        final WebSettings settings = webView.getSettings();

        // 1. Aktifkan JavaScript (Sangat Penting untuk Web Modern)
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // 2. Responsif & Zoom (Agar bisa dicubit dan layout rapi)
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);

        // 3. Fitur Plugin & Konten
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultTextEncodingName("utf-8");
        // Allows HTTP resources inside HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setEnableSmoothTransition(true);
        settings.setLoadsImagesAutomatically(true);

        // 4. Penyamaran User Agent
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/98.0.4758.101 Mobile Safari/537.36");

        // 5. Klien Web Utama (Tampilan Dalam Aplikasi)
        webView.setWebViewClient(new AppWebViewClient(this));
        // This plain client is a default that the callers in onCreate replace right after this
        // method returns.
        webView.setWebChromeClient(new WebChromeClient());
        // Pages reach the WebAppInterface object from JavaScript under the global name "Android".
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Consuming every long press stops text selection and the context menu from appearing.
        webView.setOnLongClickListener(view -> true);
        webView.setLongClickable(false);

        //Clean cache by the way
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings()
                .setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.webView
                    .setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // WebStorage.deleteAllData wipes local storage, session storage and similar stores for all
        // origins before the page loads.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);        WebStorage.getInstance()
                .deleteAllData();
        // createInstance is the legacy cookie-sync setup. removeAllCookie then clears every
        // cookie, so the page starts with no session.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance()
                .removeAllCookie();
        // Runs last, so the page loads only after all settings and clearing above have been
        // applied.
        webView.loadUrl(url); // Memuat URL
    }

    private void clearStart() {
        // Screen pinning is ended first and the lock button shown again before the rebuild.
        if (isLockTaskActive()) {
            stopLockTask();
            lockButton.setVisibility(View.VISIBLE);
        }

        // recreate rebuilds the activity in the same task with the same intent. It counts as a
        // configuration change, so onPause skips the countdown and onDestroy does not remove the
        // task.
        recreate();
    }

}
