/*
 * Carries a title and a text string, both fixed by the constructor and returned unchanged by the
 * getters.
 */
package com.oz.mobile.event;

public class OZSystemInfoEvent {

    private String title;
    private String text;

    public OZSystemInfoEvent(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
