/*
 * Has no fields or methods, so its type alone carries the meaning.
 */
package com.oz.mobile.event;

public class OZHideFloatingMenuEvent {
}
