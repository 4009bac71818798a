/*
 * Shows one channel's poster, logo, call-to-action text, name and description, and when the
 * channel has a showcase video link and id, it looks up the video URL in the background and fades
 * the poster box out to reveal a muted player. onCreateView runs a fixed order: fonts, views,
 * player, showcase fetch, then channel text. The player has to exist before the fade ends and
 * before onGetShowcaseVideo prepares it. The channel comes from the constructor or is restored
 * from saved state under "CHANNEL", which onSaveInstanceState writes. onDestroy cancels the fetch
 * and releases the player.
 */
package com.oz.mobile.ui;

import android.animation.Animator;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.task.OZGetShowcaseVideoTask;
import com.oz.mobile.ui.components.OZScrollView;
import com.oz.mobile.util.OZCloudinaryUtil;

import java.util.ArrayList;

/**
 * Acts as the fetch task's callback, so the resolved video URL comes back through
 * onGetShowcaseVideo.
 */
public class OZChannelInfoFragment extends OZBaseFragment implements OZGetShowcaseVideoTask.GetShowcaseVideoCallback {

    private Channel channel;
    private View contentView;

    private Typeface fontLightCondensed;
    private Typeface fontRegular;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;
    private ViewHolder holder;
    /**
     * Muted player built in initExoPlayer and prepared in onGetShowcaseVideo. It is told to play
     * only when the fade ends, and it is released in onDestroy.
     */
    private SimpleExoPlayer exoPlayer;
    private PlayerView playerView;
    private OZGetShowcaseVideoTask getShowcaseVideoTask;
	private AQuery aqDetail, aQuerySystem;
    /**
     * Poster box that is faded out and set to GONE when a showcase video is fetched.
     */
    private RelativeLayout rlImage;

    /**
     * Leaves channel null, so onCreateView has to restore it from the saved state bundle.
     */
    public OZChannelInfoFragment() {
    }

    /**
     * Creates the fragment for the given channel.
     */
    public OZChannelInfoFragment(final Channel channel) {
        this.channel = channel;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Restores only when no channel was given, so a channel passed to the constructor takes
        // priority over the saved copy.
        if (savedInstanceState != null && channel == null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
        }

        contentView = inflater.inflate(R.layout.channel_info, container, false);
        initFonts();
        initUiElements();
        initExoPlayer();
        getShowcaseVideoAndAnimateIt();
        // Without a channel the text and image views keep whatever the layout gives them.
        if (channel != null) {
            setChannelInfo();
        }
        return contentView;
    }

    private void getShowcaseVideoAndAnimateIt(){
            // All four checks must pass: the links object exists, its showcase link is non-empty,
            // and the id is non-null and non-empty. Otherwise no fetch or fade starts and the
            // poster stays.
            if(channel != null && 
            		channel.getLinks() != null && 
            		!TextUtils.isEmpty(channel.getLinks().getShowcaseVideo()) &&
            		channel.getShowcaseVideoId() != null && !TextUtils.isEmpty(channel.getShowcaseVideoId())) {
            getShowcaseVideoTask = new OZGetShowcaseVideoTask(getActivity(), this);
            getShowcaseVideoTask.execute(channel.getLinks().getShowcaseVideo());
            
            // The fade starts right away and runs alongside the fetch, so it can finish before the
            // URL arrives.
            animateImageToExoPlayer();
        }
    }

    // make image box smooth gone
    private void animateImageToExoPlayer(){
        // Fades from the current alpha to fully transparent over 2000 ms.
        rlImage.animate()
        .alpha(0.0f)
        .setDuration(2000)
        .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Swaps the poster box for the player and sets play-when-ready. Playback then
                // starts once the source prepared in onGetShowcaseVideo is ready, whichever of the
                // two finishes first.
                rlImage.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                exoPlayer.setPlayWhenReady(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void initExoPlayer(){
        // Releases any earlier player before replacing it, for example when the view is created
        // again for the same fragment instance.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new SimpleExoPlayer.Builder( getContext()).build();
        // exoplayer never has sound ;)
        exoPlayer.setVolume(0);
        // Needs playerView, so initUiElements must run before this method.
        playerView.setPlayer(exoPlayer);
    }

    private void initUiElements() {
        final OZScrollView scrollView = (OZScrollView) contentView.findViewById(R.id.scroll_view);
        scrollView.initNavigation(getActivity());

        rlImage = (RelativeLayout)contentView.findViewById(R.id.channel_info_image_box);
        playerView = (PlayerView)contentView.findViewById(R.id.player_view_about);
        initViewHolder();
    }

    /**
     * Loads four typefaces from asset paths kept in string resources. It needs an attached
     * activity for the asset manager.
     */
    private void initFonts()
    {
        fontLightCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular));
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
    }

