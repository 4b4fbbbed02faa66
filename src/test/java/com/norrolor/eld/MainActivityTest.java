/*
 * Launches MainActivity under Robolectric and checks the notification channels it creates: nine,
 * each named Notifications, of high importance, vibrating, and with a raw-resource sound that can
 * be opened.
 */
package com.norrolor.eld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchCreatesNineChannelsWhoseSoundsOpen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<NotificationChannel> channels =
                activity.getSystemService(NotificationManager.class).getNotificationChannels();
        assertEquals(9, channels.size());
        for (NotificationChannel channel : channels) {
            // The channel id is channel_ followed by the raw resource name of its sound, from
            // which the expected URI is built.
            String sound = channel.getId().substring("channel_".length());
            assertEquals("Notifications", channel.getName());
            assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
            assertTrue(channel.shouldVibrate());
            assertEquals(Uri.parse("android.resource://com.norrolor.eld/raw/" + sound), channel.getSound());
            // Reading four bytes shows the sound resource exists and is not empty, not just that
            // the URI is well formed.
            try (InputStream in = activity.getContentResolver().openInputStream(channel.getSound())) {
                assertTrue(in.read(new byte[4]) == 4);
            }
        }
    }
}
