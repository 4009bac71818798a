package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Schedule Item represents a time interval of a video on a channel.
 */
public class ScheduleItem extends OZObject2 implements Parcelable
{
  private static final String TAG = ScheduleItem.class.getSimpleName();

  private Links               links;
  private Meta                meta;
  private Video               video;
  private Channel             channel;
  private StreamUrl           streamUrl;
  private String              id;
  private String              externalId;
  private String              channelId;
  private String              videoId;
  private Date from;
  private Date until;
  private Date createdAt;
  private Date updatedAt;
  private Date deletedAt;
  private Map<String, Object> additionalProperties = new HashMap<String, Object>();
  private String              type;

  /**
   * Used before parse; the Parcel constructor below restores a parcelled copy instead.
   */
  public ScheduleItem()
  {
  }

  /**
   * Parses the Video data from the schedule response
   *
   * @param object schedule item data from the response
   * @return video info
   */
  private Video parseIncludedVideo(JSONObject object)
  {
    Video video;

    video = null;

    // optJSONObject gives null for an absent key or a non-object value, so the item then has no
    // video.
    if (object.optJSONObject("video") != null)
    {
      video = new Video().parse(object.optJSONObject("video"), false);
    }
    return video;
  }

  /**
   * Parses the channel data from the schedule response.
   *
   * @param object schedule item data from the response
   * @return channel info
   */
  private Channel parseIncludedChannel(JSONObject object)
  {
    Channel channel;

    channel = null;

    // As with video, a missing or non-object "channel" gives null.
    if (object.optJSONObject("channel") != null)
    {
      channel = new Channel().parse(object.optJSONObject("channel"), false);
    }
    return channel;
  }

  /**
   * Parses the stream URL data from the schedule response
   *
   * @param object schedule item data from the response
   * @return stream URL info
   */
  private StreamUrl parseIncludedStreamUrl(JSONObject object)
  {
    StreamUrl streamUrl;

    streamUrl = null;

    // As with video, a missing or non-object "streamUrl" gives null.
    if (object.optJSONObject("streamUrl") != null)
    {
      streamUrl = new StreamUrl().parse(object.optJSONObject("streamUrl"), false);
    }
    return streamUrl;
  }

  private Meta parseMeta(JSONObject object)
  {
    Meta meta;

    meta = null;
    // The key carries a leading underscore.
    if (object.optJSONObject("_meta") != null)
    {
      meta = new Meta().parse(object.optJSONObject("_meta"));
    }
    return meta;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
    {
      return true;
    }
    if (!(other instanceof ScheduleItem))
    {
      return false;
    }
    // Equality covers ids, dates, links and additionalProperties; meta, video, channel, streamUrl
    // and type are left out, so items differing only there are equal.
    ScheduleItem rhs = ((ScheduleItem) other);
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(this.links, rhs.links);
    equalsBuilder.append(this.externalId, rhs.externalId);
    equalsBuilder.append(this.id, rhs.id);
    equalsBuilder.append(this.channelId, rhs.channelId);
    equalsBuilder.append(this.videoId, rhs.videoId);
    equalsBuilder.append(this.from, rhs.from);
    equalsBuilder.append(this.until, rhs.until);
    equalsBuilder.append(this.createdAt, rhs.createdAt);
    equalsBuilder.append(this.updatedAt, rhs.updatedAt);
    equalsBuilder.append(this.deletedAt, rhs.deletedAt);
    equalsBuilder.append(this.additionalProperties, rhs.additionalProperties);
    return equalsBuilder.isEquals();
  }

  public Map<String, Object> getAdditionalProperties()
  {
    return this.additionalProperties;
  }

  /**
   * The Channel to which this ScheduleItem belongs
   */
  public Channel getChannel()
  {
    return channel;
  }

  public String getChannelId()
  {
    return channelId;
  }

  public Date getCreatedAt()
  {
    return createdAt;
  }

  public Date getDeletedAt()
  {
    return deletedAt;
  }

  /**
   * The external identifier of this ScheduleItem
   */
  public String getExternalId()
  {
    return externalId;
  }

  /**
   * The date when the schedule item starts
   */
  public Date getFrom()
  {
    return from;
  }

  /**
   * The identifier of the ScheduleItem
   */
  public String getId()
  {
    return id;
  }

  /**
   * Links of this resource
   */
  public Links getLinks()
  {
    return links;
  }

  /**
   * Meta information about this resource
   */
  public Meta getMeta()
  {
    return meta;
  }

  /**
   * Stream Urls
   */
  public StreamUrl getStreamUrl()
  {
    return streamUrl;
  }

  /**
   * The type of the ScheduleItem
   */
  public String getType()
  {
    return type;
  }

  /**
   * The date when the schedule item ends
   */
  public Date getUntil()
  {
    return until;
  }

  public Date getUpdatedAt()
  {
    return updatedAt;
  }

  /**
   * The Video which provides metadata for this Schedule Item
   */
  public Video getVideo()
  {
    return video;
  }

  public String getVideoId()
  {
    return videoId;
  }

  @Override
  public int hashCode()
  {
    // Must list the same fields as equals, or equal items could hash differently and misbehave in
    // hash-based collections.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
    hashCodeBuilder.append(this.links);
    hashCodeBuilder.append(this.externalId);
    hashCodeBuilder.append(this.id);
    hashCodeBuilder.append(this.channelId);
    hashCodeBuilder.append(this.videoId);
    hashCodeBuilder.append(this.from);
    hashCodeBuilder.append(this.until);
    hashCodeBuilder.append(this.createdAt);
    hashCodeBuilder.append(this.updatedAt);
    hashCodeBuilder.append(this.deletedAt);
    hashCodeBuilder.append(this.additionalProperties);
    return hashCodeBuilder.toHashCode();
  }

