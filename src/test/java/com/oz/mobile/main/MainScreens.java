package com.oz.mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.util.Prefs;


/** What the tests of the main screen and the profiles share. */
final class MainScreens {

    private MainScreens() {
    }

    /**
     * The main screen as the Facebook sign-up opens it (OZAboutActivity.startMainActivity): the
     * sign-up has put the token in the session and loaded the user.
     */
    static Activity openMainAfterSignUp(String email, String password) {
        signedUp(email, password);
        return openMain();
    }

    static void signedUp(String email, String password) {
        Phone.signedIn(email, password);
        OZDataSingleton2.getInstance().setAccessToken(Prefs.get().getAccessToken());
        OZAPI2.authenticateUser();
    }

    static Activity openMain() {
        Intent intent = new Intent(Phone.app(), OZMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return Phone.open(intent);
    }

    static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    /** The tab views of the strip under the toolbar. */
    static ViewGroup tabs(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_tabs)).getChildAt(0);
    }

    /** The title on the toolbar the screen shows (the main and channel screens hide the plain one). */
    static String title(Activity activity) {
        View toolbar = activity.findViewById(R.id.main_toolbar);
        if (toolbar.getVisibility() != View.VISIBLE) {
            toolbar = activity.findViewById(R.id.hideable_toolbar);
        }
        return ((TextView) toolbar.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The fragment on a page of the main screen's pager. */
    static Fragment page(Activity activity, int position) {
        ViewPager pager = pager(activity);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static Fragment fragment(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
