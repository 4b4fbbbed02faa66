/*
 * Builds MainActivity under Robolectric, then walks every notification channel the app registered
 * while starting. For each channel it prints the id, name, importance, vibration flag and sound
 * URI, plus the length of the sound data read through the content resolver.
 */
package examples;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.norrolor.eld.MainActivity;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app (MainActivity under Robolectric) and prints the notification channels it left. */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so channels registered
        // during startup already exist when NotificationManager is asked for them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        for (NotificationChannel channel :
                activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            int bytes;
            // The channel's sound URI is read to its end, so the printed byte count is the size of
            // the sound it points at; try-with-resources closes the stream before printing.
            try (InputStream in = activity.getContentResolver().openInputStream(channel.getSound())) {
                bytes = in.readAllBytes().length;
            }
            System.out.println(channel.getId() + " \"" + channel.getName() + "\" importance="
                    + channel.getImportance() + " vibration=" + channel.shouldVibrate()
                    + " sound=" + channel.getSound() + " (" + bytes + " bytes)");
        }
    }
}
