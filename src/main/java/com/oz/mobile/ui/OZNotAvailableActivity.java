package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import b.b.a_2;

import com.oz.eon.R;

/**
 * Extends plain Activity rather than OZBaseActivity, so none of the base activity's setup applies.
 * Its button only finishes this screen.
 */
public class OZNotAvailableActivity extends Activity {

    private static final String TAG = OZNotAvailableActivity.class.getSimpleName();

    private a_2 aQuery;

    private Typeface fontRegular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_available);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

        aQuery = new a_2(this);

        aQuery.l(R.id.text_notavailable_header);
        aQuery.D(fontRegular);
        aQuery.l(R.id.text_notavailable_info);
        aQuery.D(fontRegular);
        aQuery.l(R.id.btn_notavailable_back);
        aQuery.D(fontRegular);
        aQuery.e(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
