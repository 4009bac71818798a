/*
 * Shows a blocking update screen. It applies the regular font from assets to the header, the info
 * text and the button, and the button's click handler opens the store listing for this app's own
 * package.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

import com.oz.eon.R;

/**
 * Shown when the server answers that this app version is too old. Its button opens the app's
 * store page.
 */
public class OZForceUpdateActivity extends Activity {

    private AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_update);

        Typeface fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

        aQuery = new AQuery(this);
        aQuery.id(R.id.text_force_update_header).typeface(fontRegular);
        aQuery.id(R.id.text_force_update_info).typeface(fontRegular);
        aQuery.id(R.id.btn_force_update).typeface(fontRegular).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link is built from getPackageName(), so it always points at the
                // package that is actually installed rather than a fixed id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }
}
