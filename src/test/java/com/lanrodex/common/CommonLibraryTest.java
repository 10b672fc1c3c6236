/*
 * Robolectric tests that call the shared library under com.lanrodex.common directly, without an
 * app screen: swipe detection, JSON reads that fall back to defaults, short-url request building,
 * image decoding and reflection, making a database from its asset, downloads from the test server,
 * and share choosers.
 */
package com.lanrodex.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.lanrodex.ariflife.AppTestCase;
import com.lanrodex.common.data.Media;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.database.ASDatabase;
import com.lanrodex.common.event.GestureHandler;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.util.ImageUtility;
import com.lanrodex.common.util.JSONWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class CommonLibraryTest extends AppTestCase {

    @Test
    public void gestureHandlerReportsSwipesPastTheMinimumDistance() {
        View view = new View(Robolectric.buildActivity(Activity.class).get());
        List<String> calls = new ArrayList<>();
        GestureHandler handler = new GestureHandler(view) {
            @Override public void onHorizontalSwipe(View v) { calls.add("horizontal"); }
            @Override public void onLeftToRightSwipe(View v) { calls.add("leftToRight"); }
            @Override public void onRightToLeftSwipe(View v) { calls.add("rightToLeft"); }
            @Override public void onVerticalSwipe(View v) { calls.add("vertical"); }
            @Override public void onBottomToTopSwipe(View v) { calls.add("bottomToTop"); }
            @Override public void onClick(View v) { calls.add(v == view ? "click" : "?"); }
        };
        // The press is at (200, 100); a move to (170, 120), 30 px left and 20 px down, reports
        // nothing, so the minimum distance is above 30 px.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0);
        handler.onDown(down);
        handler.onScroll(down, MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 170, 120, 0), 0, 0);
        assertTrue(calls.isEmpty());
        // Moves of 100 px left, 100 px right and 80 px up each report the axis first and then the
        // direction; the single tap then reports a click on the handled view.
        handler.onScroll(down, MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 100, 110, 0), 0, 0);
        handler.onScroll(down, MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 300, 100, 0), 0, 0);
        handler.onScroll(down, MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 200, 20, 0), 0, 0);
        handler.onSingleTapUp(down);
        assertEquals(List.of("horizontal", "rightToLeft", "horizontal", "leftToRight", "vertical", "bottomToTop", "click"), calls);
    }

    @Test
    public void jsonWrapperFallsBackToDefaults() throws Exception {
        JSONWrapper json = new JSONWrapper(new JSONObject("{\"n\": 4, \"s\": \" text \", \"o\": {\"b\": true}}"));
        assertEquals(4, json.getInt("n", 0));
        // A value that can't be read as the asked type gives the default: " text " is no int, so
        // 9, and an object is no double, so 1.5; strings come back trimmed.
        assertEquals(9, json.getInt("s", 9));
        assertEquals("text", json.getString("s", "def"));
        assertEquals("def", json.getString("missing", "def"));
        assertEquals(1.5, json.getDouble("o", 1.5), 0);
        assertNull(json.getJSONArray("n"));
        // Loading "o" moves later reads into that object, so "b" is found; a failed load keeps
        // that scope, which is why "n" now falls back to 7 and "o" can be neither got nor loaded
        // from inside itself.
        assertTrue(json.loadJSONObject("o"));
        assertTrue(json.getBoolean("b", false));
        assertFalse(json.loadJSONObject("none"));
        assertEquals(7, json.getInt("n", 7));
        assertNull(json.getJSONObject("o"));
        assertNull(json.getJSONArray("a"));
        assertFalse(json.loadJSONObject("o"));
    }

    @Test
    public void aShortUrlRequestCarriesTheLongUrlEncoded() {
        // The long url is form-encoded, with ':', '/', '?', '=' and '&' escaped, so it can't split
        // the request's own query, which ends with format=json.
        assertTrue(com.lanrodex.common.util.Constants.SHORT_URL("http://a.example/?x=1&y=2")
                .endsWith("&longUrl=http%3A%2F%2Fa.example%2F%3Fx%3D1%26y%3D2&format=json"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageUtilityDecodesBytesAndReflectsImages() throws Exception {
        // The medium image decodes to 64 px wide, and null data gives null rather than an
        // exception.
        Bitmap bitmap = ImageUtility.bitmapFromData(Files.readAllBytes(new File("stubs/server/images/medium.png").toPath()));
        assertEquals(64, bitmap.getWidth());
        assertNull(ImageUtility.bitmapFromData(null));

        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // For the 80-row source, 20 gives 80 + 20 = 100 rows and 0 gives 160, twice the source
        // height.
        assertEquals(100, ImageUtility.createRefelectedImage(source, 20).getHeight());
        assertEquals(160, ImageUtility.createRefelectedImage(source, 0).getHeight());

        // Opaque top half, transparent bottom half: the transparent half stays transparent, and
        // the fade starts at full strength on the reflection's first row.
        Bitmap top = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(top);
        canvas.clipRect(0, 0, 100, 40);
        canvas.drawColor(0xff0000ff);
        // Row 79 is the last row of the copied source, inside its transparent half.
        assertEquals(0, Color.alpha(ImageUtility.createRefelectedImage(top, 0).getPixel(50, 79)));
        Bitmap opaque = Bitmap.createBitmap(10, 80, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(0xff0000ff);
        // Row 80 is the first reflected row under the 80-row source; its alpha must exceed 0xcc.
        assertTrue(Color.alpha(ImageUtility.createRefelectedImage(opaque, 30).getPixel(5, 80)) > 0xcc);
    }

    /**
     * Opens the asset "ariflife.2.0.sqlite" at version 1; the image methods do nothing and
     * doesDatabaseExist always answers false, so creation from the asset always runs.
     */
    static class Database extends ASDatabase {
        Database(Activity context) {
            super(context, "ariflife.2.0.sqlite", 1, "TEST");
        }
        @Override public void saveImage(Media media, byte[] image) { }
        @Override public void loadImage(Media media) { }
        @Override public boolean doesDatabaseExist() { return false; }
    }

    @Test
    public void aDatabaseIsMadeFromItsAssetAndReportsPathAndSize() {
        Database database = new Database(Robolectric.buildActivity(Activity.class).get());
        // Creation from the asset must succeed and put the file under databases/, with the
        // reported size equal to the file's length; reopening that copy read-only must find the
        // REGIONS table.
        assertTrue(database.createNewDatabaseFromAssetsFileIfNeeded());
        assertTrue(database.getDatabasePath().endsWith("databases/ariflife.2.0.sqlite"));
        assertEquals(new File(database.getDatabasePath()).length(), database.getDatabaseSize());
        assertTrue(database.closeDatabase());

        SQLiteDatabase copy = SQLiteDatabase.openDatabase(database.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, copy.rawQuery("SELECT name FROM sqlite_master WHERE name = 'REGIONS'", null).getCount());
        copy.close();
    }

    @Test
    public void serverDownloadsTextBytesAndJson() {
        String base = "http://www.community-sync.example";
        // The text body comes back whole, here a JSON array; a missing image gives null; loadJSON
        // parses an object reply but gives null when the body is an array.
        assertTrue(Server.downloadString(base + "/json/getCommRegs.php").startsWith("[[{"));
        assertEquals(64, ImageUtility.bitmapFromData(Server.downloadData(base + "/images/medium.png")).getHeight());
        assertNull(Server.downloadData(base + "/images/none.png"));
        assertEquals("1", Server.loadJSON(base + "/json/getAndroidServerSettings.php").optString("a"));
        assertNull(Server.loadJSON(base + "/json/getCommRegs.php"));
    }

    @Test
    public void socialConnectOpensAChooserForTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Map<SocialConnect.Header, String> content = new EnumMap<>(SocialConnect.Header.class);
        content.put(SocialConnect.Header.SUBJECT, "Subject");
        content.put(SocialConnect.Header.TEXT, "Body");
        content.put(SocialConnect.Header.STREAM, "http://www.community-sync.example/images/large.png");

        // push returns true and starts a chooser whose inner send intent carries the MIME type,
        // the subject, the text under "sms_body" and the stream parsed into a Uri.
        assertTrue(SocialConnect.push(activity, "Share it", content, SocialConnect.MIME.TEXT_PLAIN));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra("sms_body"));
        assertEquals(Uri.parse("http://www.community-sync.example/images/large.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
