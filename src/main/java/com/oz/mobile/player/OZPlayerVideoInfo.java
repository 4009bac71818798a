/*
 * Shows a video's description and extended details (genres and runtime) in a card. The description
 * can expand and collapse by animating the expanded box's height. Constructors do no setup;
 * init(Fragment) creates the view query helper, loads the typefaces and finds the views, and it
 * must run before setDetailsData or the toggles. setDetailsData fills the description only when
 * there is one, then always sets the extended section, which shows its root and divider only when
 * genres or runtime produced text.
 */
package com.oz.mobile.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.components.EllipsizingTextView;
import com.oz.mobile.util.OZUtils;

public class OZPlayerVideoInfo extends LinearLayout {
    private RelativeLayout expandedVideoDetail;
    private EllipsizingTextView videoDescription;

    // view query helper: id selects a view by id; visibility, typeface, text, image, clicked and
    // backgroundColor then set them on it
    private com.androidquery.AQuery aqDetail;

    private Typeface fontLightCondensed;
    private Typeface fontRegular;
    private Typeface fontSemiBold;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;

    /**
     * Reset at the start of every extended-details pass. setGenres and setRuntime set it when they
     * show something.
     */
    private boolean hasAnyExtendedInfo;
    private boolean hasLongExtendedInfo;

    public OZPlayerVideoInfo(Context context) {
        super(context);
        init(context);
    }

    public OZPlayerVideoInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OZPlayerVideoInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Chooses the action from the expanded box's current visibility: GONE expands and anything
     * else collapses.
     */
    private class OZToggleVideoDetailOnClickListener implements OnClickListener {
        public void onClick(View v) {
            if (expandedVideoDetail.getVisibility() == View.GONE) {
                expandVideoDetail();
            } else {
                collapseVideoDetail();
            }
        }
    }

