package com.oz.mobile.ui.misc;

/**
 * A channel page tab: its title, which also picks the page, and its icon.
 */
public class TabItem {

    private String title;
    private int image;

    public TabItem(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
