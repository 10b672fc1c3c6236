/*
 * Keeps a process-wide handle to the running Application and a shared in-memory store of values
 * keyed by the ContextField enum. onCreate publishes the instance, and getInstance throws
 * IllegalStateException until that has happened. Values live only in this HashMap, so they last as
 * long as the process.
 */
package com.lanrodex.ariflife;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class ArifLifeApp extends Application {

    private static ArifLifeApp instance = null;
    private final Map<ContextField, Object> vars = new HashMap<ContextField, Object>();

    public static ArifLifeApp getInstance() {
        checkInstance();
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private static void checkInstance() {
        if (instance == null)
            throw new IllegalStateException("Application not created yet!");
    }

    public enum ContextField {
		CURRENT_LOCATION,
		TMID,
		AUTHORIZED_FLAG,
		SERVER_MSG_ID,
		SERVER_MSG_TXT,
		MSG_DURATION,
		FLASH_IMAGE_ID,
		FLASH_IMAGE_URL,
		FLASH_IMAGE_DURATION,
		
		EVENT_NEW_IDS,
		PLACE_NEW_IDS,
		GAME_NEW_IDS,
		NEWS_NEW_IDS,
		EVENT_SYNC_NEEDED,
		PLACE_SYNC_NEEDED,
		GAME_SYNC_NEEDED,
		EVENT_SYNC_TIMER,
		PLACE_SYNC_TIMER,
		GAME_SYNC_TIMER,
		NEWS_SYNC_TIMER,
		NEWS_SYNC_NEEDED,
		FLASH_AD_TIMESTEAMP
	}

    /**
     * Returns null for a key that was never put. The value comes back as Object, so the caller
     * must know what type was stored under that key.
     */
    public Object get(ContextField key) {
        return vars.get(key);
    }

    public void put(ContextField key, Object value) {
        vars.put(key, value);
    }
}
