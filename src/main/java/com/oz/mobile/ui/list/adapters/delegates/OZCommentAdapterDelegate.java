/*
 * Binds comment items in a delegated RecyclerView feed. isForViewType claims positions holding a
 * Comment, and onCreateViewHolder inflates the comment card. onBindViewHolder fills the card with
 * the message, the author's name, a round avatar and a relative time. Hashtags in the message are
 * located by extractHashtags and turned into clickable spans. The bound position is stored as a
 * tag on the card and the avatar, and the avatar's click listener reads it back to look up the
 * comment and open its author's profile.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.bumptech.glide.Glide;
import com.oz.api.data.Comment;
import com.oz.api.data.OZObject2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OZCommentAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {

    /**
     * Matches a '#' followed by at least two characters, because \w+ backtracks to leave the
     * second group at least one; for example "#ab" matches with groups "a" and "b", while "#a"
     * alone does not match.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(?!\\w+)#(\\w+)([A-Za-z0-9&%?]+)");

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Used for the hashtag spans, the Glide requests and the typefaces loaded by each view holder.
     */
    private Context context;
    private AQuery aQuery;
    private OZDelegationAdapter listAdapter;

    public OZCommentAdapterDelegate(int type, Context context, OZRecyclerView recyclerView, Fragment fragment,
                                    OZDelegationAdapter listAdapter) {
        super(type, context, recyclerView, fragment, listAdapter);
        this.context = context;
        aQuery = new AQuery(context);
        this.listAdapter = listAdapter;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> items, int position, RecyclerView.ViewHolder holder) {

        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            // The comment is read through getItem rather than from the items argument passed in.
            Comment comment = getComment(getItem(position));
            // Holders are reused for other positions, so the tags are rewritten on every bind; the
            // avatar's tag is what OZProfileOnClickListener uses to find the comment.
            viewHolder.commentBox.setTag(position);
            viewHolder.commentUserImage.setTag(position);
            String fullCommentText = comment.getMessage();
            ArrayList<int[]> hashtags = extractHashtags(fullCommentText);
            SpannableString wordtoSpan = new SpannableString(fullCommentText);
            // Make every hashtag in the message clickable
            for (int j = 0; j < hashtags.size(); j++) {
                int[] hashtag = hashtags.get(j);
                int first = hashtag[0];
                int last = hashtag[1];
                // Each span covers [first, last) with no flags, and the '#' is included in it.
                wordtoSpan.setSpan(new OZClickableSpan(context, null), first, last, 0);
            }
            viewHolder.commentText.setText(wordtoSpan);
            // Without LinkMovementMethod the clickable spans would not receive taps.
            viewHolder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            User user = comment.getUser();
            String userName = "";
            if (user != null) {
                userName = user.getFirstName() + " " + user.getLastName();
                // An empty URL or the literal text "null" falls back to the placeholder avatar, as
                // does a comment with no user.
                if (!user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null") && !user.getAvatarUrl().isEmpty()) {

                    String imageURL = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_120");

                    Glide.with(context).load(imageURL)
                            .transform(new CircleTransform())
                            .into(viewHolder.commentUserImage);
                } else {
                    Glide.with(context).load(R.drawable.user_missing)
                            .transform(new CircleTransform())
                            .into(viewHolder.commentUserImage);
                }
            } else {
                Glide.with(context).load(R.drawable.user_missing)
                        .transform(new CircleTransform())
                        .into(viewHolder.commentUserImage);
            }
            // A comment without a creation time is shown as just posted instead of with a relative
            // time.
            if (comment.getCreatedAt() != null) {
                aQuery.id(viewHolder.commentTime).tag(position).text(OZUtils.decideTime(comment.getCreatedAt()));
            } else {
                aQuery.id(viewHolder.commentTime).tag(position).text(R.string.just_now);
            }
            viewHolder.commentUserName.setText(userName);
        }
    }

    /**
     * Returns the start and exclusive end of each TAG_PATTERN match, in order of appearance; for
     * "hi #ab" that is the single pair [3, 6], and text with no match gives an empty list.
     */
    public static ArrayList<int[]> extractHashtags(String text) {
        ArrayList<int[]> hashtags = new ArrayList<int[]>();
        Matcher matcher = TAG_PATTERN.matcher(text);
        while (matcher.find()) {
            int[] hashtag = new int[2];
            hashtag[0] = matcher.start();
            hashtag[1] = matcher.end();
            hashtags.add(hashtag);
        }
        return hashtags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // This replaces the context-based AQuery from the constructor with one built on the parent
        // view, and binding uses whichever was created last.
        aQuery = new AQuery(parent);
        // Inflating with attachToRoot false lets the RecyclerView add the view itself while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.comment_card, parent, false);
        return new CommentViewHolder(itemView);
    }

    /**
     * Returns null for anything that is not a Comment instead of failing on a cast.
     */
    public Comment getComment(Object object) {
        if (object instanceof Comment) {
            return (Comment) object;
        }

        return null;
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> items, int position) {
        // This delegate handles exactly the positions whose item is a Comment instance.
        return items.get(position) instanceof Comment;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public View commentBox;
        public ImageView commentUserImage;
        public TextView commentText;
        public TextView commentUserName;
        public TextView commentTime;

        public CommentViewHolder(View view) {
            super(view);

            // Both typefaces are loaded from assets each time a holder is created, using the
            // enclosing delegate's context.
            Typeface fontRegularCondensed = Typeface.createFromAsset(context.getAssets(),
                    context.getString(R.string.font_regular_condensed));
            Typeface fontRegular = Typeface.createFromAsset(context.getAssets(),
                    context.getString(R.string.font_regular));

            commentBox = view.findViewById(R.id.moment_comment_box);
            commentUserImage = (ImageView) view.findViewById(R.id.moment_comment_user_image);
            // One listener per holder is enough because it reads the position from the view's tag
            // at click time.
            commentUserImage.setOnClickListener(new OZProfileOnClickListener());
            commentText = (TextView) view.findViewById(R.id.moment_comment_text);
            commentText.setTypeface(fontRegularCondensed);
            commentUserName = (TextView) view.findViewById(R.id.moment_comment_user_name);
            commentUserName.setTypeface(fontRegular);
            commentTime = (TextView) view.findViewById(R.id.moment_comment_time);
            commentTime.setTypeface(fontRegular);
        }


    }

    private class OZProfileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the position written during the last bind, so a click resolves to
            // whatever item the adapter holds at that position now.
            Object object = listAdapter.getItem((Integer) view.getTag());
            Comment comment = getComment(object);
            openProfilePage(comment.getUser());
        }
    }

}
