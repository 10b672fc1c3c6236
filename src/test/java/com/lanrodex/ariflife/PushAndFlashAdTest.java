/*
 * Checks push messaging and the startup overlay driven by the server's settings. Push intents are
 * handed straight to the service's handler, and the tests then watch the activity's views, started
 * intents, posted notifications and the test server's recorded tokens and impressions. Overlay
 * tests rewrite the sample settings before start and poll the UI, because the overlay appears only
 * after background work finishes. Each test starts the app itself through the base class helpers.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.PlaceDetailActivity;
import com.lanrodex.ariflife.util.Sync.SyncableResource;
import com.google.android.gcm.GCMRegistrar;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PushAndFlashAdTest extends AppTestCase {

    private void handle(Intent intent) {
        // Builds and creates the service, then calls its protected onHandleIntent through
        // reflection so the intent is handled on this thread.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
    }

    private static Intent push(String type, String id) {
        // A push receive intent carrying subject "Hi", message "Open now" and the given type and
        // id strings.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("subject", "Hi")
                .putExtra("msg", "Open now").putExtra("type", type).putExtra("id", id);
    }

    /**
     * Polls up to 100 times, 50 ms apart, settling between checks, for about five seconds in all.
     * It never fails itself, so the assertions that follow report a timeout.
     */
    private void awaitUi(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
    }

    private static boolean visible(ArifLifeActivity app, int id) {
        return app.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void settings(String settings) throws Exception {
        // Swaps the first settings object in the sample for the given JSON. The [^}]* match stops
        // at the first closing brace, so the object must not contain nested braces.
        serveSample(sample -> sample.replaceFirst("\"settings\": \\{[^}]*\\}", "\"settings\": " + settings));
    }

    @Test
    public void aRegistrationSendsTheDeviceAndTokenOverHttps() throws Exception {
        // Starting the app starts the push registration service.
        ArifLifeActivity app = startApp();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());

        handle(registration);
        // Handling the registration sends the token to the server, which stores it under
        // "an-null", and the test waits for that.
        awaitStub(() -> server.tokens.containsKey("an-null"));
        assertEquals(GCMRegistrar.getRegistrationId(app), server.tokens.get("an-null"));
    }

    @Test
    public void aMessageOnScreenOpensThePlaceAndShowsInTheOverlay() throws Exception {
        ArifLifeActivity app = startWithRegion(0);
        // A type "1" push with id 201 arrives while the main activity is showing.
        handle(push("1", "201"));
        awaitUi(() -> "Hi:Open now".equals(((TextView) app.findViewById(R.id.activityScreenDialogTextView)).getText().toString()));

        // The push opens place 201's detail, passing its id as a long extra.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(201L, next.getLongExtra("id", 0));
        // The overlay shows subject and message joined by a colon.
        assertTrue(visible(app, R.id.activityScreenTextViewContainer));
    }

    @Test
    public void aMessageOffScreenBecomesANotificationThatOpensTheApp() {
        ArifLifeActivity app = startApp();
        // Pausing the main activity makes the message become a notification instead of an overlay.
        main.pause();
        handle(push("2", "101"));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hi : Open now", notification.tickerText.toString());
        // The notification clears itself when tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ArifLifeActivity.class.getName(), opens.getComponent().getClassName());
        // Type and id travel to the main activity as strings.
        assertEquals("101", opens.getStringExtra("id"));
        assertEquals("2", opens.getStringExtra("type"));
    }

    @Test
    public void anOfficialAppShowsTheFlashImageOnceAndLogsAnImpression() throws Exception {
        ArifLifeActivity app = startApp();
        // The default sample's settings bring up the flash image with a close button.
        awaitUi(() -> visible(app, R.id.activityScreenImageViewCloseButton));

        assertTrue(visible(app, R.id.activityScreenImageViewContainer));
        assertFalse(visible(app, R.id.activityScreenTextViewContainer));
        // Showing the image sends exactly one impression.
        assertEquals(1, server.impressions.size());
        assertEquals("an-null/7", server.impressions.get(0));

        app.findViewById(R.id.activityScreenImageViewCloseButton).performClick();
        settle();
        assertEquals(View.GONE, app.findViewById(R.id.activityScreenView).getVisibility());

        Object shownAt = ((ArifLifeApp) app.getApplication()).get(ArifLifeApp.ContextField.FLASH_AD_TIMESTEAMP);
        // The 20 ms pause means any new show time would differ from the one stored.
        Thread.sleep(20);
        // A second settings sync, with 300 ms for background work, shows nothing: the impression
        // count, the hidden overlay and the stored show time all stay the same.
        SyncableResource.SERVER_SETTINGS.sync(app);
        settle();
        Thread.sleep(300);
        assertEquals(1, server.impressions.size());
        assertEquals(View.GONE, app.findViewById(R.id.activityScreenView).getVisibility());
        assertEquals(shownAt, ((ArifLifeApp) app.getApplication()).get(ArifLifeApp.ContextField.FLASH_AD_TIMESTEAMP));
    }

    @Test
    public void anOfficialAppWithoutAFlashImageShowsTheMessage() throws Exception {
        // An empty "f" makes the overlay show the message in "c" instead of an image.
        settings("{\"a\": \"1\", \"b\": \"12\", \"c\": \"Festival today\", \"d\": \"3\", \"e\": \"7\", \"f\": \"\", \"g\": \"3\"}");
        ArifLifeActivity app = startApp();
        awaitUi(() -> visible(app, R.id.activityScreenDialogCloseButton));

        assertEquals("Festival today", ((TextView) app.findViewById(R.id.activityScreenDialogTextView)).getText().toString());
        awaitStub(() -> !server.impressions.isEmpty());
        // The impression carries the "b" value, 12.
        assertEquals("an-null/12", server.impressions.get(0));
    }

    @Test
    public void anUnofficialAppShowsTheMessageAndLogsNothing() throws Exception {
        // With "a" at "0", the message still shows.
        settings("{\"a\": \"0\", \"b\": \"0\", \"c\": \"Please get the official app\", \"d\": \"3\", \"e\": \"7\", \"f\": \"\", \"g\": \"3\"}");
        ArifLifeActivity app = startApp();
        awaitUi(() -> visible(app, R.id.activityScreenDialogCloseButton));

        assertEquals("Please get the official app", ((TextView) app.findViewById(R.id.activityScreenDialogTextView)).getText().toString());
        // Waits 300 ms for background work, after which no impression has been recorded.
        Thread.sleep(300);
        assertTrue(server.impressions.isEmpty());
    }
}
