/*
 * Shows a static maintenance notice. It inflates the layout and applies the regular font from
 * assets to its header and info text, and sets no listeners, so the screen only displays
 * information.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;

import com.androidquery.AQuery;

import com.oz.eon.R;

/**
 * Shown while the server is in maintenance mode.
 */
public class OZMaintenanceActivity extends Activity {

    private AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance);

        Typeface fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

        aQuery = new AQuery(this);
        aQuery.id(R.id.text_maintenance_header).typeface(fontRegular);
        aQuery.id(R.id.text_maintenance_info).typeface(fontRegular);
    }
}
