package com.ixmera.android.aqlite.example;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Android keeps a copy of each notification posted, so an app that builds its next one with the
 * same builder leaves the earlier ones as they were; Robolectric's shadow keeps the posted object
 * itself, so here it keeps a copy.
 */
@Implements(NotificationManager.class)
public class ShadowNotificationCopy extends ShadowNotificationManager {

    @Implementation
    @Override
    protected void notify(String tag, int id, Notification notification) {
        super.notify(tag, id, notification.clone());
    }
}
