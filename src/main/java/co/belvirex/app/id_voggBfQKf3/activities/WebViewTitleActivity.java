/*
 * Shows one web page full screen under a header holding a title and a close button, with the URL
 * and header text taken from the "url" and "title" intent extras. The WebViewClient hands tel: and
 * mailto: links to other apps and lets the WebView load every other link itself. The progress bar
 * is replaced by the page once loading finishes. Any exception during setup is reported through
 * CrashReportTask, leaving the screen as laid out.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.belvirex.app.store.R;

import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;

public class WebViewTitleActivity extends AppCompatActivity {
    private WebView mWebView;
    private DotProgressBar mProgressBar;
    private ImageView mCloseButton;
    private TextView mTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_title);
        setupViews();
    }

    private void setupViews() {
        try {

            mCloseButton = (ImageView) findViewById(R.id.webview_close_iv);
            // Tints the close icon solid black whatever color the drawable has.
            mCloseButton.setColorFilter(Color.parseColor("#000000"));
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            mTitleName = (TextView) findViewById(R.id.webview_title_name_tv);
            mProgressBar = (DotProgressBar) findViewById(R.id.webview_progressBar);
            mWebView = (WebView) findViewById(R.id.webview_webview);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            // Together with the wide viewport, a 1 percent initial scale makes the page start
            // zoomed out as far as the WebView allows, so wide pages fit the width.
            mWebView.setInitialScale(1);
            mWebView.getSettings().setUseWideViewPort(true);
            // The on-screen zoom buttons are hidden where the API supports it, while pinch zoom
            // stays enabled.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mWebView.getSettings().setDisplayZoomControls(false);
            }
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. Returning true keeps the WebView from trying to load the link.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device can handle this link.
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device can handle this link.
                        }
                        return true;
                    }
                    // Any other scheme, including http and https, stays inside this WebView.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the progress bar and reveals the WebView each time a page finishes
                    // loading.
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
            // The caller must supply the "url" extra; this screen adds no default.
            String loadUrl = getIntent().getStringExtra("url");
            mWebView.loadUrl(loadUrl);

            // Despite its name, this holds the "title" extra, which is shown as the header text.
            String isKioskAllowed = getIntent().getStringExtra("title");
            mTitleName.setText(isKioskAllowed);

        } catch (Exception e) {
            new CrashReportTask(WebViewTitleActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview_title, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles no menu items itself; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
