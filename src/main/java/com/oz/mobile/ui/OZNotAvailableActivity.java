/*
 * Shows the not_available layout, applies the regular asset font to its header, info text and back
 * button, and finishes the activity when the back button is tapped.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

import com.oz.eon.R;

public class OZNotAvailableActivity extends Activity {

    private static final String TAG = OZNotAvailableActivity.class.getSimpleName();

    private AQuery aQuery;

    private Typeface fontRegular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_available);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

        aQuery = new AQuery(this);

        // Each id() call retargets the same AQuery instance, so a typeface or click listener lands
        // on the view chosen just before it.
        aQuery.id(R.id.text_notavailable_header);
        aQuery.typeface(fontRegular);
        aQuery.id(R.id.text_notavailable_info);
        aQuery.typeface(fontRegular);
        aQuery.id(R.id.btn_notavailable_back);
        aQuery.typeface(fontRegular);
        aQuery.clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
