/*
 * Shows one content page described by a JSON feature passed in the fragment arguments. The page is
 * either loaded from its "url" in a WebView or built from its "body" or "body_html" markup through
 * showHtmlBody. onCreateView inflates the layout, calls initViews to bind views and install the
 * WebView client and listeners, then picks the content source; the retry button repeats the same
 * choice against the stored elements_json. The WebView client records the last load failure in
 * error_code, which onPageFinished reads to decide whether to keep the page hidden. A connectivity
 * check guards remote content, and the error view is shown instead when offline.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import androidx.appcompat.app.AlertDialog;

import co.belvirex.app.store.R;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * More Page
 */
public class MorePageFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {


    /**
     * Obtained in initViews, so it is ready before onCreateView and the retry button run their
     * online checks.
     */
    protected ConnectivityChecker networkHelper;
    /**
     * Set in onAttach and cleared in onDetach; the SSL dialog builder uses it.
     */
    private Context context;
    private View rootView;
    private DotProgressBar progressBar;
    private WebView webView;
    private View errorView;
    private Button retryButton;
    private TextView errorDescription;
    /**
     * Last code passed to onReceivedError. It starts at 0, which matches none of the cases in
     * onPageFinished, so by default a finished page is shown.
     */
    private int error_code;
    /**
     * Kept so the retry button can re-run the content choice without parsing the arguments again.
     */
    private JSONObject elements_json;
    private JSONObject featureJson;

