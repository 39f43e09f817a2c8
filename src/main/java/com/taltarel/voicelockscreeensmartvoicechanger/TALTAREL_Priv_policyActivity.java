/*
 * Screen that keeps the display on and shows the page whose URL is in the privacy_policy string
 * resource inside a WebView, with zoom controls and JavaScript turned on.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TALTAREL_Priv_policyActivity extends Activity {

    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taltarel__priv_policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        wv = (WebView) findViewById(R.id.wv);
        WebSettings ws = wv.getSettings();

        // Zooming feature

        ws.setBuiltInZoomControls(true);

        //enable Javascript

        ws.setJavaScriptEnabled(true);
        //webview client

        wv.setWebViewClient(new WebViewClient());
        // add the url

        wv.loadUrl(getResources().getString(R.string.privacy_policy));

    }
    /**
     * Setting any WebViewClient makes links open inside this WebView instead of another app; the
     * inherited shouldOverrideUrlLoading returns false, which lets the WebView load the URL
     * itself.
     */
    private class WebViewClient extends android.webkit.WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
