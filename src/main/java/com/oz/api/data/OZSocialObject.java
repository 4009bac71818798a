package com.oz.api.data;

import android.os.Parcelable;

/**
 * A model people can like and comment on (Moment, Post). It travels to the comment screen as a
 * Parcelable.
 */
public abstract class OZSocialObject extends OZObject2 implements Parcelable {

    public abstract Channel getChannel();

    public abstract String getId();

    public abstract Links getLinks();

    public abstract Meta getMeta();

    public abstract String getToolbarTitle();

    public abstract UserInfo getUserInfo();
}
