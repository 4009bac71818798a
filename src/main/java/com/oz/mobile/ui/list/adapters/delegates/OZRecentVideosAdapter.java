/*
 * Shows feed entries of type "new-video" as video deck cards. isForViewType claims only
 * FeedObjects with that type. bindData takes the video from the feed object or its first child and
 * fills in the poster, title, subtitle, duration, date, play or lock icon and resume progress.
 * Only the card at data index 1 also shows the header row and separator; tapping that header opens
 * OZRecentVideosActivity for the singleton's channel. Tapping the deck resolves the video again
 * the same way and starts playback. The delegate loads its typefaces once and every holder shares
 * them.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.OZRecentVideosActivity;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZRecentVideosAdapter extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZRecentVideosAdapter.class.getSimpleName();
    /**
     * Compared with the data index passed to bindData, so only the item at index 1 of the list
     * shows the header.
     */
    private static final int STARTING_ADAPTER_POSITION = 1;

    private Context context;
    private boolean openedFromClub;
    private OZDelegationAdapter listAdapter;
    private final Typeface fontLightCondensed;
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;

    public OZRecentVideosAdapter(int viewType,
                                 Context context,
                                 OZRecyclerView recyclerView,
                                 Fragment fragment,
                                 OZDelegationAdapter adapter,
                                 boolean openedFromClub) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.context = context;
        listAdapter = adapter;
        this.openedFromClub = openedFromClub;
        // Created once per delegate instead of per holder. The inner RecentVideosViewHolder reads
        // these fields directly.
        fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
    }

    @Override
    public boolean isForViewType(final ArrayList<? extends OZObject2> ozObjects, int position) {
        if(ozObjects.get(position) instanceof FeedObject){
            return isNewVideoType((FeedObject)ozObjects.get(position));
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recent_videos_item, viewGroup, false);
        return new RecentVideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> dataItems, int dataToBindIndex, RecyclerView.ViewHolder viewHolder) {
        // Non-feed items are skipped without binding; isForViewType never claims them in any case.
        if(dataItems.get(dataToBindIndex) instanceof FeedObject) {
            FeedObject feedObject = (FeedObject) dataItems.get(dataToBindIndex);
            RecentVideosViewHolder vh = (RecentVideosViewHolder) viewHolder;
            vh.bindData(feedObject, dataToBindIndex);
        }
    }

    private boolean isNewVideoType(final FeedObject feedObject) {
        // The literal is the receiver, so a null type yields false instead of throwing.
        return "new-video".equals(feedObject.getType());
    }

    public class RecentVideosViewHolder extends RecyclerView.ViewHolder {

        View separator;
        RelativeLayout headersRoot;
        TextView headerText;
        TextView headerShowAll;

        // Deck
        RelativeLayout deckRoot;
        ImageView previewImage;
        ImageView playIcon;
        ProgressBar progressBar;

        TextView title;
        TextView subtitle;
        TextView date;
        TextView duration;

        public RecentVideosViewHolder(View itemView) {
            super(itemView);
            headersRoot = (RelativeLayout) itemView.findViewById(R.id.recent_videos_header);
            headersRoot.setOnClickListener(new OZHeaderClickListener());
            // The header and separator start hidden; bindData decides per position whether to show
            // them.
            headersRoot.setVisibility(View.GONE);
            headerText = (TextView) itemView.findViewById(R.id.recent_videos_header_text);
            headerText.setTypeface(fontRegular);
            headerShowAll = (TextView) itemView.findViewById(R.id.recent_videos_header_show_all);
            headerShowAll.setTypeface(fontRegular);
            separator = itemView.findViewById(R.id.recent_videos_separator);
            separator.setVisibility(View.GONE);

            deckRoot = (RelativeLayout) itemView.findViewById(R.id.deck_root);
            deckRoot.setBackgroundColor(context.getResources().getColor(R.color.white));
            deckRoot.setOnClickListener(new OZRecentVideosClickListener());
            previewImage = (ImageView) itemView.findViewById(R.id.deck_image);
            playIcon = (ImageView) itemView.findViewById(R.id.deck_play_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            title = (TextView) itemView.findViewById(R.id.deck_title);
            title.setTypeface(fontSemiBoldCondensed);
            subtitle = (TextView) itemView.findViewById(R.id.deck_subtitle);
            subtitle.setTypeface(fontRegular);

            date = (TextView) itemView.findViewById(R.id.deck_date);
            date.setTypeface(fontRegular);
            duration = (TextView) itemView.findViewById(R.id.deck_duration);
            duration.setTypeface(fontRegular);
        }

        public void bindData(FeedObject feedObject, int position) {
            // Index 1 shows the header and separator; indices 0 or 2 hide them. Both branches set
            // visibility because holders are recycled between positions.
            if(position == STARTING_ADAPTER_POSITION){
                headersRoot.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            } else {
                headersRoot.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
            // This return comes after the header visibility is set, so a null item still gets the
            // correct header state.
            if (feedObject == null) {
                return;
            }
            Video video;

            if(feedObject.getVideo() == null) {
                // A stacked card carries no video of its own. Its first item must be a FeedObject
                // that has one, because getVideo is dereferenced below without a check.
                feedObject = (FeedObject) feedObject.getItems().get(0);
            }

            video = feedObject.getVideo();

            Channel ch;
            // The video's own channel is preferred and the singleton's current channel is the
            // fallback. The channel is only consulted for its poster when the video has none.
            if (video.getChannel() != null)
                ch = video.getChannel();
            else
                ch = OZDataSingleton2.getInstance().getChannel();
            //Deck images

            if (video.getPosterUrl() != null && !video.getPosterUrl().isEmpty()) {
                // The video poster goes through the Cloudinary options "w_600,q_90,f_auto", while
                // the channel poster fallback is loaded as-is.
                String imageUrl = video.getPosterUrl();
                String imageFinalUrl = OZCloudinaryUtil.transform(imageUrl, "w_600,q_90,f_auto");
                Glide.with(context).load(imageFinalUrl).into(previewImage);
            } else if (ch.getPosterUrl() != null && !ch.getPosterUrl().isEmpty()) {
                // Fallback to channel poster if Video poster is not set!
                String imageFinalUrl = ch.getPosterUrl();
                Glide.with(context).load(imageFinalUrl).into(previewImage);
            }
            title.setText(video.getTitle());

            subtitle.setText(OZUtils.decideVideoSubtitle(video, context));
            duration.setText(OZUtils.getDuration((long) video.getDuration()));
            date.setText(OZUtils.getLocalDate(context, video.getCreatedAt().getTime()));

            // There are three outcomes: a non-playable video blocked with reason "GEO_BLOCKED"
            // shows a lock, an empty stream URL or any other non-playable state hides the icon,
            // and everything else shows the play icon.
            if(!video.getUserInfo().isPlayable() && video.getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
                playIcon.setImageResource(R.drawable.lock);
                playIcon.setVisibility(View.VISIBLE);
            } else if(video.getLinks().getStreamUrl().equals("") || !video.getUserInfo().isPlayable())
                playIcon.setVisibility(View.GONE);
            else {
                playIcon.setImageResource(R.drawable.play);
                playIcon.setVisibility(View.VISIBLE);
            }
            if (video.getUserInfo().getPosition() > 0 && (progressBar != null)) {
                // Progress is position over duration as a percentage, truncated to an int. For
                // example, position 30 with duration 120 gives 25.0 and a progress of 25. A
                // position of 0 makes the bar INVISIBLE, so it still takes up its layout space.
                double playbackPercentage = 100 * (((double) video.getUserInfo().getPosition()) / video.getDuration());
                progressBar.setProgress((int) playbackPercentage);
                progressBar.setVisibility(View.VISIBLE);
            }
            else
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private class OZHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the singleton's channel rather than any video's channel. FLAG_ACTIVITY_NEW_TASK
            // lets startActivity work when the context is not an Activity.
            Intent i = new Intent(context, OZRecentVideosActivity.class);
            i.putExtra("CHANNEL", (Parcelable) OZDataSingleton2.getInstance().getChannel());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private class OZRecentVideosClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The item is fetched again by position at click time, and the same first-child
            // fallback as in bindData finds the video to play.
            int position = getRealRecyclerViewItemPosition(v);

            FeedObject feedObject = (FeedObject)listAdapter.getItem(position);

            // A stacked card carries its video in the first child item
            Video video = feedObject.getVideo();
            if(video == null) {
                video = ((FeedObject) feedObject.getItems().get(0)).getVideo();
            }

            startPlayback(video);
        }
    }
}
