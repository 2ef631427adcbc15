/*
 * Tests the page's Push commands from end to end. Each test starts the app on a site and sends
 * JSON commands for Class Push through call, then checks the string replies. Binding is pointed at
 * the test server's /bind address. Delivered FCM messages are checked twice: as the script the
 * page receives, and as the notification that is posted.
 */
package com.pridaren.userVersion;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pridaren.userVersion.push.Push;
import com.pridaren.userVersion.push.fcmpush.FCMService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * Replies are compared as exact strings against the two constants below, so any change in key
     * order or spacing in the bridge's reply fails these tests.
     */
    private static final String IS_BIND = "{\"Class\":\"Push\",\"Methon\":\"IsBind\",\"Params\":[]}";
    private static final String BOUND = "{\"data\":true,\"type\":\"Bool\"}";
    private static final String NOT_BOUND = "{\"data\":false,\"type\":\"Bool\"}";

    /**
     * Sends InitBind with the test server's /bind address and the number 5 as its two parameters;
     * the tests ignore the reply.
     */
    private String initBind() {
        return call("{\"Class\":\"Push\",\"Methon\":\"InitBind\",\"Params\":[\"" + server.address + "/bind\",5]}");
    }

    @Test
    public void thePageBindsItsTokenAndUnbinds() throws Exception {
        start("default");
        initBind();
        // Binding completes later, on the looper, so the test waits for IsBind to turn true.
        // runUntil gives up silently after 20 s, so the next assert is what reports a bind that
        // never happened.
        AppStart.runUntil(activity, () -> BOUND.equals(call(IS_BIND)));
        assertEquals(BOUND, call(IS_BIND));
        String token = call("{\"Class\":\"Push\",\"Methon\":\"GetToken\",\"Params\":[]}");
        assertNotNull(token);
        // A second InitBind on an already bound install must keep the same token.
        initBind();
        assertEquals(token, call("{\"Class\":\"Push\",\"Methon\":\"GetToken\",\"Params\":[]}"));

        // After UnBind, IsBind must report false and GetToken must give null.
        call("{\"Class\":\"Push\",\"Methon\":\"UnBind\",\"Params\":[]}");
        assertEquals(NOT_BOUND, call(IS_BIND));
        assertNull(call("{\"Class\":\"Push\",\"Methon\":\"GetToken\",\"Params\":[]}"));
    }

    @Test
    public void aReplyOtherThanOneLeavesThePushUnbound() throws Exception {
        start("default");
        // An empty token makes the server answer "0".
        Push.setInstance(new Push() {
            public void registerPush() {
                setToken("");
            }
        });
        initBind();
        // A fixed wait is used instead of runUntil, because what is checked is that nothing
        // changes; half a second lets the refused bind be answered.
        AppStart.runFor(500);
        assertEquals(NOT_BOUND, call(IS_BIND));
    }

    /**
     * keyValues is read in key/value pairs: deliver("title", "Hi") gives the bundle {from=sender,
     * title=Hi}. An odd count throws on keyValues[i + 1]. Each call builds a new FCMService, so
     * notifications are read from that service's NotificationManager.
     */
    private FCMService deliver(String... keyValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        // The message's work is posted to the main looper; 100 ms of looper time lets it reach the
        // page and the notification bar.
        AppStart.runFor(100);
        return service;
    }

    @Test
    public void aMessageReachesThePageAndTheNotificationBar() throws Exception {
        start("default");
        call("{\"Class\":\"Push\",\"Methon\":\"RegMessageCallback\",\"Params\":[\"AppCallback_msg\"]}");
        FCMService service = deliver("title", "Hi", "body", "A ride", "vibrate", "true", "notificationID", "7");
        assertTrue(lastScript().startsWith("AppCallback_msg({") && lastScript().contains("\"body\":\"A ride\""));
        // The notificationID extra "7" becomes the id under which the notification is posted.
        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Hi", shadowOf(notification).getContentTitle());
        assertEquals("A ride", shadowOf(notification).getContentText());
        // vibrate "true" must give this Android pattern: wait 100 ms, then five 1000 ms buzzes
        // separated by 2000 ms pauses.
        assertArrayEquals(new long[]{100, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000}, notification.vibrate);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening the first notification must leave the second notification's PendingIntent
        // uncancelled, so each notification keeps its own tap action.
        deliver("title", "Hi", "body", "Another", "notificationID", "8");
        notification.contentIntent.send();
        Notification other = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(8);
        assertFalse(shadowOf(other.contentIntent).isCanceled());
    }

    @Test
    public void aMessageWithoutNotificationIdReachesOnlyThePage() throws Exception {
        start("default");
        call("{\"Class\":\"Push\",\"Methon\":\"RegMessageCallback\",\"Params\":[\"AppCallback_msg\"]}");
        FCMService service = deliver("title", "Hi", "body", "No id");
        assertTrue(lastScript().contains("\"body\":\"No id\""));
        // Without notificationID the message still reaches the page's callback, but no
        // notification is posted.
        assertEquals(0, shadowOf(service.getSystemService(NotificationManager.class)).size());
    }
}
