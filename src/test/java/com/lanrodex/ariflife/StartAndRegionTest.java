/*
 * Robolectric tests of the first launch and of region and community choice, driven by AppTestCase
 * helpers against the test server, whose recorded regions, communities and requests the assertions
 * read. They check what a fresh start shows and opens, the restart message when the service
 * answers with an empty object, how a chosen region is saved locally and on the server and brings
 * the games tab, how a community list keeps to two picks while never dropping the last, and what
 * the settings tab shows and opens.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.RegionCommunityListActivity;
import com.lanrodex.ariflife.activity.SettingsActivity;
import com.lanrodex.ariflife.entity.UserConfig.UserConfigKey;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.manager.UserConfigManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartAndRegionTest extends AppTestCase {

    @Test
    public void startSyncsRegionsShowsTabsAndOpensTheRegionSelector() throws Exception {
        // With no region chosen yet, start must sync regions, build four tabs without games, mark
        // the app authorized, show the banner and send the user to the region selector with a
        // toast asking for a region.
        ArifLifeActivity app = startApp();
        ArifLifeApp context = (ArifLifeApp) app.getApplication();

        assertEquals("an-null", context.get(ContextField.TMID));
        assertTrue(RegionManager.regionsAvailable(app));
        assertEquals(Arrays.asList("places", "events", "news", "settings"), tabTags(app));
        TabHost.TabSpec places = shadowOf(app.getTabHost()).getSpecByTag("places");
        assertEquals("Places", shadowOf(places).getIndicatorLabel());
        assertTrue(shadowOf(places).getIndicatorIcon() instanceof StateListDrawable);
        assertEquals("1", context.get(ContextField.AUTHORIZED_FLAG));
        assertEquals(View.VISIBLE, app.findViewById(R.id.adContainerView).getVisibility());
        assertEquals("Please select a region...", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegionCommunityListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, false));
    }

    @Test
    public void aServiceThatAnswersNothingLeavesTheRestartMessageOnScreen() throws Exception {
        // Every reply from the test server becomes "{}", so start gets nothing usable and the
        // overlay must keep the restart message.
        serveSample(sample -> "{}");
        ArifLifeActivity app = startApp();
        assertEquals(View.VISIBLE, app.findViewById(R.id.activityScreenView).getVisibility());
        assertEquals("It seems things aren't working right. Please restart the application. Thanks.",
                text(app.getWindow().getDecorView(), R.id.activityScreenDialogTextView));
    }

    @Test
    public void choosingARegionSavesAndSendsItAndBringsTheTournamentTab() throws Exception {
        ArifLifeActivity app = startApp();
        RegionCommunityListActivity selector = follow(app, RegionCommunityListActivity.class);
        assertEquals("Bay Area", ((TextView) row(selector.getListView(), 0).findViewById(R.id.titleTextView)).getText());

        row(selector.getListView(), 0).performClick();
        // The server call runs off the main thread, so the test waits until the server has
        // recorded a region for this device's id.
        awaitStub(() -> server.regions.containsKey("an-null"));

        assertEquals("1", server.regions.get("an-null"));
        UserConfigManager ucm = new UserConfigManager(app);
        assertEquals("1", ucm.getValueForKey(UserConfigKey.SELECTED_REGION));
        // Choosing a region clears the event update timestamp and flags a places sync, so both
        // tabs reload for the new region; the second server-settings request follows the same
        // change, after the one made at start.
        assertEquals("", ucm.getValueForKey(UserConfigKey.EVENT_LAST_UPDATE_TS));
        assertEquals(Boolean.TRUE, ((ArifLifeApp) app.getApplication()).get(ContextField.PLACE_SYNC_NEEDED));
        assertTrue(selector.isFinishing());
        assertEquals(2, server.requests.stream().filter(r -> r.contains("getAndroidServerSettings")).count());

        // The games tab appears only once the tabs resume after the choice, placed between events
        // and news.
        resumeTabs();
        assertEquals(Arrays.asList("places", "events", "games", "news", "settings"), tabTags(app));
    }

    @Test
    public void leavingTheTournamentRegionRemovesItsTab() {
        ArifLifeActivity app = startWithRegion(0);
        SettingsActivity settings = openTab(app, "settings", SettingsActivity.class);
        assertEquals("Bay Area", ((TextView) settings.findViewById(R.id.titleTextView)).getText());

        settings.findViewById(R.id.regionView).performClick();
        RegionCommunityListActivity selector = follow(settings, RegionCommunityListActivity.class);
        // Leaving Bay Area for the region in row 1 and resuming the tabs must drop the games tab
        // again.
        row(selector.getListView(), 1).performClick();
        settle();
        resumeTabs();

        assertEquals(Arrays.asList("places", "events", "news", "settings"), tabTags(app));
    }

    @Test
    public void communitiesAreChosenUpToTwoAndTheLastCannotBeRemoved() throws Exception {
        ArifLifeActivity app = startApp();
        Intent intent = new Intent(app, RegionCommunityListActivity.class)
                .putExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, false)
                .putExtra(RegionCommunityListActivity.SETTINGS_MAX_SELECTION, 2);
        RegionCommunityListActivity selector = Robolectric.buildActivity(RegionCommunityListActivity.class, intent).setup().get();
        UserConfigManager ucm = new UserConfigManager(app);

        // Clicking the only selected community a second time must not remove it: the saved value
        // stays "2", its indicator stays on and the screen stays open.
        row(selector.getListView(), 1).performClick();
        row(selector.getListView(), 1).performClick();
        assertEquals("2", ucm.getValueForKey(UserConfigKey.SELECTED_COMMS));
        assertEquals(View.VISIBLE, row(selector.getListView(), 1).findViewById(R.id.selectedIndicator).getVisibility());
        assertFalse(selector.isFinishing());

        // The second pick reaches the limit of two, so the ids are saved in pick order as "2,1",
        // sent to the server, and the screen finishes.
        row(selector.getListView(), 0).performClick();
        awaitStub(() -> "2,1".equals(server.comms.get("an-null")));
        assertEquals("2,1", ucm.getValueForKey(UserConfigKey.SELECTED_COMMS));
        assertEquals("2,1", server.comms.get("an-null"));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void settingsShowTheRegionAndOpenTheSelectorAndTheMarket() {
        ArifLifeActivity app = startWithRegion(1);
        SettingsActivity settings = openTab(app, "settings", SettingsActivity.class);
        assertEquals("Capital Region", ((TextView) settings.findViewById(R.id.titleTextView)).getText());

        // The selector opened from the region row allows a region change and arrives with
        // community 2 preselected; the arifzefen row then opens a "market" URI.
        settings.findViewById(R.id.regionView).performClick();
        Intent selector = shadowOf(settings).getNextStartedActivity();
        assertTrue(selector.getBooleanExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, false));
        assertArrayEquals(new long[] {2}, selector.getLongArrayExtra(RegionCommunityListActivity.SETTINGS_SELECTED_IDS));

        settings.findViewById(R.id.arifzefenRow).performClick();
        assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
    }
}