    /**
     * Each animation frame writes the animated value into the box's layout height. For example, 0
     * to 240 grows the box from nothing to 240 pixels.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = expandedVideoDetail.getLayoutParams();
                layoutParams.height = value;
                expandedVideoDetail.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Shrinks from the current height to 0 over 200 ms. The end ellipsis is set at once, but the
     * box is hidden and the three-line limit is restored only when the animation ends.
     */
    public void collapseVideoDetail() {
        ValueAnimator animator = slideAnimator(expandedVideoDetail.getHeight(), 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                expandedVideoDetail.setVisibility(View.GONE);
                videoDescription.setMaxLines(3);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setDuration(200);
        animator.start();

        videoDescription.setEllipsize(TextUtils.TruncateAt.END);

        aqDetail.id(R.id.detail_arrow);
        aqDetail.image(getResources().getDrawable(R.drawable.more_arrow_down));
    }

    /**
     * The box is made visible before measuring so that its measured height can serve as the target
     * for the growth animation from 0.
     */
    public void expandVideoDetail() {
        expandedVideoDetail.setVisibility(View.VISIBLE);
        expandedVideoDetail.measure(expandedVideoDetail.getWidth(), expandedVideoDetail.getHeight());

        ValueAnimator animator = slideAnimator(0, expandedVideoDetail.getMeasuredHeight());
        animator.setDuration(200);
        animator.start();

        // An unlimited line count with no ellipsis shows the full description while the box is
        // expanded.
        videoDescription.setMaxLines(Integer.MAX_VALUE);
        videoDescription.setEllipsize(null);

        aqDetail.id(R.id.detail_arrow);
        aqDetail.image(getResources().getDrawable(R.drawable.more_arrow_up));
    }

    /**
     * Called by every constructor but sets nothing. All fields stay null until init(Fragment)
     * runs.
     */
    public void init(Context context) {
    }

    /**
     * Typeface file names come from string resources read through the fragment, and each typeface
     * is loaded from the app's assets.
     */
    public void init(Fragment fragment) {
        aqDetail = new com.androidquery.AQuery(this);

        fontLightCondensed = Typeface.createFromAsset(getResources().getAssets(), fragment.getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(getResources().getAssets(), fragment.getString(R.string.font_regular));
        fontSemiBold = Typeface.createFromAsset(getResources().getAssets(), fragment.getString(R.string.font_semi_bold));
        fontSemiBoldCondensed = Typeface.createFromAsset(getResources().getAssets(), fragment.getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getResources().getAssets(), fragment.getString(R.string.font_regular_condensed));

        expandedVideoDetail = (RelativeLayout) findViewById(R.id.video_detail_expanded);

        videoDescription = (EllipsizingTextView) findViewById(R.id.video_description);
        // Starts in the same three-line, end-ellipsized state that collapseVideoDetail restores.
        videoDescription.setMaxLines(3);
        videoDescription.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setDetailsData(Video video) {
        // A null or empty description leaves the description box untouched. The extended details
        // below are still updated.
        if (video.getMetadata().getDescription() != null && !video.getMetadata().getDescription().isEmpty()) {
            aqDetail.id(R.id.detail_box);
            aqDetail.visibility(View.VISIBLE);

            aqDetail.id(R.id.video_description);
            aqDetail.typeface(fontRegularCondensed);
            aqDetail.text(video.getMetadata().getDescription());
            aqDetail.id(R.id.detail_arrow_box);
            aqDetail.clicked(new OZToggleVideoDetailOnClickListener());
            aqDetail.id(R.id.card_details_box);
            aqDetail.backgroundColor(getResources().getColor(R.color.background_white));
        }

        setExtendedDetailsData(video);
    }

    /**
     * The flags are cleared first so that a previous video's genres or runtime cannot keep the
     * extended section visible.
     */
    private void setExtendedDetailsData(Video video) {
        hasAnyExtendedInfo = false;
        hasLongExtendedInfo = false;

        setGenres(video);
        setRuntime(video);

        if (hasAnyExtendedInfo) {
            aqDetail.id(R.id.card_details_extended_root_level);
            aqDetail.visibility(View.VISIBLE);
            aqDetail.id(R.id.extended_detail_divider);
            aqDetail.visibility(View.VISIBLE);
        } else {
            aqDetail.id(R.id.card_details_extended_root_level);
            aqDetail.visibility(View.GONE);
            aqDetail.id(R.id.extended_detail_divider);
            aqDetail.visibility(View.GONE);
        }

        if (hasLongExtendedInfo) {
            aqDetail.id(R.id.card_long_details_box);
            aqDetail.visibility(View.VISIBLE);
        } else {
            aqDetail.id(R.id.card_long_details_box);
            aqDetail.visibility(View.GONE);
        }
    }

    private void setGenres(Video video) {
        final String genresText = OZUtils.arrayToString(video.getGenres(), true);
        // Empty genre text hides both the label and the value and leaves hasAnyExtendedInfo
        // unchanged.
        if (genresText.isEmpty()) {
            aqDetail.id(R.id.card_details_extended_genres_label);
            aqDetail.visibility(View.GONE);
            aqDetail.id(R.id.card_details_extended_genres);
            aqDetail.visibility(View.GONE);
        } else {
            aqDetail.id(R.id.card_details_extended_genres_label);
            aqDetail.visibility(View.VISIBLE);
            aqDetail.typeface(fontSemiBoldCondensed);
            aqDetail.id(R.id.card_details_extended_genres);
            aqDetail.visibility(View.VISIBLE);
            aqDetail.typeface(fontLightCondensed);
            aqDetail.text(genresText);
            hasAnyExtendedInfo = true;
        }
    }


    private void setRuntime(Video video) {
        Double duration = video.getDuration();
        // A duration of exactly 0 hides the runtime row. The Double is unboxed for this
        // comparison, so getDuration must not return null.
        if (duration == 0) {
            aqDetail.id(R.id.card_details_extended_runtime_label);
            aqDetail.visibility(View.GONE);
            aqDetail.id(R.id.card_details_extended_runtime);
            aqDetail.visibility(View.GONE);
        } else {
            aqDetail.id(R.id.card_details_extended_runtime_label);
            aqDetail.visibility(View.VISIBLE);
            aqDetail.typeface(fontSemiBoldCondensed);
            aqDetail.id(R.id.card_details_extended_runtime);
            aqDetail.visibility(View.VISIBLE);
            aqDetail.typeface(fontLightCondensed);
            aqDetail.text(OZUtils.runtimeFormat(duration));
            hasAnyExtendedInfo = true;
        }
    }

}
