/*
 * Prints and pictures the main screen after start, then the region selector it launches, asserting
 * nothing. Each picture draws the window's decor view into a bitmap, which needs the native
 * graphics mode set on the class.
 */
package com.lanrodex.ariflife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.RegionCommunityListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, with Robolectric as its host: the stub service on the data file (-Dstub.data,
 * by default the sample), the launcher activity through the manifest, its syncs settled; it prints
 * what the screens show and saves pictures of them under target/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        ArifLifeActivity app = startApp();
        System.out.println("== " + app.getTitle());
        // The tab host shadow keeps its specs in a private "tabSpecs" field, read by reflection to
        // print every tab label in order.
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(app.getTabHost()), "tabSpecs");
        for (TabHost.TabSpec spec : specs) System.out.println("tab: " + shadowOf(spec).getIndicatorLabel());
        View overlay = app.findViewById(R.id.activityScreenView);
        TextView text = app.findViewById(R.id.activityScreenDialogTextView);
        // The overlay prints as "(hidden)" when not visible, as its dialog text when that text is
        // visible, and otherwise as "(flash image)", a shown overlay without text.
        System.out.println("overlay: " + (overlay.getVisibility() != View.VISIBLE ? "(hidden)"
                : text.getVisibility() == View.VISIBLE ? text.getText() : "(flash image)"));
        System.out.println("banner ad shown: " + (app.findViewById(R.id.adContainerView).getVisibility() == View.VISIBLE));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        save(app, "start-main.png");

        Activity next = follow(app, RegionCommunityListActivity.class);
        System.out.println("== next: " + next.getClass().getSimpleName() + " \"" + next.getTitle() + "\"");
        ListAdapter rows = ((ListView) next.findViewById(android.R.id.list)).getAdapter();
        // Selector rows are Media items, printed by name.
        for (int i = 0; i < rows.getCount(); i++) System.out.println("row: " + ((com.lanrodex.common.data.Media) rows.getItem(i)).getName());
        save(next, "start-region-selector.png");
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB_8888 bitmap and writes it as PNG to
     * target/name; the view must already have a size, since a zero width or height makes
     * createBitmap throw, and the target directory must exist or the stream fails to open.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
