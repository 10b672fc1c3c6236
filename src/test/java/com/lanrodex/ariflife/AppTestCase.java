package com.lanrodex.ariflife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.PlaceTypesActivity;
import com.lanrodex.ariflife.activity.RegionCommunityListActivity;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.manager.BaseManager;
import com.lanrodex.ariflife.util.Sync;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * Runs the app in Robolectric against the stub service: the app's AsyncTasks run on a paused
 * executor that settle() drains together with the main looper. TLS is the JDK's, as the stub's https
 * server, on the JDK's HTTP server, does not answer Robolectric's Conscrypt.
 */
@RunWith(AppTestCase.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    /**
     * Robolectric, with the app's httpclient in place of the few apache classes android-all holds,
     * and one stub service for the tests of every sandbox.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").doNotAcquirePackage("stub").build();
        }
    }

    protected StubServer server;
    protected PausedExecutorService background;
    protected ActivityController<ArifLifeActivity> main;
    protected ActivityController<PlaceTypesActivity> firstTab;

    @Before
    public void startStub() throws Exception {
        server = StubServer.start(new File(System.getProperty("stub.data", "stubs/server/sample.json")));
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A new app process: no sync listeners and no cached images of earlier runs.
        ReflectionHelpers.setStaticField(Sync.class, "sharedSync", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(com.lanrodex.common.util.ImageCache.class, "CACHE").clear();
        OpenHelperManager.setHelper(null);
    }

    @After
    public void closeDatabase() {
        BaseManager.getDatabaseDirect(RuntimeEnvironment.getApplication()).close();
        OpenHelperManager.setHelper(null);
    }

    /** Restarts the stub on an edited copy of the sample data. */
    protected void serveSample(java.util.function.UnaryOperator<String> edit) throws Exception {
        String sample = new String(Files.readAllBytes(new File("stubs/server/sample.json").toPath()), "UTF-8");
        File data = new File("target/sample-" + System.nanoTime() + ".json");
        Files.write(data.toPath(), edit.apply(sample).getBytes("UTF-8"));
        server = StubServer.start(data);
    }

    /** Runs the main looper and the app's background work until neither has anything left. */
    protected void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (ran == 0 && !background.hasQueuedTasks()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (!background.hasQueuedTasks()) return;
            }
        }
    }

    /**
     * Starts the app as its launcher does, with the first tab's activity as the TabHost starts it,
     * and lets its first syncs finish. Robolectric's TabHost
     * leaves its tab widget and content unset, which a device binds from the layout; they are bound
     * here so that clearing the tabs works as on a device.
     */
    protected ArifLifeActivity startApp() {
        main = Robolectric.buildActivity(ArifLifeActivity.class).setup();
        ReflectionHelpers.setField(main.get().getTabHost(), "mTabWidget", main.get().findViewById(android.R.id.tabs));
        ReflectionHelpers.setField(main.get().getTabHost(), "mTabContent", main.get().findViewById(android.R.id.tabcontent));
        firstTab = Robolectric.buildActivity(PlaceTypesActivity.class, tabIntent(main.get(), "places")).setup();
        settle();
        return main.get();
    }

    /** Starts the app and picks the region at this row of the selector it opens. */
    protected ArifLifeActivity startWithRegion(int row) {
        ArifLifeActivity app = startApp();
        RegionCommunityListActivity selector = follow(app, RegionCommunityListActivity.class);
        row(selector.getListView(), row).performClick();
        settle();
        resumeTabs();
        return app;
    }

    /** Brings the tabs back to the screen, as on the return from another screen. */
    protected void resumeTabs() {
        main.pause();
        firstTab.pause();
        main.resume();
        firstTab.resume();
        settle();
    }

    /** The list's row at this position, laid out as the screen shows it. */
    protected View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of the view with this id under the root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The ids of the objects, in order. */
    protected static List<Long> ids(List<? extends ALObject> objects) {
        List<Long> ids = new ArrayList<>();
        for (ALObject o : objects) ids.add(o.getId());
        return ids;
    }

    /** Waits for a fire-and-forget request of the app to reach the stub. */
    protected void awaitStub(java.util.function.BooleanSupplier reached) throws InterruptedException {
        for (int i = 0; i < 100 && !reached.getAsBoolean(); i++) Thread.sleep(50);
        settle();
    }

    /** The tags of the tab host's current tabs, in order. */
    protected List<String> tabTags(ArifLifeActivity activity) {
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(activity.getTabHost()), "tabSpecs");
        List<String> tags = new ArrayList<>();
        for (TabHost.TabSpec spec : specs) {
            if (spec.getTag().equals("places")) tags.clear();
            tags.add(spec.getTag());
        }
        return tags;
    }

    /** Builds the activity of the tab with this tag from its spec's intent, as the TabHost starts it. */
    protected <T extends Activity> T openTab(ArifLifeActivity activity, String tag, Class<T> type) {
        T tab = Robolectric.buildActivity(type, tabIntent(activity, tag)).setup().get();
        settle();
        return tab;
    }

    private Intent tabIntent(ArifLifeActivity activity, String tag) {
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(activity.getTabHost()), "tabSpecs");
        Intent intent = null;
        for (TabHost.TabSpec spec : specs) {
            if (spec.getTag().equals(tag)) intent = shadowOf(spec).getContentAsIntent();
        }
        return intent;
    }

    /** Starts the activity that the given one asked for last, and lets it settle. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }
}