    private void initViewHolder()
    {
        // The tags list holds the same four views as tag1 to tag4, in that order.
        holder = new ViewHolder();
        holder.tags = new ArrayList<>();
        holder.tag1 = (TextView) contentView.findViewById(R.id.video_tag_1);
        holder.tag1.setTypeface(fontSemiBoldCondensed);
        holder.tag2 = (TextView) contentView.findViewById(R.id.video_tag_2);
        holder.tag2.setTypeface(fontSemiBoldCondensed);
        holder.tag3 = (TextView) contentView.findViewById(R.id.video_tag_3);
        holder.tag3.setTypeface(fontSemiBoldCondensed);
        holder.tag4 = (TextView) contentView.findViewById(R.id.video_tag_4);
        holder.tag4.setTypeface(fontSemiBoldCondensed);

        holder.tags.add(holder.tag1);
        holder.tags.add(holder.tag2);
        holder.tags.add(holder.tag3);
        holder.tags.add(holder.tag4);
    }

    /**
     * Set the information for the selected stream
     */
    private void setChannelInfo() {
        aQuerySystem = new AQuery(contentView);
        String posterUrl = channel.getPosterUrl();
        String logoUrl = channel.getIconUrl();
        
        // Passes transformation strings so the poster comes back 750 by 750, filled, and the logo
        // 128 wide.
        posterUrl = OZCloudinaryUtil.transform(posterUrl, "w_750,h_750,c_fill");
        logoUrl = OZCloudinaryUtil.transform(logoUrl, "w_128");

        int loadingMode = -2;
        aQuerySystem.id(R.id.channel_info_image).image(posterUrl, true, true, 0, 0, null, loadingMode);
        aQuerySystem.id(R.id.channel_info_logo).image(logoUrl);
        String callToActionTxt =  channel.getCallToActionHeadline();
        // The literal text "null" counts as no headline, the same as an empty string.
        if(callToActionTxt.equals("null") || callToActionTxt.isEmpty()) {
        	callToActionTxt = "";
        }
        aQuerySystem.id(R.id.channel_info_text).typeface(fontRegularCondensed)
                                                                    .text(callToActionTxt);
        setDetailsData();
    }

    private void setDetailsData(){
        View detailBox = contentView.findViewById(R.id.detail_box);
        aqDetail = new AQuery(detailBox);
        aqDetail.id(R.id.channel_info_title).typeface(fontSemiBoldCondensed).text(channel.getName());
        ((TextView)contentView.findViewById(R.id.video_details_text)).setMaxLines(200); // show up to 200 lines of the description
        // A description of the literal text "null" means none, and the view is cleared.
        if(!channel.getDescription().equals("null")) {
            aqDetail.id(R.id.video_details_text).typeface(fontRegularCondensed).text(channel.getDescription());
        }else {
        	// channel has no description
            aqDetail.id(R.id.video_details_text).text("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either may be null: the task when no showcase video was requested, the player when no
        // view was created.
        if (getShowcaseVideoTask != null) {
            getShowcaseVideoTask.cancel(true);
        }
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    @Override
    public void onGetShowcaseVideo(String videoUrl) {

    	// The callback can arrive after the fragment is detached. Without an activity there is no
    	// context for the data source, so it returns.
    	if (getActivity() == null) { 		
    		return; 
    	}    	
    	
        // Builds the user agent from the app name in the api module's resources, then treats the
        // URL as an HLS playlist.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getString(com.oz.api.R.string.app_name)));
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(videoUrl));
        // If the fade has already ended, play-when-ready is set and playback starts once buffered.
        // If not, the player waits for the fade's end handler.
        exoPlayer.prepare(mediaSource);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved under the same key that onCreateView reads back.
        outState.putParcelable("CHANNEL", channel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the ABOUT screen on every start, so coming back to the fragment logs it again.
        OZAnalytics.with(getContext())
                .log(new ScreenEvent(ScreenEvent.ScreenType.ABOUT));
    }

    // holds the tag views
    static class ViewHolder {
        public ArrayList<TextView> tags;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public TextView tag4;
    }
}
