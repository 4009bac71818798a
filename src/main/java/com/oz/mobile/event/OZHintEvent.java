/*
 * An empty type whose class is the whole message, with no data.
 */
package com.oz.mobile.event;

public class OZHintEvent {
}
