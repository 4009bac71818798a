/*
 * Shows a page, whose URL comes from the "URL" intent extra, in a WebView with JavaScript enabled
 * and the user's access token sent as a bearer Authorization header. Its WebView client answers
 * certificate errors with an alert whose two buttons both cancel the load.
 */
package com.oz.mobile.ui;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;

import java.util.HashMap;
import java.util.Map;

public class OZUserAgreementActivity extends OZBaseActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = OZUserAgreementActivity.class.getSimpleName();
    private String url;

    public class OZWebClient extends WebViewClient
    {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // Both buttons call handler.cancel(), so a page with a certificate error never loads.
            AlertDialog.Builder builder = new AlertDialog.Builder(OZUserAgreementActivity.this);
            builder.setMessage("DANGER Invalid Certificate, the page cannot be loaded.");
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_activity);

        // The extra must hold a String, or the cast fails.
        url = (String) getIntent().getSerializableExtra("URL");
        // Set up the auth token for making requests
        String bearerAuth = new StringBuilder("Bearer ").append(OZDataSingleton2.getInstance().getAccessToken()).toString();
        // set the token to the header
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Authorization", bearerAuth);

        WebView web = (WebView) findViewById(R.id.webview);
        web.setWebViewClient(new OZWebClient());
        web.getSettings().setJavaScriptEnabled(true);
        // loadUrl sends these headers only with this first request, not with later navigations
        // started by the page.
        web.loadUrl(url, headers);
    }
}
