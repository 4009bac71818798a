package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One card of a feed: its type ("new-post", "new-moment", "new-video", "new-live", "new-premiere",
 * "new-collection", "now-playing-linear"), a header title and time, and the model it shows. A card
 * with more than one item is a group: it shows its first item, and the rest are its child items,
 * shown headless below it once the group is expanded.
 */
public class FeedObject extends OZObject2 implements Parcelable {

    private static final String TAG = FeedObject.class.getSimpleName();

    private String type;
    private Title title;
    private Date time;
    private Title moreButtonTitle;
    private ArrayList<OZObject2> items = new ArrayList<>();
    private boolean isChild;
    private boolean isExpanded;

    private Moment moment;
    private Post post;
    private Video video;
    private Collection collection;
    private Slot slot;

    public static final Creator<FeedObject> CREATOR = new Creator<FeedObject>() {
        @Override
        public FeedObject createFromParcel(Parcel in) {
            return new FeedObject(in);
        }

        @Override
        public FeedObject[] newArray(int size) {
            return new FeedObject[size];
        }
    };

    public FeedObject() {
    }

    /**
     * The items after the first one.
     */
    public List<OZObject2> getChildItems() {
        return items.size() > 1 ? new ArrayList<>(items.subList(1, items.size())) : new ArrayList<OZObject2>();
    }

    public Collection getCollection() {
        return collection;
    }

    public ArrayList<OZObject2> getItems() {
        return items;
    }

    public Title getMoreButtonTitle() {
        return moreButtonTitle;
    }

    public Moment getMoment() {
        return moment;
    }

    public Post getPost() {
        return post;
    }

    public Slot getSlot() {
        return slot;
    }

    public Date getTime() {
        return time;
    }

    public Title getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isGroup() {
        return items.size() > 1;
    }

    /**
     * Reads a feed card: "type", "title" and "moreButtonTitle" ({"plain", "markdown"}), "time", the
     * model under "moment", "post", "video", "collection" or "slot", and "items", an array of cards
     * of the same form. Every item but the first is marked as a child.
     */
    public FeedObject parse(JSONObject json, boolean hasData) {
        try {
            if (hasData) {
                json = json.getJSONObject("data");
            }
            type = OZUtil.jsonNullableOptString(json, "type");
            title = new Title().parse(json.optJSONObject("title"));
            moreButtonTitle = new Title().parse(json.optJSONObject("moreButtonTitle"));
            time = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "time"));
            parsePayload(json);

            ArrayList<OZObject2> parsedItems = new ArrayList<>();
            JSONArray jsonItems = json.optJSONArray("items");
            if (jsonItems != null) {
                for (int i = 0; i < jsonItems.length(); i++) {
                    FeedObject item = new FeedObject().parse(jsonItems.getJSONObject(i), false);
                    item.isChild = i > 0;
                    parsedItems.add(item);
                }
            }
            items = parsedItems;
        } catch (Exception e) {
        }
        return this;
    }

    private void parsePayload(JSONObject json) {
        if (json.optJSONObject("moment") != null) {
            moment = new Moment().parse(json.optJSONObject("moment"), false);
        }
        if (json.optJSONObject("post") != null) {
            post = new Post().parse(json.optJSONObject("post"), false);
        }
        if (json.optJSONObject("video") != null) {
            video = new Video().parse(json.optJSONObject("video"), false);
        }
        if (json.optJSONObject("collection") != null) {
            collection = new Collection().parse(json.optJSONObject("collection"), false);
        }
        if (json.optJSONObject("slot") != null) {
            slot = new Slot().parse(json.optJSONObject("slot"), false);
        }
    }

    /**
     * Makes a card of the given type from a bare model: a post for "new-post", a moment for
     * "new-moment", a slot for "now-playing-linear" and "new-live", a video for "new-video". The
     * header time is the model's "createdAt".
     */
    public FeedObject parseV2(JSONObject json, String type) {
        this.type = type;
        try {
            title = new Title().parse(json.optJSONObject("title"));
            time = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "createdAt"));
            if (type.equals("new-post")) {
                post = new Post().parse(json, false);
            } else if (type.equals("new-moment")) {
                moment = new Moment().parse(json, false);
            } else if (type.equals("now-playing-linear") || type.equals("new-live")) {
                slot = new Slot().parse(json, false);
            } else if (type.equals("new-video")) {
                video = new Video().parse(json, false);
            }
        } catch (Exception e) {
        }
        return this;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * FeedObject(Parcel) reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeValue(title);
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeValue(moreButtonTitle);
        dest.writeList(items);
        dest.writeByte((byte) (isChild ? 1 : 0));
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeValue(moment);
        dest.writeValue(post);
        dest.writeValue(video);
        dest.writeValue(collection);
        dest.writeValue(slot);
    }

    public FeedObject(Parcel in) {
        type = in.readString();
        title = (Title) in.readValue(Title.class.getClassLoader());
        long tmpTime = in.readLong();
        time = tmpTime != -1 ? new Date(tmpTime) : null;
        moreButtonTitle = (Title) in.readValue(Title.class.getClassLoader());
        in.readList(items, FeedObject.class.getClassLoader());
        isChild = in.readByte() != 0;
        isExpanded = in.readByte() != 0;
        moment = (Moment) in.readValue(Moment.class.getClassLoader());
        post = (Post) in.readValue(Post.class.getClassLoader());
        video = (Video) in.readValue(Video.class.getClassLoader());
        collection = (Collection) in.readValue(Collection.class.getClassLoader());
        slot = (Slot) in.readValue(Slot.class.getClassLoader());
    }
}
