/*
 * Shows the no_account_screen layout with three asset typefaces, a toolbar with an up arrow and
 * the app navigation color on the toolbar, navigation bar and a darker status bar. The up arrow
 * and the main button both call OZUtils.logout; only the up arrow also finishes this activity,
 * with a fade and slide-out transition. onCreate loads the typefaces and creates the AQuery helper
 * before initViews, which uses both.
 */
package com.oz.mobile.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;

import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

public class OZNoAccountActivity extends OZBaseActivity {

    private static final String TAG = OZLoginActivity.class.getSimpleName();

    private Typeface fontRegular;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBoldCondensed;

    AQuery aQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_account_screen);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));

        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));

        Toolbar toolBar = (Toolbar) findViewById(R.id.main_toolbar);
        // Both the toolbar's own title and the custom title view inside it are cleared, so neither
        // shows text.
        toolBar.setTitle("");
        TextView mTitle = (TextView) toolBar.findViewById(R.id.toolbar_title);
        mTitle.setText("");

        setSupportActionBar(toolBar);
        // shows the up navigation button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationIcon(R.drawable.arrow_left);

        toolBar.setBackgroundColor(getResources().getColor(R.color.application_navigation_color));
        OZUtils.setNavigationBarColor(this, getResources().getColor(R.color.application_navigation_color));
        // The status bar gets a darkened shade of the same navigation color.
        OZUtils.setStatusBarColor(this.getWindow(), OZUtils.makeDarkColor(getResources().getColor(R.color.application_navigation_color)));

        aQuery = new AQuery(this);

        initViews();
    }

    private void initViews() {
        /** Setting the login button */
        aQuery.id(R.id.btn_no_account);
        aQuery.typeface(fontRegular);
        aQuery.clicked(new OZNoAccountOnClickListener());

        /** Setting the login text title */
        aQuery.id(R.id.no_account_title);
        aQuery.typeface(fontSemiBoldCondensed);

        /** Setting the login text message */
        aQuery.id(R.id.no_account_text);
        aQuery.typeface(fontRegularCondensed);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case android.R.id.home:
            // Logs out first, then finishes; the transition is set right after finish so it
            // applies to this exit.
            OZUtils.logout(this);

            finish();

            overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private class OZNoAccountOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unlike the up arrow, the button does not finish this activity itself.
            OZUtils.logout(OZNoAccountActivity.this);
        }
    }

}
