package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.syvitia.sdk.utils.common.WebViewClientRecordException;

/**
 * Shows the Passport sign-in page. The page ends the sign-in by navigating to
 * iggsdk://account.iggpassport/login_result?token=...; the token goes back as the activity result.
 * Leaving with back ends it cancelled.
 */
public class IGGPassportLoginActivity extends Activity {
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientRecordException() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Other schemes load normally in the view.
                if (!"iggsdk".equals(uri.getScheme())) {
                    return false;
                }
                // Every iggsdk URL is kept out of the view, but only this authority ends the
                // activity.
                if ("account.iggpassport".equals(uri.getAuthority())) {
                    // A missing token parameter puts null in the extra, and the manager then
                    // reports no token.
                    setResult(RESULT_OK, new Intent().putExtra(IGGPassportLoginManager.EXTRA_TOKEN, uri.getQueryParameter("token")));
                    finish();
                }
                return true;
            }
        });
        setContentView(webView);
        // The URL comes from the starting intent, where IGGPassportLoginManager puts it.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