  /**
   * Parse JSONObject and map to POJO class
   *
   * @param object    JSONObject to parse
   * @param fromArray whether the item data is wrapped in a "data" attribute
   * @return parsed object of POJO
   */
  public ScheduleItem parse(JSONObject object, boolean fromArray)
  {
    JSONObject itemObject;

    // Only JSONException is caught; any other exception from the calls below reaches the caller.
    try
    {
      itemObject = object;
      if (fromArray)
      {
        // A missing "data" throws JSONException and leaves every field unset; a non-object value
        // throws ClassCastException, which is not caught.
        itemObject = (JSONObject) itemObject.get("data");
      }

      setId(OZUtil.jsonNullableOptString(itemObject, "id"));
      setExternalId(OZUtil.jsonNullableOptString(itemObject, "externalId"));
      // The JSON keys "startTime" and "endTime" are stored as from and until.
      setFrom(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(itemObject, "startTime")));
      setUntil(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(itemObject, "endTime")));
      setChannelId(OZUtil.jsonNullableOptString(itemObject, "channelId"));
      setVideoId(OZUtil.jsonNullableOptString(itemObject, "videoId"));
      setType(OZUtil.jsonNullableOptString(itemObject, "type"));
      // links, createdAt, updatedAt and deletedAt are never set here and keep their previous
      // values.
      setMeta(parseMeta(itemObject));
      setVideo(parseIncludedVideo(itemObject));
      setChannel(parseIncludedChannel(itemObject));
      setStreamUrl(parseIncludedStreamUrl(itemObject));
    }
    catch (JSONException e)
    {
    }
    return this;
  }

  public void setAdditionalProperty(String name, Object value)
  {
    this.additionalProperties.put(name, value);
  }

  /**
   * The Channel to which this ScheduleItem belongs
   */
  public void setChannel(Channel channel)
  {
    this.channel = channel;
  }

  public void setChannelId(String channelId)
  {
    this.channelId = channelId;
  }

  public void setCreatedAt(Date createdAt)
  {
    this.createdAt = createdAt;
  }

  public void setDeletedAt(Date deletedAt)
  {
    this.deletedAt = deletedAt;
  }

  /**
   * The external identifier of this ScheduleItem
   */
  public void setExternalId(String externalId)
  {
    this.externalId = externalId;
  }

  /**
   * The date when the schedule item starts
   */
  public void setFrom(Date from)
  {
    this.from = from;
  }

  /**
   * The identifier of the ScheduleItem
   */
  public void setId(String id)
  {
    this.id = id;
  }

  /**
   * Links of this resource
   */
  public void setLinks(Links links)
  {
    this.links = links;
  }

  /**
   * Meta information about this resource
   */
  public void setMeta(Meta meta)
  {
    this.meta = meta;
  }

  /**
   * Stream Urls
   */
  public void setStreamUrl(StreamUrl streamUrl)
  {
    this.streamUrl = streamUrl;
  }

  /**
   * The type of the ScheduleItem
   */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * The date when the schedule item ends
   */
  public void setUntil(Date until)
  {
    this.until = until;
  }

  public void setUpdatedAt(Date updatedAt)
  {
    this.updatedAt = updatedAt;
  }

  /**
   * The Video which provides metadata for this Schedule Item
   */
  public void setVideo(Video video)
  {
    this.video = video;
  }

  public void setVideoId(String videoId)
  {
    this.videoId = videoId;
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * No file descriptors are among the parcelled contents.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // The write order must match the read order in ScheduleItem(Parcel); additionalProperties is
    // not written, so a parcelled copy comes back with an empty map. writeValue only accepts types
    // Parcel can write, such as Parcelable or Serializable.
    dest.writeValue(links);
    dest.writeValue(meta);
    dest.writeValue(video);
    dest.writeValue(channel);
    dest.writeValue(streamUrl);
    dest.writeString(externalId);
    dest.writeString(id);
    dest.writeString(channelId);
    dest.writeString(videoId);
    // A null date is written as -1; readDate turns -1 back into null.
    dest.writeLong(from != null ? from.getTime() : -1L);
    dest.writeLong(until != null ? until.getTime() : -1L);
    dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
    dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1L);
    dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1L);
    dest.writeString(type);
  }

  /**
   * Reads a date written by writeToParcel, where -1 stands for a missing date.
   */
  private static Date readDate(Parcel in)
  {
    long time = in.readLong();
    return time != -1L ? new Date(time) : null;
  }

  public ScheduleItem(Parcel in)
  {
    // Reads in the order writeToParcel writes; each class loader lets readValue rebuild that type.
    links = (Links) in.readValue(Links.class.getClassLoader());
    meta = (Meta) in.readValue(Meta.class.getClassLoader());
    video = (Video) in.readValue(Video.class.getClassLoader());
    channel = (Channel) in.readValue(Channel.class.getClassLoader());
    streamUrl = (StreamUrl) in.readValue(StreamUrl.class.getClassLoader());
    externalId = in.readString();
    id = in.readString();
    channelId = in.readString();
    videoId = in.readString();
    from = readDate(in);
    until = readDate(in);
    createdAt = readDate(in);
    updatedAt = readDate(in);
    deletedAt = readDate(in);
    type = in.readString();
  }

  /**
   * Parcelable requires this public static CREATOR field to rebuild items from a Parcel.
   */
  public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>()
  {
    @Override
    public ScheduleItem createFromParcel(Parcel source)
    {
      return new ScheduleItem(source);
    }

    @Override
    public ScheduleItem[] newArray(int size)
    {
      return new ScheduleItem[size];
    }
  };
}
