/*
 * Shows a channel's club subscription screen, styled with the channel's brand color and condensed
 * fonts. It offers a day-pass button, a recurring membership button, or both, depending on the
 * channel's price plans. Each button prepares the layout's embedded WebView with a bearer-token
 * Authorization header and a JavaScript bridge named "Android", loads the subscribe page for the
 * channel slug and chosen plan, and opens a progress dialog with a 20-second timeout. The WebView
 * client shows and hides that shared dialog as pages start and finish. Through the bridge the page
 * can close the activity or report a purchase, which updates the data singleton and posts a
 * refresh event.
 */
package com.oz.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

import java.util.HashMap;
import java.util.Map;

public class OZSubscriptionFragment extends OZBaseFragment
{
    private static final String TAG = OZSubscriptionFragment.class.getSimpleName();
    private View contentView;
    private Channel channel;
    private com.androidquery.AQuery aQuery;
    /**
     * Static, so it is shared by every instance and by the static finish(). It holds the dialog
     * created by the most recent showDialog call, and the web client and bridge rely on it having
     * been set there before any page callback runs.
     */
    private static ProgressDialog dialog;
    /**
     * Built once when the fragment object is constructed, so it carries the access token held at
     * that moment to every page load from this fragment.
     */
    private final String bearerAuth = new StringBuilder("Bearer ").append(OZDataSingleton2.getInstance().getAccessToken()).toString();
    /**
     * Replaced by initWebView before each load, so the button listeners must call initWebView
     * before loadUrl reads this map.
     */
    private Map<String, String> headers;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;

    /**
     * No-argument constructor for when the system recreates the fragment; channel is then null
     * until onCreateView restores it from the saved state.
     */
    public OZSubscriptionFragment() { }

    public OZSubscriptionFragment(Channel channel)
    {
        this.channel = channel;
    }

