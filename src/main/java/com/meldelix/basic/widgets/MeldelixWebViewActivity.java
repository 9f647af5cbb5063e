/*
 * Shows the page named by the intent's "url" extra in a WebView with scripts and DOM storage
 * enabled, and keeps the title bar in step with the page's title. Clicks on the five bound
 * controls go to onClick: three move the WebView back, forward or reload it, and the other two
 * finish the activity.
 */
package com.meldelix.basic.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meldelix.basicsdk.R;

/**
 * Shows the intent's "url" in a WebView: the bar's title follows the page title, the bottom bar
 * goes back, forward and reloads, and the exit control closes the page.
 */
public class MeldelixWebViewActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mst_webview_act_main);
        title = (TextView) findViewById(R.id.mst_webview_title);
        webView = (WebView) findViewById(R.id.mst_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        // The first two controls have no branch of their own in onClick, so both fall to its final
        // case and close the page.
        int[] controls = {R.id.mst_back_linearlayout, R.id.mst_game_back, R.id.mst_webview_back,
                R.id.mst_webview_forward, R.id.mst_webview_refresh};
        for (int id : controls) {
            findViewById(id).setOnClickListener(this);
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and forward do nothing when the history has no page in that direction.
        if (id == R.id.mst_webview_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.mst_webview_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.mst_webview_refresh) {
            webView.reload();
        } else {
            // Reached by mst_back_linearlayout and mst_game_back.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity's views are still in place.
        webView.destroy();
        super.onDestroy();
    }
}
