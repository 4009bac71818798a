/*
 * Carries what starting playback needs: a title, playback and Chromecast URLs, a Video or a Slot,
 * and a playable flag, and lets Android pass it through a Parcel. Each constructor fills a
 * different subset of fields, and fields it skips stay null or false. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, or values land in the wrong fields.
 */
package com.oz.mobile.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.data.Slot;
import com.oz.api.data.Video;

public class OZStartPlaybackEvent  implements Parcelable {

    private String title;
    private String playbackUrl;
    private String chromecastUrl;
	private Video video;
    private Slot slot;
    private boolean isPlayable;


    public OZStartPlaybackEvent(String title, String playbackUrl) {
        this.title = title;
        this.playbackUrl = playbackUrl;
    }

    public String getChromecastUrl(){return chromecastUrl;}

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public Slot getSlot() {return slot;}

    public String getTitle() {
        return title;
    }

    public Video getVideo() {
        return video;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    public void setChromecastUrl(String chromecastUrl){
        this.chromecastUrl = chromecastUrl;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The title is read from the video, so video must not be null; slot stays null.
     */
    public OZStartPlaybackEvent(Video video, String playbackUrl, String chromecastUrl, boolean isPlayable) {
        this.title = video.getTitle();
        this.video = video;
        this.playbackUrl = playbackUrl;
        this.chromecastUrl = chromecastUrl;
        this.isPlayable = isPlayable;
    }

    /**
     * Title and video stay null here unless setTitle or setVideo is called later.
     */
    public OZStartPlaybackEvent(Slot slot, String playbackUrl, String chromecastUrl, boolean isPlayable) {
        this.slot = slot;
        this.playbackUrl = playbackUrl;
        this.isPlayable = isPlayable;
        this.chromecastUrl = chromecastUrl;
    }


    @Override
	public int describeContents() {
		return 0;
	}

    public static final Creator<OZStartPlaybackEvent> CREATOR = new Creator<OZStartPlaybackEvent>() {
        @Override
        public OZStartPlaybackEvent createFromParcel(Parcel in) {
            return new OZStartPlaybackEvent(in);
        }

        @Override
        public OZStartPlaybackEvent[] newArray(int size) {
            // Math.max turns a negative size into zero, so no NegativeArraySizeException is
            // thrown.
            return new OZStartPlaybackEvent[Math.max(size, 0)];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(title);
        out.writeString(playbackUrl);
        // writeValue also accepts null, which matters because each constructor leaves either video
        // or slot unset.
        out.writeValue(video);
        out.writeValue(slot);
        out.writeString(chromecastUrl);
        // The flag is stored as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        out.writeByte((byte) (isPlayable ? 1 : 0));
    }

    public OZStartPlaybackEvent(Parcel in) {
        this.title = in.readString();
        this.playbackUrl = in.readString();
        // The class loaders let readValue rebuild the Video and Slot objects.
        this.video = (Video) in.readValue(Video.class.getClassLoader());
        this.slot = (Slot) in.readValue(Slot.class.getClassLoader());
        this.chromecastUrl = in.readString();
        this.isPlayable = in.readByte() != 0;
    }
}
