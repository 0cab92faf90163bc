/*
 * Shows a help page in a WebView, loading the URL passed in the intent extra. Links to the
 * starting page's host load inside the view. Any other link, or any URL that java.net.URL cannot
 * parse, is handed to an external app through an ACTION_VIEW intent. The system back key and the
 * action-bar back icon both go back through the WebView history before they close the activity.
 */
package com.sellavo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

public class HelpActivity extends AppCompatActivity {
    private WebView mWebView;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initActionBar();

        Intent intent = getIntent();
        // The extra's key is the text of a string resource, so the activity that sends the URL
        // must use the same resource.
        mUrl = intent.getStringExtra(getString(R.string.mine_help_key));

        mWebView = (WebView) findViewById(R.id.web_view_help);
        // Turns on JavaScript and zoom controls. Wide viewport together with overview mode starts
        // the page zoomed out to fit the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // The client is installed before the first load, so every link followed afterwards goes
        // through shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new TheWebViewClient());
        mWebView.loadUrl(mUrl);
    }

    private boolean initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        boolean hasActionBar;
        if (actionBar == null) {
            hasActionBar = false;
        } else {
            hasActionBar = true;
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar_address);
            TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.mine_help));
            ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as onBackPressed: it goes back one page in the WebView
                    // history, and it finishes only when there is no history left.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
            TextView textViewTitleAdd = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
            textViewTitleAdd.setVisibility(View.GONE);
        }
        return hasActionBar;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class TheWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URL newUrl = new URL(url);
                URL startUrl = new URL(mUrl);
                // If the same host, let WebView load it itself.
                if (newUrl.getHost().equals(startUrl.getHost())) {
                    view.loadUrl(url);
                    // Returns true after the explicit loadUrl, so the WebView does not load the
                    // same URL a second time.
                    return true;
                }
            } catch (MalformedURLException e) {
                // Just go to next step.
            }
            // Otherwise open it in system's default browser, if the phone has an app for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing handles this link; the page stays.
            }
            // Always true, so a link to another host never loads inside this WebView, even when no
            // app can open it.
            return true;
        }
    }
}
