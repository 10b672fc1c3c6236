package com.lanrodex.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant reads over a JSONObject: a missing or mistyped value yields null or the given
 * default instead of an exception.
 */
public class JSONWrapper {
    JSONObject json;

    public JSONWrapper(JSONObject json) {
        this.json = json;
    }

    public JSONObject json() {
        return this.json;
    }

    public JSONArray getJSONArray(String name) {
        JSONArray value = null;
        try {
            value = json.getJSONArray(name);
        } catch (Exception e) {
        }
        return value;
    }

    public JSONObject getJSONObject(String name) {
        JSONObject value = null;
        try {
            value = json.getJSONObject(name);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Replaces the wrapped object with the named child. On failure json becomes null, and the
     * getX(name, def) methods then return their defaults, the getJSONX methods null.
     */
    public boolean loadJSONObject(String name) {
        json = getJSONObject(name);
        return json != null;
    }

    public int getInt(String name, int def) {
        int value = def;
        try {
            value = json.getInt(name);
        } catch (Exception e) {
        }
        return value;
    }

    public String getString(String name, String def) {
        String value = def;
        try {
            // Only a found value is trimmed; the default comes back as passed, also for a JSON null.
            if (!json.isNull(name)) value = json.getString(name).trim();
        } catch (Exception e) {
        }
        return value;
    }

    public boolean getBoolean(String name, boolean def) {
        boolean value = def;
        try {
            value = json.getBoolean(name);
        } catch (Exception e) {
        }
        return value;
    }

    public double getDouble(String name, double def) {
        double value = def;
        try {
            value = json.getDouble(name);
        } catch (Exception e) {
        }
        return value;
    }
}
