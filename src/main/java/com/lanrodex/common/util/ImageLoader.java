/*
 * Fills each image type of a Media object from the shared bitmap cache, then from the image
 * database, and downloads only when both miss or a refresh is forced. loadImage posts an AsyncTask
 * onto the UI thread of the ArifCore activity. The task notifies the delegate on the UI thread
 * before and after, and does the lookups and downloads in the background. initilizeImageLoader
 * must be called first.
 */
package com.lanrodex.common.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanrodex.common.data.Media;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.database.DatabaseImageInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    private static final String TAG = "EXAMPLESOFT.IMAGE_LOADER";

    private static ImageLoader sharedImageLoader = null;

    private static ArifCore core = null;

    /**
     * One Date per database id, used only as that id's monitor; the map itself is guarded by its
     * own lock.
     */
    private static final Map<String, Date> SYNC = new HashMap<String, Date>();

    private ImageLoader() {
    }

    public synchronized static ImageLoader sharedImageLoader() {
        if (sharedImageLoader == null) {
            sharedImageLoader = new ImageLoader();
        }
        return sharedImageLoader;
    }

    public static void initilizeImageLoader(final ArifCore arifCore) {
        core = arifCore;
    }

    public boolean loadImage(final Media media, final ImageLoaderInterface delegate, final Object context, boolean forceRefresh) {
        // Without a core there is no activity to post to and no database, so the request is
        // refused rather than queued.
        if (core == null) {
            return false;
        }
        doLoadImage(new Profile(media, delegate, context, forceRefresh));
        return true;
    }

    private void doLoadImage(final Profile profile) {
        // Load image in a background thread:
        core.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // AsyncTask must be created and executed on the UI thread; the task reads its own
                // profile field, not the execute argument.
                new ImageLoaderThread(profile).execute(profile);
            }
        });
    }

    private static class ImageLoaderThread extends AsyncTask<Profile, Void, Profile> {
        final Profile profile;

        public ImageLoaderThread(Profile profile) {
            this.profile = profile;
        }

        @Override
        protected void onPreExecute() {
            profile.delegate.startedLoadingImage(profile.media, profile.context);
        }

        @Override
        protected Profile doInBackground(Profile... params) {
            Date lock;
            for (String type : profile.media.getImageTypes()) {
                String databaseId = profile.media.getDatabaseId(type);
                // Gets or creates the id's lock under the map lock, so two tasks for the same id
                // share one monitor.
                synchronized (SYNC) {
                    lock = SYNC.get(databaseId);
                    if (lock == null) {
                        SYNC.put(databaseId, new Date());
                        lock = SYNC.get(databaseId);
                    }
                }
                // The id's lock is held across check, download and save, so a second task for the
                // same image waits and then finds it in the cache or database instead of
                // downloading it again.
                synchronized (lock) {
                    if (!profile.forceRefresh) {
                        if (!profile.media.hasImage(type)) {
                            loadImages(profile.media, core.getDatabaseImageInterface(), type);
                        }
                        if (profile.media.hasImage(type)) {
                            continue;
                        }
                    } else {
                        // set null before save
                        profile.media.setImage(null, type);
                    }
                    // Reached when a refresh is forced or when neither the cache nor the database
                    // had the image; a null result leaves the image unset.
                    byte[] data = Server.downloadData(profile.media.getImageUrl(type));
                    if (data != null) {
                        profile.media.setImage(ImageUtility.bitmapFromData(data), type);
                    }
                    // Save the image into database and cache
                    saveImages(profile.media, core.getDatabaseImageInterface(), data, type);
                    // When the download or decode failed, the default image from the cache is
                    // used; if no default is stored, setImage ignores the null.
                    if (!profile.media.hasImage(type)) {
                        ImageCache.setImage(profile.media.getImageCacheKey(type), ImageCache.getImage(ImageCache.DEFAULT_IMAGE_KEY));
                        profile.media.setImage(ImageCache.getImage(ImageCache.DEFAULT_IMAGE_KEY), type);
                    }
                }
            }
            return profile;
        }

        @Override
        protected void onPostExecute(Profile result) {
            profile.delegate.doneLoadingImage(profile.media, profile.context);
        }
    }

    private static void loadImages(final Media media, final DatabaseImageInterface databaseImageInterface, String type) {
        if (media != null) {
            // first check image cache store
            media.setImage(ImageCache.getImage(media.getImageCacheKey(type)), type);
            if (!media.hasImage(type)) { // if not found, check in database
                // The database is keyed by database id and holds raw bytes, so a hit must be
                // decoded and is then cached under the cache key.
                byte[] data = databaseImageInterface.getImage(media.getDatabaseId(type));
                if (data != null) {
                    media.setImage(ImageUtility.bitmapFromData(data), type);
                    if (media.hasImage(type)) {
                        // put it into cache
                        ImageCache.setImage(media.getImageCacheKey(type), media.getImage(type));
                    }
                }
            }
        }
    }

    private static void saveImages(final Media media, final DatabaseImageInterface databaseImageInterface, byte[] data, String type) {
        // Saves only a decoded download, so bytes that fail to decode never reach the database;
        // the default image is assigned after this call and is never stored here.
        if (!media.hasImage(type) || data == null) { // do nothing
            return;
        }
        // put it to cache
        ImageCache.setImage(media.getImageCacheKey(type), media.getImage(type));
        // put it to database
        databaseImageInterface.saveImage(media.getDatabaseId(type), data);
    }

    /**
     * Bundles one request's arguments so the task can carry them between threads.
     */
    private static class Profile {
        Media media;
        ImageLoaderInterface delegate;
        Object context;
        boolean forceRefresh;

        public Profile(Media media, ImageLoaderInterface delegate, Object context, boolean forceRefresh) {
            this.media = media;
            this.delegate = delegate;
            this.context = context;
            this.forceRefresh = forceRefresh;
        }
    }

    public interface ArifCore {
        public Activity getActivity();

        public DatabaseImageInterface getDatabaseImageInterface();
    }

    public interface ImageLoaderInterface {
        public void startedLoadingImage(Media object, Object context);

        public void doneLoadingImage(final Media source, Object context);
    }
}
