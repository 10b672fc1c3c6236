/*
 * Drives the news screen and its category settings through Robolectric, starting the app with a
 * region chosen through the base class helpers. The first test reads the category gallery and item
 * list, then taps and long-presses a row to check the link and share intents. It also switches
 * category and checks text contrast. The second test toggles categories on the settings list and
 * checks their stored status and the news sync flag.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.NewsActivity;
import com.lanrodex.ariflife.activity.NewsCategoryListActivity;
import com.lanrodex.ariflife.manager.NewsCategoryManager;

import java.time.Duration;

import org.junit.Test;

public class NewsTest extends AppTestCase {

    @Test
    public void newsShowsActiveCategoriesAndTheSelectedOnesItemsNewestFirst() {
        ArifLifeActivity app = startWithRegion(0);
        NewsActivity news = openTab(app, "news", NewsActivity.class);
        Gallery gallery = news.findViewById(R.id.newCategoryGallery);
        ListView list = news.findViewById(R.id.newsListView);

        // Only two categories show in the gallery while the settings list has three, so the one
        // that is off is left out.
        assertEquals(2, gallery.getCount());
        assertEquals("Local", gallery.getItemAtPosition(0));
        assertEquals("Sports", gallery.getItemAtPosition(1));
        // Three rows, with the items at positions 1 and 2.
        assertEquals(3, list.getCount());
        assertEquals("Street fair this weekend", text(row(list, 1), R.id.titleTextView));
        // Item dates show month name, day and year.
        assertEquals("May 12, 2026", text(row(list, 1), R.id.dateTextView));
        assertEquals("New library opens", text(row(list, 2), R.id.titleTextView));

        // A plain tap opens the item's link.
        row(list, 1).performClick();
        assertEquals("http://www.community-sync.example/news/402", shadowOf(news).getNextStartedActivity().getDataString());
        long down = SystemClock.uptimeMillis();
        // Holding the press for a second on the main looper lets the long-press timeout fire
        // before the release.
        row(list, 1).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, 1).dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press starts a chooser that wraps a share intent whose subject begins with the
        // title and the link.
        Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Street fair this weekend, http://"));
        // Nothing else was started, so the release did not also count as a tap.
        assertNull(shadowOf(news).getNextStartedActivity());

        gallery.setSelection(1);
        // The selection listener is called directly, and the list then shows the second category's
        // items.
        news.onItemSelected(gallery, null, 1, 1);
        assertEquals("Lions win the opener", text(row(list, 1), R.id.titleTextView));
        int unselected = ((TextView) gallery.getAdapter().getView(0, null, gallery)).getCurrentTextColor();
        int header = ((ColorDrawable) ((View) gallery.getParent()).getBackground()).getColor();
        // Uses the WCAG contrast ratio, (L1 + 0.05) / (L2 + 0.05), requiring unselected gallery
        // text against the header background to reach the 4.5 minimum for normal text.
        assertTrue((Color.luminance(unselected) + 0.05) / (Color.luminance(header) + 0.05) >= 4.5);

        news.findViewById(R.id.settingsButton).performClick();
        assertEquals(NewsCategoryListActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedCategoryIsShownOrHiddenAndFlagsANewsSync() throws Exception {
        ArifLifeActivity app = startWithRegion(0);
        NewsActivity news = openTab(app, "news", NewsActivity.class);
        news.findViewById(R.id.settingsButton).performClick();
        NewsCategoryListActivity categories = follow(news, NewsCategoryListActivity.class);

        // The settings list shows all three categories, including Archive, which is off.
        assertEquals(3, categories.getListView().getCount());
        View archive = row(categories.getListView(), 0);
        assertEquals("Archive", text(archive, R.id.titleTextView));
        assertEquals(View.GONE, archive.findViewById(R.id.selectedIndicator).getVisibility());

        // Tapping Archive turns it on: its indicator shows, its stored status becomes 1 and the
        // app is flagged to sync news again.
        archive.performClick();
        assertEquals(View.VISIBLE, archive.findViewById(R.id.selectedIndicator).getVisibility());
        assertEquals(Long.valueOf(1), new NewsCategoryManager(app).getNewsCategoryById(3L).getStatus());
        assertEquals(Boolean.TRUE, ((ArifLifeApp) app.getApplication()).get(ContextField.NEWS_SYNC_NEEDED));

        // Tapping category 1 turns it off, storing status 0.
        row(categories.getListView(), 1).performClick();
        assertEquals(Long.valueOf(0), new NewsCategoryManager(app).getNewsCategoryById(1L).getStatus());
    }
}
