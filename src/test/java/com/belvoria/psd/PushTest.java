/*
 * Checks push messaging from delivery to the page it opens: a message intent, resolved through the
 * manifest to MyFirebaseMessagingService, must post a notification, and that notification's tap
 * must start MainActivity on the right page. event builds an intent for an action and asserts
 * which service the manifest routes it to. push delivers a message and returns the notification's
 * PendingIntent, and open fires it and returns the activity intent it started, which tests hand to
 * startMain. A last test runs the token service and checks the saveToken request.
 */
package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvoria.psd.Fragments.ArticleDetails;
import com.belvoria.psd.Fragments.ArticlesList;
import com.belvoria.psd.Fragments.HomeFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    /** The Intent of the action, which the manifest must route to the service. */
    private static Intent event(String action, Class<?> service) {
        // setPackage limits resolution to this app; if no service takes the action, resolveService
        // gives null and the test fails on .serviceInfo.
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        assertEquals(service.getName(), app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return intent;
    }

    /** Delivers a push message with the given extras, title first; gives its notification's tap. */
    private PendingIntent push(int id, String... extras) {
        Intent message = event("com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class);
        // Extras come as key, value pairs, so an odd count would read past the array's end.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The notification is looked up by id: a message with a numeric article_id, such as 5001,
        // is expected under that id, others under 10.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("PSD", shadowOf(n).getContentTitle());
        // extras[1] is the title's value; it must become the notification's text, while the
        // notification's title is always "PSD".
        assertEquals(extras[1], shadowOf(n).getContentText());
        return n.contentIntent;
    }

    /** Taps a notification: gives the intent that it starts. */
    private static Intent open(PendingIntent tap) throws PendingIntent.CanceledException {
        tap.send();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void aMessageOpensItsArticleOverTheHomePage() throws Exception {
        PendingIntent article = push(5001, "title", "Power news", "article_id", "5001", "pageID", "140");
        PendingIntent list = push(10, "title", "Latest news", "pageID", "141");
        // Both notifications are posted before either is tapped, so ids 5001 and 10 stand side by
        // side; the list one, tapped first, opens an ArticlesList that asks for page 141.
        MainActivity main = startMain(open(list));
        assertTrue(page(main) instanceof ArticlesList);
        awaitRequest("getArticlesList", 1);
        assertEquals("141", server.last("getArticlesList").fields.get("pageID"));

        main = startMain(open(article));
        assertTrue(page(main) instanceof ArticleDetails);
        awaitRequest("getArticleDetail1", 1);
        assertEquals("5001", server.last("getArticleDetail1").fields.get("articleID"));
        assertEquals("140", server.last("getArticleDetail1").fields.get("pageID"));
        // Back from the article's details lands on the HomeFragment, so the article is opened with
        // the home page beneath it.
        main.onBackPressed();
        idle();
        assertTrue(page(main) instanceof HomeFragment);
    }

    @Test
    public void aMessageWithoutANumericArticleIdTakesId10AndOpensItsPage() throws Exception {
        push(10, "title", "Power news", "pageID", "141");
        // Both messages lack an article_id, so both take id 10 and the second replaces the first:
        // its tap asks for page 140, not 141.
        MainActivity main = startMain(open(push(10, "title", "Power news", "pageID", "140")));
        assertTrue(page(main) instanceof ArticlesList);
        awaitRequest("getArticlesList", 1);
        assertEquals("140", server.last("getArticlesList").fields.get("pageID"));
        // "latest" is not numeric either, so this one too must be posted under id 10.
        push(10, "title", "Latest news", "article_id", "latest");
    }

    @Test
    public void aRefreshedTokenIsSentToSaveToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                event("com.google.firebase.INSTANCE_ID_EVENT", MyFirebaseInstanceIDService.class))
                .create().startCommand(0, 1);
        // The service must post the current instance token in the Token field, along with Type
        // "ANDROID".
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.last("saveToken").fields.get("Token"));
        assertEquals("ANDROID", server.last("saveToken").fields.get("Type"));
    }
}
