package com.lanrodex.common.util;

import java.net.URLEncoder;

public class Constants {

    public static final String TAG = "EXAMPLESOFT";

    public static String DATABASE_NAME = "ariflife1.0.2.db";

    public static int DATABASE_VERSION = 1;

    /**
     * Builds the bit.ly v3 shorten request for longUrl, encoded, asking for a JSON response.
     */
    public static String SHORT_URL(String longUrl) {
        return String.format("http://api.bit.ly/v3/shorten?login=%s&apiKey=%s&longUrl=%s&format=json", "examplesoft", "YOUR_BITLY_API_KEY", URLEncoder.encode(longUrl));
    }
}
