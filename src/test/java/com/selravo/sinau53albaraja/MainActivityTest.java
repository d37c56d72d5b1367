/*
 * Robolectric tests that drive MainActivity end to end. Each test launches it through launch with
 * an optional page extra, then acts through clicks, menu items, broadcasts, lifecycle calls or
 * WebView client callbacks, and asserts on the activity's public fields, window flags, dialogs and
 * toasts. The main looper is drained by idle after each step that posts work. Helpers cover what
 * Robolectric does differently from a device: exitStatus catches System.exit, pin sets the
 * lock-task state, and broadcast hands the activity itself to registered receivers.
 */
package com.selravo.sinau53albaraja;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAutofillManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;

import ui.AppWebViewClient;
import ui.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every launch with an extra puts this one address under that extra's key, so each
     * page-loading path is checked against the same value.
     */
    private static final String PAGE = "https://ujian.example/soal";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and by the split-screen test. Tests use it for pause, resume and destroy, and
     * the home test reads the activity from it again after the restart.
     */
    private ActivityController<MainActivity> controller;

    /**
     * A null extra starts the activity with no page.
     */
    private MainActivity launch(String extra) {
        Intent intent = new Intent(app, MainActivity.class);
        if (extra != null) {
            intent.putExtra(extra, PAGE);
        }
        // setup runs create, start, resume and visible in order before the activity is handed
        // back.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs every task that is due now on the main looper. Delayed tasks, such as the five-second
     * notice hide, need idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // System.exit would end the test JVM: it is refused here, and its status returned (-1: not called)
    private static int exitStatus(Runnable action) {
        final SecurityManager old = System.getSecurityManager();
        final int[] status = {-1};
        // Every permission but exit is granted, so only System.exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit before the JVM halts, while the code is kept for the
                // caller.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // A RuntimeException with no recorded exit is a real failure and is rethrown. The
            // SecurityException from checkExit is swallowed.
            if (status[0] == -1) {
                throw e;
            }
        } finally {
            // Restoring the old manager in finally keeps later tests unaffected, even when the
            // action throws.
            System.setSecurityManager(old);
        }
        return status[0];
    }

    // Screen pinning as Android reports it for an ordinary app (Robolectric's own startLockTask reports LOCKED)
    private static void pin(boolean pinned) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // PINNED rather than LOCKED is the state an ordinary app sees after pinning.
        shadowOf(am).setLockTaskModeState(pinned ? ActivityManager.LOCK_TASK_MODE_PINNED : ActivityManager.LOCK_TASK_MODE_NONE);
    }

    // Android hands a receiver registered on the activity the activity as its context; Robolectric would hand its ContextImpl
    private static void broadcast(MainActivity activity, Intent intent) {
        // Only receivers whose registered filter matches the intent are called, so a passing check
        // also proves the receiver was registered for that action.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(activity, intent);
        }
    }

    private static String message(Dialog dialog) {
        // AlertDialog puts its message in the android.R.id.message TextView.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int icon(ImageView view) {
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int musicVolume(AudioManager audioManager) {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void loadsThePageOfEachExtraWithTheToolbarAsActionBar() {
        // Each of the three extras must load the same page; a launch with none loads nothing, as
        // checked after the loop.
        for (String extra : new String[] {"url", "qrText", "qrFromGallery"}) {
            MainActivity activity = launch(extra);
            assertEquals(extra, PAGE, shadowOf(activity.webView).getLastLoadedUrl());
            assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof AppWebViewClient);
            // Setting the title through the action bar and reading it back from toolbar proves the
            // toolbar was installed as the support action bar.
            activity.getSupportActionBar().setTitle("Ujian");
            assertEquals("Ujian", activity.toolbar.getTitle());

            WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
            // Progress 100 hides the bar, and a lower value shows it with that value, as checked
            // with 30.
            chrome.onProgressChanged(activity.webView, 100);
            assertEquals(View.GONE, activity.progressBar.getVisibility());
            chrome.onProgressChanged(activity.webView, 30);
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
            assertEquals(30, activity.progressBar.getProgress());
        }
        assertNull(shadowOf(launch(null).webView).getLastLoadedUrl());
    }

    /**
     * Minimal FileChooserParams for one image; createIntent gives the GET_CONTENT intent the
     * chooser launches.
     */
    private static final class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    // A pick, a cancel and no chooser app, on the url page and on the qrFromGallery page
    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        Uri file = Uri.parse("content://media/foto/1");
        for (String extra : new String[] {"url", "qrFromGallery"}) {
            MainActivity activity = launch(extra);
            WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
            // A one-slot array lets the lambda record what the page receives, null included.
            Uri[][] received = {null};
            ValueCallback<Uri[]> callback = uris -> received[0] = uris;

            assertTrue(chrome.onShowFileChooser(activity.webView, callback, new Params()));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Pausing while the chooser is open must not raise the leave warning that other pauses
            // trigger.
            controller.pause();
            idle();
            assertNull("no leave warning while picking", ShadowDialog.getLatestDialog());
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
            controller.resume();
            assertArrayEquals(new Uri[] {file}, received[0]);

            chrome.onShowFileChooser(activity.webView, callback, new Params());
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
            // A cancel hands null to the page and clears the stored callback, so a later chooser
            // request can start.
            assertNull(received[0]);
            assertNull(activity.filePathCallback);

            // checkActivities(true) makes starting an unresolvable intent fail, standing in for a
            // device with no app to pick files.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            chrome.onShowFileChooser(activity.webView, callback, new Params());
            assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
            // After the failed start the callback must not be left pending.
            assertNull(activity.filePathCallback);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    // The battery bands at their edges
    @Test
    public void batteryIconFollowsTheLevel() {
        // Each pair is a level out of 100 and the expected icon. The levels sit on band edges, so
        // 20 and 19 separate ic_battery_20 from ic_battery_0.
        int[][] bands = {
                {80, R.drawable.ic_battery_100}, {65, R.drawable.ic_battery_80}, {50, R.drawable.ic_battery_60},
                {35, R.drawable.ic_battery_50}, {20, R.drawable.ic_battery_20}, {19, R.drawable.ic_battery_0}};
        for (int[] band : bands) {
            // The sticky broadcast is sent before launch so the activity can read the current
            // level when it starts.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, band[0]).putExtra(BatteryManager.EXTRA_SCALE, 100));
            MainActivity activity = launch(null);
            assertEquals("level " + band[0], band[1], icon(activity.batteryIcon));
        }
    }

    // WiFi signal strong, medium, weak, and no network
    @Test
    public void wifiIconFollowsTheSignal() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Marks the active network as WiFi so the activity reads the WiFi signal.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Robolectric's signal level: this part of the top level, 4
        float[] parts = {0.75f, 0.5f, 0.25f};
        int[] icons = {R.drawable.ic_wifi, R.drawable.ic_wifi_med, R.drawable.ic_wifi_weak};
        for (int i = 0; i < parts.length; i++) {
            // Worked numbers: 0.75, 0.5 and 0.25 of level 4 give levels 3, 2 and 1, mapped to the
            // strong, medium and weak icons.
            ShadowWifiManager.setSignalLevelInPercent(parts[i]);
            assertEquals("level " + parts[i] * 4, icons[i], icon(launch(null).findViewById(R.id.wifiIcon)));
        }
        // With no active network info, the off icon is expected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(R.drawable.ic_wifi_off, icon(launch(null).findViewById(R.id.wifiIcon)));
    }

    // Online and offline, Bluetooth on and off, each notice hidden again
    @Test
    public void connectionChangesShowANoticeThatHidesAgain() {
        MainActivity activity = launch(null);
        // The notice stays hidden until something shows it.
        assertEquals(View.GONE, activity.statusText.getVisibility());

        broadcast(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        assertEquals("Koneksi internet terputus", activity.statusText.getText().toString());

        // A connectivity broadcast without EXTRA_NO_CONNECTIVITY reads as connected, since the
        // extra defaults to false.
        broadcast(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Koneksi internet tersambung", activity.statusText.getText().toString());
        // Advancing the clock five seconds runs the hideRunnable that showNotice posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.statusText.getVisibility());

        // Bluetooth turning off shows nothing; only STATE_ON is noticed.
        broadcast(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(View.GONE, activity.statusText.getVisibility());
        broadcast(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        assertTrue(activity.statusText.getText().toString().startsWith("Bluetooth aktif"));
    }

    // Bluetooth already on at start
    @Test
    public void bluetoothOnAtStartIsNoticed() {
        // Nothing is broadcast here, so the notice must come from the activity checking the
        // adapter as it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = launch(null);
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        assertTrue(activity.statusText.getText().toString().startsWith("Bluetooth aktif"));
    }

    // Plugged and unplugged
    @Test
    public void headsetPlugSetsTheVolumeToMaximum() {
        MainActivity activity = launch(null);
        AudioManager audioManager = activity.audioManager;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        String[] notices = {"Headphone / speaker dicabut", "Headphone / speaker terpasang"};
        // State 0 is unplug and 1 is plug, which also indexes notices. Setting the volume to 1
        // before each broadcast means the maximum can only come from the receiver.
        for (int state = 0; state <= 1; state++) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            broadcast(activity, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
            assertEquals(max, musicVolume(audioManager));
            assertEquals(notices[state], activity.statusText.getText().toString());
            assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        }
    }

    // Reload
    @Test
    public void reloadClearsTheCacheAndClosesTheApp() throws Exception {
        MainActivity activity = launch("url");
        // A file in a subfolder checks that clearing the cache reaches nested files.
        File cached = new File(activity.getCacheDir(), "halaman/soal.html");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        // Reload ends in System.exit(0), caught by exitStatus. By then the cache file must be gone
        // and the activity finishing.
        assertEquals(0, exitStatus(() -> activity.reloadButton.performClick()));
        assertFalse(cached.exists());
        assertTrue(activity.isFinishing());
    }

    // Home
    @Test
    public void homeStopsPinningAndRestartsWithoutAPage() {
        MainActivity activity = launch("url");
        // Pinning is set before the click so the home action has pinning to end.
        pin(true);
        activity.homeButton.performClick();
        // Ten seconds on the main looper lets delayed work posted by the home action run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.isLockTaskActive());
        // The restart keeps the task: no leave warning, no finish
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // The activity read again from the controller must carry no url extra and have loaded no
        // page.
        MainActivity restarted = controller.get();
        assertFalse(restarted.getIntent().hasExtra("url"));
        assertNull(shadowOf(restarted.webView).getLastLoadedUrl());
    }

    // Exit and Lock
    @Test
    public void exitClosesTheAppAndLockPinsTheScreen() {
        MainActivity activity = launch("url");
        // Robolectric records startLockTask itself, and the lock button must hide once the screen
        // is pinned.
        activity.lockButton.performClick();
        assertTrue(shadowOf(activity).isLockTask());
        assertEquals(View.GONE, activity.lockButton.getVisibility());

        activity.exitButton.performClick();
        assertTrue(activity.isFinishing());
        // Finishing must set shrink_in2 as the pending enter animation.
        assertEquals(R.anim.shrink_in2, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // Destroying after an exit ends in System.exit(0).
        assertEquals(0, exitStatus(() -> controller.destroy()));
    }

    // The exit dialog
    @Test
    public void exitDialogAsksFirst() {
        MainActivity activity = launch("url");
        shadowOf(activity).clickMenuItem(R.id.oExitDialog);
        idle();
        assertTrue(activity.exitDialog.isShowing());
        assertEquals("Yakin keluar dari aplikasi?", message(activity.exitDialog));

        // The negative button only closes the dialog. The positive one finishes the activity, and
        // destroy then exits with status 0.
        activity.exitDialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.oExitDialog);
        idle();
        activity.exitDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, exitStatus(() -> controller.destroy()));
    }

    /**
     * Sends a down and an up 50 ms apart at one point through dispatchTouchEvent, so the
     * activity's gesture detector sees a single tap.
     */
    private static void tap(MainActivity activity, long downTime) {
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    // Lock screen, and a double tap back to the default view
    @Test
    public void lockScreenHidesTheBarsUntilADoubleTap() {
        MainActivity activity = launch("url");
        View[] bottomBar = {activity.reloadButton, activity.homeButton, activity.exitButton, activity.lockButton};
        // Selecting the lock menu item must hide the toolbar, the action bar and all four bottom
        // buttons, set fullscreen and queue a snackbar.
        assertTrue(activity.onOptionsItemSelected(activity.lockMenuItem));
        idle();
        assertTrue(activity.lockMenuItem.isChecked());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        for (View button : bottomBar) {
            assertEquals(View.GONE, button.getVisibility());
        }
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.snackbar.isShownOrQueued());

        // Two taps 150 ms apart fall inside the double-tap window, so GestureListener.onDoubleTap
        // must restore the default view.
        long now = SystemClock.uptimeMillis();
        tap(activity, now);
        tap(activity, now + 150);
        assertFalse(activity.lockMenuItem.isChecked());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        for (View button : bottomBar) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // About
    @Test
    public void aboutShowsTheNameAndVersion() {
        MainActivity activity = launch("url");
        shadowOf(activity).clickMenuItem(R.id.oAbout);
        idle();
        // The About dialog is found by its fragment tag.
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragmentTag");
        assertTrue(about.getDialog().isShowing());
        // The expected text is "Versi " followed by the package versionName.
        assertEquals("Versi 1.0", message(about.getDialog()));
    }

    // Leaving while not pinned
    @Test
    public void leavingUnpinnedWarnsAndClosesTheApp() {
        MainActivity activity = launch("url");
        // Zeroing the volume first means the later check proves that leaving raises it to the
        // maximum.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        controller.pause();
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Aplikasi akan segera tertutup", message(warning));
        assertEquals(activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), musicVolume(activity.audioManager));
        assertFalse(activity.isFinishing());
        // Ten seconds later the warning must have closed and the activity be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(warning.isShowing());
        assertTrue(activity.isFinishing());
    }

    // Pinned, pausing is allowed; pinning ended between two resumes is not
    @Test
    public void pinningEndedWarns() {
        // Pinning is set before launch, so the first pause counts as allowed.
        pin(true);
        launch("url");
        controller.pause();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Pinning is removed while paused, so the next resume must warn.
        pin(false);
        controller.resume();
        idle();
        assertEquals("Aplikasi akan segera tertutup", message(ShadowDialog.getLatestDialog()));
    }

    // Focus lost while the screen is on is allowed; with the screen off it is not
    @Test
    public void focusLostWithTheScreenOffWarns() {
        MainActivity activity = launch("url");
        // The first focus loss happens with the display on, which is allowed.
        activity.onWindowFocusChanged(false);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity.getSystemService(WindowManager.class).getDefaultDisplay()).setState(Display.STATE_OFF);
        activity.onWindowFocusChanged(false);
        assertEquals("Aplikasi akan segera tertutup", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void backButtonIsBlocked() {
        MainActivity activity = launch("url");
        // Back goes through the dispatcher, so any registered OnBackPressedCallback receives it
        // before the activity could finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void screenIsLockedDownAtStart() {
        MainActivity activity = launch("url");
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Masking the two bits keeps other system UI flags the activity may set out of the check.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, activity.webView.getImportantForAutofill());
    }

    // Split screen
    @Test
    public void splitScreenClosesTheAppAndClearsTheCache() throws Exception {
        // The file sits directly in the application's cache directory before any launch.
        File cached = new File(app.getCacheDir(), "soal.html");
        assertTrue(cached.createNewFile());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        // Multi-window mode is set before setup so the activity sees it from its first lifecycle
        // calls.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        assertFalse(cached.exists());
    }

    // Records the autofill callback and the cancels that it asks for
    @Implements(AutofillManager.class)
    public static class RecordingAutofillManager extends ShadowAutofillManager {
        /**
         * Static because Robolectric creates the shadow instance. The test reads both through the
         * class and resets cancels after launch.
         */
        static AutofillManager.AutofillCallback callback;
        static int cancels;

        @Implementation
        protected void registerCallback(AutofillManager.AutofillCallback registered) {
            // Keeps the callback the activity registers instead of passing it on.
            callback = registered;
        }

        @Implementation
        protected void cancel() {
            // Counts the cancel instead of performing it.
            cancels++;
        }
    }

    // Autofill suggestions are cancelled when they would show
    @Test
    @Config(shadows = RecordingAutofillManager.class)
    public void autofillIsCancelledWhenItsUiShows() {
        MainActivity activity = launch("url");
        // Reset after launch so only cancels from the events below are counted.
        RecordingAutofillManager.cancels = 0;
        // Virtual id 7 goes through the three-argument overload. A hidden event must not cancel,
        // while a shown one must cancel exactly once.
        RecordingAutofillManager.callback.onAutofillEvent(activity.webView, 7, AutofillManager.AutofillCallback.EVENT_INPUT_HIDDEN);
        assertEquals(0, RecordingAutofillManager.cancels);
        RecordingAutofillManager.callback.onAutofillEvent(activity.webView, 7, AutofillManager.AutofillCallback.EVENT_INPUT_SHOWN);
        assertEquals(1, RecordingAutofillManager.cancels);
    }

    @Test
    public void pagePlaysTheClickSound() {
        // Media info for the raw click resource lets ShadowMediaPlayer prepare it: 100 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = launch("url");
        // The bridge is looked up under the JavaScript name Android.
        WebAppInterface bridge = (WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
        bridge.playClick();
        // Idling flushes main-looper work before the player is checked.
        idle();
        assertTrue(activity.clickPlayer.isPlaying());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // The proxy answers isForMainFrame with the given flag and anything else with null, which
        // is enough because AppWebViewClient calls only isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    // A failed main page is told, a failed part of a page is not
    @Test
    public void failedMainPageIsTold() {
        MainActivity activity = launch("url");
        WebView webView = activity.webView;
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Counting toasts first lets the sub-frame error be checked to add none.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error);
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error);
        assertEquals("Halaman gagal dimuat: net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
