/*
 * WebViewClient that tells the user about page load failures with a long Toast carrying the error
 * description.
 */
package ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selravo.sinau53albaraja.MainActivity;

// Klien Web Utama: halaman tetap dibuka di WebView aplikasi
public class AppWebViewClient extends WebViewClient {

    private final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are shown. Errors for parts of a page, such as an image or
        // script, pass silently.
        if (request.isForMainFrame()) {
            Toast.makeText(activity, "Halaman gagal dimuat: " + error.getDescription(), Toast.LENGTH_LONG).show();
        }
    }
}
