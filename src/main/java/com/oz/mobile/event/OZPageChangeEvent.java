/*
 * Carries a page number as an int; the value is not range-checked.
 */
package com.oz.mobile.event;

public class OZPageChangeEvent {

    private int newPage;

    public OZPageChangeEvent(int newPage) {
        this.newPage = newPage;
    }

    public int getNewPage() {
        return newPage;
    }
}