    /**
     * Attached only when the channel's plans include a day pass; requests the subscribe page with
     * plan=day-pass.
     */
    private class OZDayPassButtonOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            WebView web = initWebView();
            web.loadUrl(new StringBuilder("https://www.streamhub.example/account/screen/subscribe?channel=").append(channel.getSlug()).append("&plan=day-pass").toString(), headers);
            showDialog(web);
        }
    }

    /**
     * Same flow as the day-pass listener but requests plan=membership; attached only when a
     * recurring plan exists.
     */
    private class OZRecurringMembershipButtonOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            WebView web = initWebView();
            web.loadUrl(new StringBuilder("https://www.streamhub.example/account/screen/subscribe?channel=").append(channel.getSlug()).append("&plan=membership").toString(), headers);
            showDialog(web);
        }
    }

    /**
     * Blanks the page and clears history and cache before destroy(); once destroyed, the WebView
     * must not be used again.
     */
    private void destroyWebView(WebView web)
    {
        if (web != null)
        {
            web.clearHistory();
            web.setVisibility(View.GONE);
            web.clearCache(true);
            web.loadUrl("about:blank");
            web.freeMemory();
            web.pauseTimers();
            web.destroy();
        }
    }

    public class OZWebClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Dismissing also fires the listener set in showDialog, which cancels the pending
            // 20-second timeout.
            dialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Runs on each new page load, so the dialog reappears while the next page in the
            // payment flow loads.
            dialog.show();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // Both buttons call handler.cancel(), so whichever one the user picks, a page with a
            // certificate error is not loaded.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Invalid Certificate, the page cannot be loaded.");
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

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true makes the WebView skip the navigation. The match is an exact string
            // compare: for slug "jazz", only the site root followed by "jazz" is blocked, and a
            // variant with a trailing slash or query string still loads.
            if (url.equals(new StringBuilder("https://www.streamhub.example/").append(channel.getSlug()).toString()))
            {
                // Stop loading the url if it is the channel's own page
                return true;
            }
            return false;
        }
    }

    /**
     * The null check covers the case where showDialog has never run.
     */
    public static void finish()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private void showDialog(final WebView web)
    {
        // The final true makes the dialog indeterminate, a spinner with no progress value.
        dialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading_payment_page_dialog_text), true);
        // Created on the calling thread, the main thread for a click, so the timeout runs there
        // too.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Still showing after 20 seconds means no page finished loading. The WebView is
                // stopped, blanked and hidden, returning the user to the subscription screen.
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
                    web.stopLoading();
                    web.loadUrl("about:blank");
                    web.setVisibility(View.GONE);
                }
            }
        };

        // Any dismissal (page finished, finish(), or the bridge) removes the pending timeout so it
        // cannot fire afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                handler.removeCallbacks(runnable);
            }
        });

        // 20000 ms, that is 20 seconds.
        handler.postDelayed(runnable, 20000);
    }

    /**
     * Exposed to page JavaScript as the object "Android", for example
     * Android.subscriptionSuccessful(). WebView calls these methods on a background thread, not
     * the main thread.
     */
    public class WebAppInterface
    {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c)
        {
            mContext = c;
        }

        @JavascriptInterface
        public void finishTransaction()
        {
            // The dialog is dismissed before the hosting activity finishes.
            dialog.dismiss();
            getActivity().finish();
        }

        @JavascriptInterface
        public void subscriptionSuccessful()
        {
            updateUserSubscriptionData();
        }

    }

    /**
     * Updates the channel and user object with the new subscription status
     */
    private void updateUserSubscriptionData()
    {
        // The channel is marked purchased, stored in the singleton and the featured list refreshed
        // before the event is posted, so subscribers read the updated state.
        Toast.makeText(getActivity(), new StringBuilder("Your purchase was successful, now you have access to the ").append(channel.getName()).append(" club").toString(), Toast.LENGTH_LONG).show();
        // Mark the channel as purchased for the user
        channel.getUserInfo().setPurchased(true);
        OZDataSingleton2.getInstance().updateChannel(channel);
        OZDataSingleton2.getInstance().updateFeaturedChannels();
        // The bridge calls this off the main thread, so the event is posted on the UI thread,
        // where subscribers can touch views.
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Fire an event with the channel object so that any fragments can update the UI if they need
                OZApp.get().getEventBus().post(new OZRefreshSubscribedChannelEvent(channel));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.subscription_fragment, container, false);
        // Set up fonts
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
        aQuery = new com.androidquery.AQuery(contentView);
        // On recreation the saved channel replaces whatever the constructor set, because the
        // no-argument constructor leaves it null.
        if (savedInstanceState != null)
        {
            channel = savedInstanceState.getParcelable("CHANNEL");
        }
        // Used for the day-pass button stroke and the membership tint, while the header color goes
        // through setBackgroundColor with its own fallback.
        int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());
        String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
        aQuery.id(R.id.channel_logo).image(logoUrl);

        // channel body text
        aQuery.id(R.id.channel_name).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.hours_of_content_text).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.hours_of_content_number).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.number_of_videos_number).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.number_of_videos_text).typeface(fontSemiBoldCondensed);
        setBackgroundColor(channel.getBrandColor());
        aQuery.id(R.id.channel_name).text(channel.getName());
        aQuery.id(R.id.club_description).typeface(fontRegularCondensed).text(channel.getDescription());
        aQuery.id(R.id.join_club).typeface(fontRegularCondensed).text(new StringBuilder("Join our club and become a ").append(channel.getName()).append(" member!").toString());
        aQuery.id(R.id.heading).typeface(fontSemiBoldCondensed);
        // Html.fromHtml turns each &#8226; into a bullet and each <br/> into a line break, giving
        // four bulleted items separated by blank lines.
        aQuery.id(R.id.html).typeface(fontRegularCondensed).text(Html.fromHtml("&#8226; Full access to your club's video content instantly <br/> <br/> &#8226; Access whenever and wherever you are (Web, iOS and Android players) <br/> <br/> &#8226; Club Posts - get insights into what is upcoming and send in your comment <br/> <br/> &#8226; Clips - create and share short clips from the videos you love and share across social media <br/>"));

        // Buttons without a matching plan are set to GONE so the layout collapses around them.
        if (channel.getPrice().getPlans().hasDayPassPlan())
        {
            // set up daypass button
            GradientDrawable daypassDrawable = (GradientDrawable) ((LinearLayout) contentView.findViewById(R.id.daypass_button)).getBackground();
            // The cast requires the day-pass background to be a GradientDrawable; the outline is 2
            // px in the brand color.
            daypassDrawable.setStroke(2, brandColor);

            // text
            aQuery.id(R.id.daypass_button_text).text(getResources().getString(R.string.subscription_daypass_button_text) + " " + OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getDaypassAmount()).toUpperCase()).textColor(getResources().getColor(R.color.text_black)).typeface(fontSemiBoldCondensed).textColor(brandColor).visibility(View.VISIBLE);
            aQuery.id(R.id.daypass_button).clicked(new OZDayPassButtonOnClickListener());
        }
        else
        {
            aQuery.id(R.id.daypass_button).visibility(View.GONE);
        }

        // set up membership button
        if (channel.getPrice().getPlans().hasRecurringPlan())
        {
            LinearLayout membershipButton = (LinearLayout) contentView.findViewById(R.id.membership_button);
            // To change the color of the drawable you need to use setColorFilter
            membershipButton.getBackground().setColorFilter(brandColor, PorterDuff.Mode.MULTIPLY);
            // text
            aQuery.id(R.id.membership_button_text).text(getResources().getString(R.string.subscription_monthly_button_text) + " " + OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount()).toUpperCase()).textColor(getResources().getColor(R.color.text_white)).typeface(fontSemiBoldCondensed).visibility(View.VISIBLE);
            aQuery.id(R.id.membership_button).clicked(new OZRecurringMembershipButtonOnClickListener());
        }
        else
        {
            aQuery.id(R.id.membership_button).visibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Example: "1A2B3C" gets a "#" prefix and parses. "zz" makes parseColor throw, and the catch
     * falls back to action_bar_color. Null or empty input uses the same fallback.
     */
    private void setBackgroundColor(String rgbColor)
    {
        int backgroundColor;

        if (rgbColor != null && !rgbColor.isEmpty())
        {
            try
            {
                String hexColor = rgbColor.startsWith("#") ? rgbColor : "#" + rgbColor;
                backgroundColor = Color.parseColor(hexColor);
                aQuery.id(R.id.full_access_header).backgroundColor(backgroundColor);
            }
            catch (Exception e)
            {
                aQuery.id(R.id.full_access_header).backgroundColor(getResources().getColor(R.color.action_bar_color));
            }
        }
        else
        {
            aQuery.id(R.id.full_access_header).backgroundColor(getResources().getColor(R.color.action_bar_color));
        }
    }

    private WebView initWebView()
    {
        // set the token to the header
        headers = new HashMap<String,String>();
        headers.put("Authorization", bearerAuth);

        // Each click reuses the one WebView from the layout, replacing its client and re-adding
        // the bridge.
        WebView web = (WebView) contentView.findViewById(R.id.webview);
        web.setVisibility(View.VISIBLE);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new OZWebClient());
        // JavaScript bridge
        web.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        return web;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same "CHANNEL" key that onCreateView reads when restoring.
        outState.putParcelable("CHANNEL", channel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }
}
