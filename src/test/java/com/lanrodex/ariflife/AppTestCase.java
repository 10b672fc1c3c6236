package com.lanrodex.ariflife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.manager.BaseManager;
import com.lanrodex.ariflife.util.Sync;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * Runs the app in Robolectric against the stub service: the app's AsyncTasks run on a paused
 * executor that settle() drains together with the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    protected PausedExecutorService background;
    protected ActivityController<ArifLifeActivity> main;

    @Before
    public void startStub() throws Exception {
        server = StubServer.start(new File(System.getProperty("stub.data", "stubs/server/sample.json")));
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ReflectionHelpers.setStaticField(Sync.class, "sharedSync", null);
        OpenHelperManager.setHelper(null);
    }

    @After
    public void closeDatabase() {
        BaseManager.getDatabaseDirect(RuntimeEnvironment.getApplication()).close();
        OpenHelperManager.setHelper(null);
    }

    /** Runs the main looper and the app's background work until neither has anything left. */
    protected void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Starts the app as its launcher does and lets its first syncs finish. */
    protected ArifLifeActivity startApp() {
        main = Robolectric.buildActivity(ArifLifeActivity.class).setup();
        settle();
        return main.get();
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
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(activity.getTabHost()), "tabSpecs");
        Intent intent = null;
        for (TabHost.TabSpec spec : specs) {
            if (spec.getTag().equals(tag)) intent = shadowOf(spec).getContentAsIntent();
        }
        T tab = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return tab;
    }

    /** Starts the activity that the given one asked for last, and lets it settle. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }
}
