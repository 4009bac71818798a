/*
 * Static helpers for the app's Android screens, covering text and date formatting, colour maths,
 * status-bar tinting, toasts and dialogs, keyboard and touch control, Cast media descriptions,
 * error routing and sign-out. The class keeps no mutable state; its only shared values are the
 * constants TAG and TAG_PATTERN, and session work goes through app-wide singletons such as
 * OZDataSingleton2, Prefs and OZPusherManager. Several helpers build on each other. fadeShaderIn
 * and fadeShaderOut use makeShaderDarkColor and tintActionBar, which calls blendColors on each
 * animation frame. decideVideoSubtitle uses arrayToString, formatFromDate uses getDayNumberSuffix,
 * handleError ends in displayErrorLayout, and logout finishes with showCustomToast. Methods that
 * touch views, windows or toasts belong on the main thread, as Android requires.
 */
package com.oz.mobile.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.noties.markwon.Markwon;

import com.facebook.login.LoginManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.auth.FirebaseAuth;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Collection;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZError;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Price;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.OZSplashActivity;
import com.oz.eon.R;
import com.oz.mobile.ui.OZForceUpdateActivity;
import com.oz.mobile.ui.OZMaintenanceActivity;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.util.metrics.OZTracker;

import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place for all static util methods
 */
public class OZUtils {

    public static final String TAG = OZUtils.class.getSimpleName();

    /**
     * Joins the items with ", " in list order; an empty list gives "". With capitalize set, only
     * the first character of each item is upper-cased, so ["drama", "action"] becomes "Drama,
     * Action". Each item must then be non-empty, because setCharAt(0) throws on an empty string.
     */
    public static String arrayToString(ArrayList<String> objects, boolean capitalize) {

        StringBuilder output = new StringBuilder();

        for (String object : objects) {

            if (capitalize) {
                StringBuilder builder = new StringBuilder(object);
                builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));

                object = builder.toString();
            }

            // The separator goes before every item except the first, so the result has no leading
            // or trailing comma.
            if (output.length() > 0)
                output.append(", ");

