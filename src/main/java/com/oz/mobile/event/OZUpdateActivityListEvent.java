/*
 * Carries a list of notifications. The list is stored and returned by reference, with no copy, so
 * changes to it are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.Notification;

import java.util.ArrayList;

public class OZUpdateActivityListEvent {

    private ArrayList<Notification> notifications;

    public OZUpdateActivityListEvent(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }
}
