/*
 * Shows a promotion screen. onCreate sets the layout and loads the regular font from assets, then
 * calls initView, which applies that font through AQuery to the instruction text and a button. The
 * font must be loaded first because initView reads fontRegular. gotit closes the screen.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

import com.oz.eon.R;

public class OZPromotionActivity extends Activity {

    private static final String TAG = OZPromotionActivity.class.getSimpleName();
    private AQuery aQuery;
    private Typeface fontRegular;

    /**
     * Instantiates and initiates all views defined in this activity
     */
    private void initView() {

        aQuery = new AQuery(this);

        // Each AQuery call acts on the view most recently selected with id, so typeface and
        // clicked apply to the id just above them.
        aQuery.id(R.id.reset_psw_instructions);
        aQuery.typeface(fontRegular);

        aQuery.id(R.id.btn_forgot_pwd);
        aQuery.typeface(fontRegular);
        aQuery.clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The public signature taking a View matches what a layout onClick attribute needs.
     */
    public void gotit(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        fontRegular = Typeface.createFromAsset(getAssets(),
                getString(R.string.font_regular));

        initView();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