            output.append(object);

        }

        return output.toString();
    }

    /**
     * Mixes each RGB channel linearly: ratio 0 gives from, ratio 1 gives to. Blending black into
     * white at 0.5 gives 255 * 0.5 = 127.5 per channel, truncated to 127. Alpha is dropped,
     * because Color.rgb always returns an opaque colour.
     */
    private static int blendColors(int from, int to, float ratio) {
        final float inverseRatio = 1f - ratio;

        final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Builds the {@link MediaInfo} for the given content type.
     */
    public static MediaInfo buildMediaInfo(String title, String subTitle, String description,
                                           int duration, String url, String mimeType, String imgUrl, String imgUrl2, int streamType) {

        // The metadata is always typed as a movie, whatever the content is. Both image URLs are
        // added in order, so imgUrl comes first in the image list.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl2)));

        JSONObject customData = null;

        // The description is sent as custom JSON instead of a metadata key, so a receiver reads it
        // from customData under "description".
        try {
            customData = new JSONObject();
            customData.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // duration goes into setStreamDuration, which the Cast SDK reads as milliseconds.
        // streamType and mimeType are passed through unchanged.
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(mimeType)
                .setMetadata(movieMetadata)
                .setStreamDuration(duration)
                .setCustomData(customData)
                .build();
    }

    /**
     * rootView must contain a ToolTipRelativeLayout with id activity_main_tooltipRelativeLayout;
     * the new ToolTipView is added to that layout and returned, so the caller can remove it later.
     * The tooltip is white, has a shadow, slides in from the top and loads its condensed font from
     * assets on each call.
     */
    public static ToolTipView buildTooltip(OZBaseLayout rootView, Resources res, String text,
                                   View anchor) {

        ToolTipRelativeLayout mRootView = rootView.findViewById(R.id.activity_main_tooltipRelativeLayout);

        final ToolTip mNoFlagsAbove = new ToolTip();

        mNoFlagsAbove.withText(text);
        mNoFlagsAbove.withColor(res.getColor(R.color.background_white));
        mNoFlagsAbove.withShadow();
        mNoFlagsAbove.withAnimationType(ToolTip.AnimationType.FROM_TOP);
        mNoFlagsAbove.withTypeface(Typeface.createFromAsset(res.getAssets(),
                res.getString(R.string.font_regular_condensed)));

        ToolTipView mBlueView = new ToolTipView(mRootView.getContext());
        mBlueView.setToolTip(mNoFlagsAbove, anchor);
        mRootView.addView(mBlueView);
        return mBlueView;

    }

    /**
     * Only a task still pending or running is cancelled, with interruption allowed. A null or
     * finished task is left alone.
     */
    public static void cancelDataTask(AsyncTask task) {
        if (task != null && (task.getStatus().equals(AsyncTask.Status.RUNNING) || task.getStatus().equals(AsyncTask.Status.PENDING))) {
            task.cancel(true);
        }
    }

    /**
     * Accepts colours with or without a leading "#", so "ff0000" and "#ff0000" both parse to red.
     * An empty string, or any text Color.parseColor rejects, gives white. The argument must not be
     * null, because isEmpty is called before the try block.
     */
    public static int colorStringToColor(String color) {

        if (color.isEmpty())
            return Color.WHITE;

        try {

            if (!color.startsWith("#"))
                color = "#" + color;

            return Color.parseColor(color);

        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * Formats in UTC with milliseconds and a literal Z; epoch 0 becomes
     * "1970-01-01T00:00:00.000Z". A new SimpleDateFormat is made on each call, so no instance of
     * that non-thread-safe class is shared.
     */
    public static String dateToISO(Date date) {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        return df.format(date);

    }

    /**
     * Decides on which channel filter to display on startup depending on filters fetched by user.
     */
    public static String decideCurrentChannel(ArrayList<String> containers, String showChannel, Activity context) {

        // Stays null when the channel_list resource is empty, when a container fails to parse, or
        // when no container id matches a channel.
        String currentChannel = null;

        ArrayList<String> filters = new ArrayList<String>(
                Arrays.asList(context.getResources().getStringArray(R.array.channel_list)));

        // Anonymous users always get the first configured channel, whatever showChannel or the
        // containers say.
        if (OZDataSingleton2.getInstance().getIsAnonymous() && filters.size() > 0)
            return filters.get(0);

        if (filters.size() == 1) {

            currentChannel = filters.get(0);

        } else if (filters.size() > 1) {

                /* If there is a valid showChannel param, we return that. */
            if (showChannel != null && filters
                    .contains(showChannel)) {
                currentChannel = showChannel;

            } else {

                // Each container is a JSON string whose "id" is collected. retainAll keeps the
                // resource order, so filters [a, b, c] with container ids [c, b] leave [b, c] and
                // pick "b".
                if (containers != null && containers.size() > 0) {

                    ArrayList<String> containerList = new ArrayList<String>();

                    for (int m = 0; m < containers.size(); m++) {
                        try {

                            JSONObject jsonObject = new JSONObject(containers.get(m));
                            containerList.add(jsonObject.getString("id"));

                        } catch (Exception e) {
                            // One unparsable container, or one without an "id", abandons the whole
                            // choice and returns null instead of skipping that entry.
                            return null;
                        }
                    }

                    filters.retainAll(containerList);

                    if (filters.size() > 0)
                        currentChannel = filters.get(0);

                } else {

                    currentChannel = filters.get(0);

                }

            }

        }

        return currentChannel;

    }

    /**
     * Renders the time since date relative to now, in minute steps and in abbreviated form; the
     * wording comes from the platform and the current locale.
     */
    public static CharSequence decideTime(Date date) {

        Long created_at = date.getTime();
        Long now = Calendar.getInstance().getTimeInMillis();
        CharSequence time = DateUtils
                .getRelativeTimeSpanString(created_at, now, DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);

        return time;
    }

    public static String decideVideoSubtitle(Video video, Context context) {

        String subtitle = "";

        // For the TV-show content type the subtitle is the collection name with a trailing space.
        // If getCollection or getName throws, the subtitle stays "".
        if (video.getContentType().equals(context.getString(R.string.filter_collection_tvshows_constant))) {

            try {

                subtitle = video.getCollection().getName() + " ";

            } catch (Exception e) {
            }

            return subtitle;

        } else {

            ArrayList<String> data = new ArrayList<>();

            // Genres are capitalised and wrapped in a leading space and parentheses, e.g. "
            // (Action, Drama)"; an empty genre list gives "". Joining a single element with an
            // empty separator returns it unchanged.
            String genresString = arrayToString(video.getGenres(), true);
            if (!genresString.isEmpty())
                genresString = " (" + genresString + ")";

            data.add(genresString);

            String separator = "";

            return TextUtils.join(separator, data);

        }

    }

    @SuppressWarnings("ConstantConditions")
    public static void disableUiInteraction(Window window) {
        // With FLAG_NOT_TOUCHABLE set, the window gets no touch events until enableUiInteraction
        // clears the flag, so every call needs a matching enable.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * view must contain loading_error_layout, loading_error_title and loading_error_text. The
     * layout is made visible, and both typefaces are loaded from assets on each call.
     */
    public static void displayErrorLayout(Context context, View view) {

        view.findViewById(R.id.loading_error_layout).setVisibility(View.VISIBLE);

        ((TextView) (view.findViewById(R.id.loading_error_title))).setTypeface(Typeface
                .createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold)));
        ((TextView) (view.findViewById(R.id.loading_error_text)))
                .setTypeface(Typeface.createFromAsset(context.getAssets(),
                        context.getString(R.string.font_regular_condensed)));
    }

    /**
     * Enables the view again once its window has focus back, as when the user returns from the
     * activity a tap on it started.
     */
    public static void enableOnReturn(final View view) {
        // The listener removes itself on the first focus gain, so the view is re-enabled only once
        // per call; focus losses are ignored.
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    view.setEnabled(true);
                    view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    public static void enableUiInteraction(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Returns one [start, end) pair per match, with start at the '#' and end exclusive, ready for
     * span calls such as makePartOfTextBold. In "Watch #news!" the pair is [6, 11].
     */
    public static ArrayList<int[]> extractHashtags(String text) {

        ArrayList<int[]> hashArray = new ArrayList<int[]>();

        Matcher matcher = TAG_PATTERN.matcher(text);
        while (matcher.find()) {

            hashArray.add(new int[]{matcher.start(), matcher.end()});

        }

        return hashArray;
    }

    /**
     * Same matching as extractHashtags, but returns the tag text without its '#', so "Watch
     * #news!" yields ["news"].
     */
    public static ArrayList<String> extractHashtagsAsList(String text) {

        ArrayList<String> hashArray = new ArrayList<>();

        Matcher matcher = TAG_PATTERN.matcher(text);
        while (matcher.find()) {

            hashArray.add(matcher.group().substring(1));

        }

        return hashArray;
    }

    /**
     * The status bar is animated from actionBarColor to its 60%-value shade while both shaders
     * fade in. The query is pointed first at content_shader, then at the header_shader found in
     * the activity, and each view is animated and made visible.
     */
    public static void fadeShaderIn(Activity activity, com.androidquery.AQuery parentView, int actionBarColor) {

        Animation fadeIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadein_short);

        tintActionBar(actionBarColor, OZUtils.makeShaderDarkColor(actionBarColor), activity.getWindow());

        parentView.id(R.id.content_shader);
        parentView.animate(fadeIn);
        parentView.visibility(View.VISIBLE);

        parentView.id(activity.findViewById(R.id.header_shader));
        parentView.animate(fadeIn);
        parentView.visibility(View.VISIBLE);

    }

    /**
     * The exact reverse of fadeShaderIn: the status bar returns from the dark shade to
     * actionBarColor, and both shaders fade out and become invisible.
     */
    public static void fadeShaderOut(Activity activity, com.androidquery.AQuery parentView, int actionBarColor) {

        Animation fadeOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadeout_short);

        tintActionBar(OZUtils.makeShaderDarkColor(actionBarColor), actionBarColor, activity.getWindow());

        parentView.id(R.id.content_shader);
        parentView.animate(fadeOut);
        parentView.visibility(View.INVISIBLE);

        parentView.id(activity.findViewById(R.id.header_shader));
        parentView.animate(fadeOut);
        parentView.visibility(View.INVISIBLE);

    }

    /**
     * The suffix is quoted in the pattern so SimpleDateFormat prints it literally. The 1st of
     * March gives "March 1st", with the month name in the default locale.
     */
    public static String formatFromDate(Date date) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(date);
        String suffix = getDayNumberSuffix(fromCal.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("MMMM d'" + suffix + "'");
        return df.format(fromCal.getTime());
    }

    /**
     * Returns "" when the price, its currency code or unitPrice is null.
     */
    public static String formatPrice(Price price, Double unitPrice) {

        String response = "";

        if (price == null)
            return response;

        if (price.getCurrency() == null)
            return response;

        if (unitPrice == null)
            return response;

        // ISK is printed as the whole-number part plus the price's symbol, truncating any
        // fraction, e.g. 1990.7 becomes "1990 " followed by the symbol.
        if (price.getCurrency().equals("ISK"))
            return unitPrice.intValue() + " " + price.getSymbol();

        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        // The number layout follows the default locale, while the currency comes from the price.
        Currency currency = Currency.getInstance(price.getCurrency());

        NumberFormat dollarFormat = NumberFormat.getCurrencyInstance();
        dollarFormat.setCurrency(currency);

        return dollarFormat.format(unitPrice);

    }

    public static String getAppVersion(Context context) {
        try {

            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // "-.--" is shown when the package cannot be found.
            return "-.--";
        }
    }

    /**
     * 11, 12 and 13 take "th" before the last-digit rule is applied, so 11 gives "11th" while 21,
     * 22 and 23 give "st", "nd" and "rd".
     */
    private static String getDayNumberSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Any failure while reaching the window service or display gives (0, 0) instead of an
     * exception.
     */
    public static Point getDisplaySize(Context context) {

        Point size;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            size = new Point();

            display.getSize(size);

        } catch (Exception e) {
            return new Point(0, 0);
        }

        return size;

    }

    /**
     * Splits seconds into hours, minutes and seconds, and drops leading zero units. 3725 gives "1h
     * 2m 5s", 125 gives "2m 5s", 3600 gives "1h 0m 0s". Values below 1 give "".
     */
    public static String getDuration(long durationSeconds) {

        if (durationSeconds < 1)
            return "";

        long hours = TimeUnit.SECONDS.toHours(durationSeconds);
        long remainSeconds = durationSeconds - TimeUnit.HOURS.toSeconds(hours);

        long minutes = TimeUnit.SECONDS.toMinutes(remainSeconds);
        remainSeconds = remainSeconds - TimeUnit.MINUTES.toSeconds(minutes);

        long seconds = TimeUnit.SECONDS.toSeconds(remainSeconds);

        StringBuilder lengthString = new StringBuilder(64);

        if (hours > 0) {
            lengthString.append(hours);
            lengthString.append("h");
            lengthString.append(" ");
            lengthString.append(minutes);
            lengthString.append("m");
            lengthString.append(" ");
            lengthString.append(seconds);
            lengthString.append("s");
        } else if (minutes > 0) {
            lengthString.append(minutes);
            lengthString.append("m");
            lengthString.append(" ");
            lengthString.append(seconds);
            lengthString.append("s");
        } else {
            lengthString.append(seconds);
            lengthString.append("s");
        }

        return (lengthString.toString());

    }

    /**
     * Uses the locale's medium date format. A null context, or a time of 0 or below, gives "".
     */
    public static String getLocalDate(Context context, long milliseconds) {

        if (context == null)
            return "";

        if (milliseconds < 1)
            return "";

        return android.text.format.DateFormat.getMediumDateFormat(context).format(milliseconds);

    }

    /**
     * Sum in pixels of the theme's actionBarSize and the sliding tab bar dimension, truncated to
     * int. The TypedArray is recycled after its value is read.
     */
    public static int getNavigationHeaderHeight(Context context) {

        int[] attrs = {R.attr.actionBarSize};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        float tab_bar_height = context.getResources().getDimension(R.dimen.sliding_tab_bar_height);

        int height = (int) (tab_bar_height + ta.getDimension(0, 0));
        ta.recycle();

        return height;
    }

    /**
     * Reads the framework dimen "navigation_bar_height" by name, and returns 0 when the platform
     * has no such resource.
     */
    public static int getNavigationbarHeight(Activity activity) {

        int result = 0;
        int resourceId = activity.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    /**
     * Masks the configuration's screenLayout down to its size bits and maps each known size class
     * to a name; any other value gives "undefined".
     */
    public static String getSizeName(Context context) {
        int screenLayout =
                context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * Reads the framework dimen "status_bar_height" by name, and returns 0 when it is missing.
     */
    public static int getStatusBarHeight(Context context) {

        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    /**
     * Looks up a string resource of this app by name; Resources.getIdentifier returns 0 when there
     * is none.
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources()
                .getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The two special codes open a full-screen activity and return before tracking, so they never
     * show the error layout. A null error code (no answer, as when offline) is tracked as "null".
     */
    public static void handleError(View view, OZError error, Context context, String screen) {

        String errorCode = error.getErrorCode();

        // Switching on String.valueOf avoids the NullPointerException a switch throws on a null
        // String, since a null code becomes "null".
        switch (String.valueOf(errorCode)) {

            case "ClientOutOfDate":

                Intent intent = new Intent(context, OZForceUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return;
            case "MaintenanceMode":

                Intent intent2 = new Intent(context, OZMaintenanceActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);

                return;
        }

        // The tracked label is status code, colon, error code, e.g. a 500 with no code is logged
        // as "500: null".
        OZTracker.trackLoadingError(screen, error.getStatusCode() + ": " + errorCode);

        displayErrorLayout(context, view);

    }

    /**
     * A null activity, or one with no focused view, is ignored. The keyboard is hidden using the
     * window token of the focused view.
     */
    public static void hideKeyboard(Activity activity) {

        if (activity == null)
            return;

        View inputField = activity.getCurrentFocus();
        if (inputField != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    /**
     * Compares x and y, in the parent's coordinates, with the view's bounds shifted by its
     * translation, which is rounded by adding 0.5 and truncating. All edges count as inside: left
     * 10, right 110 and translationX 20.4 accept x from 30 to 130.
     */
    public static boolean hitTest(View view, int x, int y) {

        int tx = (int) (view.getTranslationX() + 0.5f);
        int ty = (int) (view.getTranslationY() + 0.5f);
        int left = view.getLeft() + tx;
        int right = view.getRight() + tx;
        int top = view.getTop() + ty;
        int bottom = view.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

    public static void initialize() {

    }

    /**
     * today is computed from the current time in the default time zone with the ISO calendar, and
     * compared by LocalDate equality.
     */
    public static boolean isToday(LocalDate date) {

        return date.equals(new LocalDate(System.currentTimeMillis(), ISOChronology.getInstance()));

    }

    /**
     * Same comparison as isToday, shifted one day forward.
     */
    public static boolean isTomorrow(LocalDate date) {

        LocalDate tomorrow = new LocalDate(System.currentTimeMillis(), ISOChronology.getInstance()).plusDays(1);

        return date.equals(new LocalDate(tomorrow));

    }

    /**
     * null gives false; anything else must fully match the platform's email pattern.
     */
    public static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Same comparison as isToday, shifted one day back.
     */
    public static boolean isYesterday(LocalDate date) {

        LocalDate yesterday = new LocalDate(System.currentTimeMillis(), ISOChronology.getInstance()).minusDays(1);

        return date.equals(new LocalDate(yesterday));

    }

    /**
     * Just like it says on the tin. Takes the user back to {@link OZSplashActivity}
     */
    public static void logout(Activity activity) {

        // The access token is cleared first. The user and the anonymous flag are read before
        // clearData runs, so a signed-in user can leave their private channel before the
        // connection is closed.
        Prefs.get().setAccessToken(null);

        User user = OZDataSingleton2.getInstance().getUser();

        if (!OZDataSingleton2.getInstance().getIsAnonymous() && user != null)
            OZPusherManager.INSTANCE.unsubscribeFromPrivateChannel(user.getId());

        OZPusherManager.INSTANCE.disconnect();

        // endCurrentSession(true) also stops playback on the Cast receiver, not only the local
        // session.
        SessionManager sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.endCurrentSession(true);

        OZDataSingleton2.getInstance().clearData();
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();

        // The sync manager is created before CookieManager is used. removeAllCookies runs
        // asynchronously, with no completion callback.
        CookieSyncManager.createInstance(activity);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);

        // The confirmation toast is shown before the splash screen starts with CLEAR_TOP, and the
        // current activity is finished.
        Intent splashActivity = new Intent(activity, OZSplashActivity.class);
        splashActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showCustomToast(activity, activity.getString(R.string.logout_success), null, Gravity.BOTTOM,
                Toast.LENGTH_SHORT);
        activity.startActivity(splashActivity);
        activity.finish();

    }

    /**
     * Keeps hue and saturation and scales brightness to 80%, e.g. a value of 1.0 becomes 0.8.
     * HSVToColor returns an opaque colour, so any alpha is lost.
     */
    public static int makeDarkColor(int value) {
        float[] hsv = new float[3];
        Color.colorToHSV(value, hsv);
        hsv[2] *= 0.8f; // value component
        value = Color.HSVToColor(hsv);

        return value;
    }

    /**
     * start and end are character offsets with end exclusive, as produced by extractHashtags;
     * out-of-range offsets make setSpan throw.
     */
    public static SpannableStringBuilder makePartOfTextBold(String text, int start, int end) {

        SpannableStringBuilder str = new SpannableStringBuilder(text);

        str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;

    }

    /**
     * Like makeDarkColor but scales brightness to 60%, giving the darker shade used while the
     * shaders are shown.
     */
    public static int makeShaderDarkColor(int value) {
        float[] hsv = new float[3];
        Color.colorToHSV(value, hsv);
        hsv[2] *= 0.6f; // value component
        value = Color.HSVToColor(hsv);

        return value;

    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters because each byte is padded to two digits (0x0a becomes "0a"). Returns "" if
     * MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Picks a message by remaining time: under 1 hour, under 2 hours, whole hours under 24, or
     * days under 4. 4 days or more gives "". 10800000 ms (3 h) gives the hours text with 3. The
     * division is on longs, so floor does not change the value.
     */
    public static String prettyExpiry(Context c, long expiresInMS) {

        StringBuilder message = new StringBuilder();

        if (expiresInMS < 3600000) {

            message.append(c.getString(com.oz.eon.R.string.active_last_chance));

        } else if (expiresInMS < 7200000) {

            message.append(c.getString(com.oz.eon.R.string.active_one_hour));

        } else if (expiresInMS < 86400000) {

            message.append(c.getString(com.oz.eon.R.string.active_hours,
                    (int) (Math.floor(expiresInMS / 3600000))));

        } else if (expiresInMS < 345600000) {

            // 86400000 to 172799999 ms counts as one day and uses the singular string; two or
            // three days use the plural one.
            int days = (int) Math.floor(expiresInMS / 86400000);
            if (days == 1)
                message.append(c.getString(com.oz.eon.R.string.active_one_day));
            else
                message.append(c.getString(com.oz.eon.R.string.active_days, days));

        }

        return message.toString();

    }

    /**
     * Scales by display density, so 16 dp at density 2.0 gives 32 px.
     */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Keeps, in their original order, only the cards whose type appears in SUPPORTED_CARD_TYPES.
     * Every element must be a FeedObject, otherwise the cast throws ClassCastException.
     */
    public static ArrayList<FeedObject> removeUnknownCardTypes(ArrayList<? extends OZObject2> cards) {

        ArrayList<FeedObject> supportedCards = new ArrayList<FeedObject>();
        for (int i = 0; i < cards.size(); i++) {

            FeedObject card = (FeedObject) cards.get(i);
            if (Arrays.asList(OZConstants.SUPPORTED_CARD_TYPES).contains(card.getType()))
                supportedCards.add(card);

        }

        return supportedCards;

    }

    /**
     * Truncates fractional seconds before formatting, so 90.9 becomes "01:30". runtime must not be
     * null.
     */
    public static String runtimeFormat(Double runtime) {

        return runtimeFormat(runtime.intValue());
    }

    public static void scaleView(View v, float startScale, float endScale, int duration) {
        // Both axes scale around the view's centre.
        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(duration);
        v.startAnimation(anim);
    }

    /**
     * A color of 0 means the theme's colorPrimary, so fully transparent black cannot be requested
     * this way. The status bar gets the 80%-value shade of the chosen colour.
     */
    public static void setActionBarColor(int color, Activity activity) {

        if (color == 0) {
            TypedArray typearray = activity
                    .obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            color = typearray.getColor(0, 0);
            typearray.recycle();
        }

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        activity.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        activity.getWindow().setStatusBarColor(OZUtils.makeDarkColor(color));

    }

    /**
     * Sets the list's height to the sum of its rows plus dividers between them, so the list can
     * sit inside a scrolling parent at full length. Three 48 px rows with 1 px dividers give 48 *
     * 3 + 1 * 2 = 146.
     */
    public static void setDynamicHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null)
            return;

        // Rows are measured with at most the list's current width, which is 0 before the list has
        // been laid out.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int leftOver = listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        params.height = totalHeight + leftOver;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * A null markdownText leaves the view unchanged. A failure while rendering falls back to
     * rawText, set without formatting.
     */
    public static void setMarkdownText(Context context, TextView textView, String markdownText,
                                       String rawText) {

        if (markdownText == null)
            return;

        try {
            Markwon.create(context).setMarkdown(textView, markdownText);
        } catch (Exception e) {
            textView.setText(rawText);
        }
    }

    public static void setNavigationBarColor(Activity activty, int color) {

        activty.getWindow().setNavigationBarColor(color);

    }

    public static void setStatusBarColor(Window window, int color) {

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(color);

    }

    /**
     * title is an optional second line, hidden with GONE when it is null. position is a Gravity
     * value such as Gravity.BOTTOM; FILL_HORIZONTAL is added so the toast spans the screen width.
     */
    public static void showCustomToast(Activity activity, String message, String title, int position, int duration) {

        Context context = activity.getApplicationContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView text = layout.findViewById(R.id.toast_title);
        text.setText(message);
        text.setTypeface(
                Typeface.createFromAsset(activity.getResources().getAssets(),
                        activity.getString(R.string.font_semi_bold_condensed)));

        TextView subText = layout.findViewById(R.id.toast_text);

        if (title != null) {
            subText.setText(title);
            subText.setTypeface(
                    Typeface.createFromAsset(activity.getResources().getAssets(),
                            activity.getString(R.string.font_regular_condensed)));
        } else {
            subText.setVisibility(View.GONE);
        }

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(position | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(duration);
        toast.show();

    }

    /**
     * Unlike showCustomToast, the subtitle is always shown and the toast is always long and at the
     * bottom; icon is shown beside the text.
     */
    public static void showCustomToastWithIcon(Activity activity, String message, String title,
                                               Drawable icon) {

        Context context = activity.getApplicationContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_with_icon, null);

        TextView text = layout.findViewById(R.id.toast_title);
        text.setText(message);
        text.setTypeface(
                Typeface.createFromAsset(activity.getResources().getAssets(),
                        activity.getString(R.string.font_semi_bold_condensed)));

        TextView subText = layout.findViewById(R.id.toast_text);
        subText.setText(title);
        subText.setTypeface(
                Typeface.createFromAsset(activity.getResources().getAssets(),
                        activity.getString(R.string.font_regular_condensed)));

        ImageView iconView = layout.findViewById(R.id.toast_icon);
        iconView.setImageDrawable(icon);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Shows the keyboard for the focused view as an implicit request; nothing happens if no view
     * has focus.
     */
    public static void showKeyboard(Activity activity) {

        View inputField = activity.getCurrentFocus();
        if (inputField != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * message is a string resource id. A null context shows nothing, and the OK button only
     * dismisses the dialog.
     */
    public static void showOopsDialog(Context context, int message) {

        if (context != null) {

            new AlertDialog.Builder(context)
                    .setTitle(R.string.oops)
                    .setMessage(context.getString(message))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(R.drawable.ic_action_alerts_and_states_warning)
                    .create()
                    .show();
        }
    }

    /**
     * Animates the window's status bar, despite the method's name, from color to to over 100 ms.
     * Each frame blends the two by the animated fraction.
     */
    private static void tintActionBar(final int color, final int to, final Window window) {

        final ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 1);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float mDimAmount = animator.getAnimatedFraction();

                int finalColor = blendColors(color, to, mDimAmount);

                window.setStatusBarColor(finalColor);
            }
        });

        colorAnimation.setDuration(100).start();

    }

    /**
     * Walks back from the end to the last non-whitespace character. "abc  " gives "abc", an
     * all-whitespace input gives an empty sequence, and null gives "".
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if (source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    /**
     * Uses reflection to replace AudioManager's private mContext with the application context. If
     * the field is missing or cannot be set, the exceptions are swallowed and nothing changes.
     */
    public static void updateAudioManagerContext(Activity activty, AudioManager audioManager) {

        try {

            Field privateStringField = audioManager.getClass()
                    .getDeclaredField("mContext");

            privateStringField.setAccessible(true);
            privateStringField.set(audioManager, activty.getApplicationContext());

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

    }

    /**
     * Matches '#' followed by word characters and at least one more character from letters,
     * digits, '&', '%' or '?'. A tag therefore needs at least two characters after '#': "#ab"
     * matches but "#a" does not. The leading lookahead is always met, since the next character is
     * '#'.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(?!\\w+)#(\\w+)([A-Za-z0-9&%?]+)");

    /**
     * Formats seconds as zero-padded mm:ss, with hh: added only from one hour up: 3725 gives
     * "01:02:05" and 125 gives "02:05".
     */
    public static String runtimeFormat(int duration) {

        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;

        String hoursString = (hours < 10 ? "0" : "") + hours;
        String minutesString = (minutes < 10 ? "0" : "") + minutes;
        String secondsString = (seconds < 10 ? "0" : "") + seconds;

        // Hours are only shown when there is at least one
        return (hours > 0 ? hoursString + ":" : "") + minutesString + ":" + secondsString;
    }

    public static String decideCollectionSubtitle(Collection collection, Context context) {

        return "Collection";
    }

    private String decideEmptyText(String source) {

        String text = "";
        return text;
    }

    private String decideEmptyTitle(String source) {

        String title = "";
        return title;
    }

    /**
     * Maps ratings 12, 16 and 18 to their drawables. Any other value gives -1, which is not a
     * resource id, so callers must check it before use.
     */
    public static int getParentalRatingImage(int raiting) {

        if (raiting == 12) {

            return R.drawable.smais_12;

        } else if (raiting == 16) {

            return R.drawable.smais_16;

        } else if (raiting == 18) {

            return R.drawable.smais_18;

        }

        return -1;
    }

}
