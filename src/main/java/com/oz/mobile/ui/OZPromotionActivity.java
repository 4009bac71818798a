package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import b.b.a_2;

import com.oz.eon.R;

public class OZPromotionActivity extends Activity {

    private static final String TAG = OZPromotionActivity.class.getSimpleName();
    private a_2 aQuery;
    private Typeface fontRegular;

    /**
     * Instantiates and initiates all views defined in this activity
     */
    private void initView() {

        aQuery = new a_2(this);

        aQuery.l(R.id.reset_psw_instructions);
        aQuery.D(fontRegular);

        aQuery.l(R.id.btn_forgot_pwd);
        aQuery.D(fontRegular);
        aQuery.e(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * This takes a View so it can serve as a click handler. It only closes the screen.
     */
    public void gotit(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        // The font must be loaded before initView(), because initView() applies fontRegular to the
        // views.
        fontRegular = Typeface.createFromAsset(getAssets(),
                getString(R.string.font_regular));

        initView();

        // Setting the transition in onCreate makes the screen fade in when it opens.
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
