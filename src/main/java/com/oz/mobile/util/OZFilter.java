package com.oz.mobile.util;

/**
 * The filter of the home and hashtag feeds, kept in OZDataStore.
 */
public class OZFilter {
}
