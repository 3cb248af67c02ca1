/*
 * Tests that a push message delivered to FirebaseMessagingService posts a notification on the
 * "Default" channel, and that tapping it leads through MainActivity to a browser opening the
 * message's url. push builds an intent shaped like a delivery, hands it to the service, idles the
 * main looper and reads the posted notification back from the notification manager's shadow. tap
 * then fires the notification's pending intent and replays the started MainActivity to find the
 * VIEW intent it launches. The tests cover a message with a notification part, a second message
 * posted while the first is shown, and a data-only message.
 */
package zps.food.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import zps.food.MainActivity;
import zps.food.Start;

@RunWith(Start.Host.class)
public class PushTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly created
     * service.
     */
    private final FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    /**
     * The shadow of this manager records what the service posts, which push and the assertions
     * read.
     */
    private final NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands the service a message with "url" data, and a notification part unless title is null, as the push service delivers it. */
    private Notification push(String id, String title, String body, String url) {
        // The url always goes into the message data, whether or not a notification part is added.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", id)
                .putExtra("url", url);
        // With a null title the intent has no notification keys, and the third test still expects
        // a notification to appear.
        if (title != null) {
            intent.putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        }
        service.handleIntent(intent);
        // Runs any work the service posted to the main thread before the notification is looked
        // up.
        ShadowLooper.idleMainLooper();
        // Reads the notification posted under id 0 with no tag, so the tests expect the service to
        // post with that id.
        return shadowOf(notifications).getNotification(0);
    }

    /** Taps the notification: returns the url that the MainActivity it opens hands to a browser. */
    private static String tap(Notification notification) throws Exception {
        // send() fires the pending intent as a tap would, and Robolectric records the resulting
        // activity start on the application's shadow.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A wrong target fails here, before any url is looked for.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The recorded intent is replayed, extras included, into a MainActivity taken through its
        // lifecycle, because the browser launch is expected to come from that activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Intent started;
        // Drains every activity the MainActivity started, skipping those that are not VIEW; if
        // none is VIEW the method returns null and the url assertion fails.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started.getDataString();
            }
        }
        return null;
    }

    @Test
    public void pushIsShownOnChannelDefaultAndItsTapOpensItsUrl() throws Exception {
        Notification shown = push("push-1", "Novost", "Nove oznake na izdelkih", "https://food.example.org/novica");

        // The channel is checked on the manager as well as named on the notification.
        assertNotNull(notifications.getNotificationChannel("Default"));
        assertEquals("Default", shown.getChannelId());
        assertEquals("Novost", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nove oznake na izdelkih", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://food.example.org/novica", tap(shown));
    }

    @Test
    public void secondPushWhileTheFirstIsShownOpensTheSecondUrl() throws Exception {
        push("push-2", "Prva", "Prvo obvestilo", "https://food.example.org/prva");
        Notification second = push("push-3", "Druga", "Drugo obvestilo", "https://food.example.org/druga");

        // Two pushes leave one notification, and its tap opens the second url rather than the
        // first.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Druga", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://food.example.org/druga", tap(second));
    }

    @Test
    public void dataOnlyPushIsShownAndItsTapOpensItsUrl() throws Exception {
        Notification shown = push("push-4", null, null, "https://food.example.org/podatki");

        assertEquals("Default", shown.getChannelId());
        assertEquals("https://food.example.org/podatki", tap(shown));
    }
}
