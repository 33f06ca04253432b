/*
 * Stand-in for Firebase Cloud Messaging's push message: an optional notification body and a map
 * of data, as the push host would hand them to the service.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Notification mNotification;
    private final Map<String, String> mData;

    public RemoteMessage(String notificationBody, Map<String, String> data) {
        mNotification = notificationBody == null ? null : new Notification(notificationBody);
        mData = data;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