    public MorePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come before initViews, because every view lookup there goes through
        // rootView.
        rootView = inflater.inflate(R.layout.more_sub_page, container, false);
        setHasOptionsMenu(true);
        initViews();
        Bundle bundle = getArguments();
        String feature = null;
        try {
            // A missing argument bundle, a missing key or malformed JSON throws here or below and
            // lands in the catch, leaving the view without content.
            feature = bundle.getString("feature_details");
            featureJson = new JSONObject(feature);
            Logger.debug("morepagewebview", featureJson.toString());
            elements_json = featureJson.getJSONObject("elements_json");

            // Keys are tried in priority order: "url", then "body", then "body_html". If none is
            // present nothing is loaded.
            if (elements_json.has("url")) {
                String url = elements_json.getString("url");
                if (networkHelper.isOnline()) {
                    // The progress bar stays visible until onPageFinished or onReceivedError hides
                    // it.
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else if (elements_json.has("body")) {
                String body = elements_json.getString("body");
                // Plain bodies are rendered directly, with no connectivity check.
                showHtmlBody(body);
            } else if (elements_json.has("body_html")) {
                String body_html = elements_json.getString("body_html");
                String modified_html = body_html.replace("src=\"//", "src=\"http://");
                // Markup that mentions "http" is treated as needing the network for its resources,
                // so when offline the error view replaces it.
                if (body_html.contains("http")) {
                    if (networkHelper.isOnline()) {
                        errorView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        showHtmlBody(modified_html);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }else {
                    showHtmlBody(modified_html);
                }
            }


        } catch (Exception e) {
            // Any failure above is sent through CrashReportTask, and the inflated view is still
            // returned.
            new CrashReportTask(getActivity(), e,ClientCredentials.appId,ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

        return rootView;
    }

    /**
     * Render the HTML to the webview.
     *
     * @param html HTML content
     */
    private void showHtmlBody(String html) {
        // Process HTML body
        String stylesheet = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n<style type=\"text/css\">\n" +
                "img{display: block;\n" +
                "   max-width: 100%;\n" +
                "   height: auto;}\n" +
                "</style>";

        String cssonly_updated_html = "";

        // check html contains <html><body>
        if (!html.contains("<html><body>")) {
            // wrap html into a full document
            cssonly_updated_html = "<html><body><p align=\"justify\" ><font color=\"black\"><span style=\"font-family:Helvetica; font-size: 15; line-height:1.5\">"
                    + html + "<br/></span></p></body></html>" + stylesheet;
        } else {
            cssonly_updated_html = "<p align=\"justify\" ><font color=\"black\"><span style=\"font-family:Helvetica; font-size: 15; line-height:1.5\">"
                    + html + "<br/></span></p>" + stylesheet;
        }

        // send the new html to the webview
        webView.setVisibility(View.VISIBLE);
        // Base64 content with the "base64" encoding argument keeps characters such as # and % in
        // the markup from being read as URL syntax by loadData. NO_WRAP keeps line breaks out of
        // the encoded data.
        webView.loadData(Base64.encodeToString(cssonly_updated_html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html;charset=utf-8", "base64");
        // Off progress bar
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super removes every item already in the menu, so this page shows no
        // options.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    private void initViews() {
        progressBar = (DotProgressBar) rootView.findViewById(R.id.more_sub_page_progressBar);
        webView = (WebView) rootView.findViewById(R.id.more_page_webview);
        // JavaScript is needed both by page content and by the javascript: URL that
        // injectResponsiveStyle loads.
        webView.getSettings().setJavaScriptEnabled(true);
        networkHelper = ConnectivityChecker.getInstance(getActivity());
        errorView = rootView.findViewById(R.id.error_more_page);
        retryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load waits on the handler's answer, so the spinner is stopped before the
                // dialog asks.
                progressBar.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.ssl_error))
                        .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaving cancels the pending load and closes the host activity.
                                handler.cancel();
                                getActivity().finish();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                        // Pressing back on the dialog acts like the back-to-safety button.
                        // Checking ACTION_UP makes it run once per press rather than on both key
                        // down and key up.
                        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                            handler.cancel();
                            dialog.dismiss();
                            getActivity().finish();
                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stored because onPageFinished still runs after a failed load and would otherwise
                // reveal the failed page.
                error_code = errorCode;
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                injectResponsiveStyle(view);
                // The listed codes leave nothing worth showing. Any other value, including the
                // initial 0, shows the WebView and hides the error view.
                switch (error_code) {
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_FILE:
                    case ERROR_FILE_NOT_FOUND:
                    case ERROR_BAD_URL:
                    case ERROR_UNKNOWN:
                        webView.setVisibility(View.GONE);
                        break;
                    default:
                        errorView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        break;
                }
            }

        };
        webView.setWebViewClient(webViewClient);
        // Drops the retry button from full to half opacity on each tap as visual feedback.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, .5f);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the content choice made in onCreateView, using the same key order.
                try {
                    if (elements_json.has("url")) {
                        String url = null;
                        url = elements_json.getString("url");
                        if (networkHelper.isOnline()) {
                            // Cleared so that an earlier failure does not make onPageFinished hide
                            // the reloaded page.
                            error_code = 0;
                            errorView.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            webView.loadUrl(url);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    } else if (elements_json.has("body")) {
                        String body = elements_json.getString("body");
                        showHtmlBody(body);
                    } else if (elements_json.has("body_html")) {
                        String body_html = elements_json.getString("body_html");
                        String replacedString = body_html.replace("src=\"//", "src=\"http://");
                        if (body_html.contains("http")) {
                            if (networkHelper.isOnline()) {
                                errorView.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                showHtmlBody(replacedString);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            showHtmlBody(replacedString);
                        }
                    }
                    v.startAnimation(alphaAnimation);
                } catch (JSONException e) {
                    new CrashReportTask(getActivity(), e,ClientCredentials.appId,ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                }
            }
        });
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        //Below code is for go back to web page on click device back pressed.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_DOWN moves back one page per press. Returning false when
                // there is no history lets the activity handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void injectResponsiveStyle(WebView view) {
        try {
            // Forces these elements to 95% width with automatic height. The !important overrides
            // the page's own sizes so wide tables, images and frames fit the screen.
            String style =
                    "table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {" +
                            "width:95%!important;" +
                            " height:auto!important;}" + " ";
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('style');" +
                    "script.type = 'text/css';" +
                    "script.innerHTML = window.atob('" + Base64.encodeToString(style.getBytes(), Base64.NO_WRAP) +
                    "');parent.appendChild(script);" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held for the SSL dialog, which needs a context.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

}
