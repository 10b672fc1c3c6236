// Stand-in for the push service's client library (the service can't be reached here): register
// answers as the service does, with a REGISTRATION intent carrying a fresh registration_id,
// delivered to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "gcm";

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" until registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }

    public static void register(Context context, String senderId) {
        String regId = UUID.randomUUID().toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra("registration_id", regId);
        context.startService(intent);
    }
}
