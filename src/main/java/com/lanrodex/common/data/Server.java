/*
 * Static HTTP GET helpers built on the Apache DefaultHttpClient, each call creating a fresh
 * client. downloadData returns the raw body only for a 200 response, downloadString returns the
 * body of any response as text, and loadJSON parses that text into a JSONObject. Every failure
 * path ends in a null result rather than an exception. makeAsyncHTTPRequest hands a request to
 * AsyncLite and ignores its body.
 */
package com.lanrodex.common.data;

import android.util.Log;

import com.lanrodex.common.util.AsyncLite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	
	private static final String TAG = "LANRODEX.SERVER";
	
	public static byte[] downloadData(String url) {
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpGet mHttpGet = new HttpGet(url);
        
        try {
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
            // Any status other than 200, or a 200 with no entity, falls through to the null
            // return.
            if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            HttpEntity entity = mHttpResponse.getEntity();
	            if (entity != null) {
	            	return EntityUtils.toByteArray(entity);
	            }
            }
        } catch (ClientProtocolException e) {
        	Log.e(TAG + ".DOWNLOAD_DATA", "Error(ClientProtocol) url/" + url, e);
        } catch (IOException e) {
        	Log.e(TAG + ".DOWNLOAD_DATA", "Error(IO) url/" + url, e);
        }
        return null;
	}
	
	/**
	 * Returns null both when the download yields nothing and when the text is not a valid JSON
	 * object; the two cases differ only in the log.
	 */
	public static JSONObject loadJSON(String url) {
		JSONObject result = null;
		String json = downloadString(url);
		if (json == null) {
			Log.e(TAG + ".LOAD_JSON", "Error - got null String for url/" + url);
		} else {
			try {
				result = new JSONObject(json);
			} catch (JSONException e) {
				Log.e(TAG + ".LOAD_JSON", "Error(JSONException) url/" + url, e);
			}
		}
		return result;
	}
	
	public static String downloadString(String url) {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			// The status code is not checked here, so a 404 page body comes back as a normal
			// string; protocol and IO errors leave result null.
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if(entity != null) {
				Log.v("Server", entity.toString());
				InputStream instream = entity.getContent();
				result = convertStreamToString(instream);
			}
		}  catch (ClientProtocolException e1) {
			
		} catch (IOException e2) {
			
		}
		return result;
	}
	
	public static void makeAsyncHTTPRequest(final String url) {
		AsyncLite.perform(new Runnable() {
			@Override
			public void run() {
				Server.downloadString(url);
			}
		});
	}

	private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
 
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line is re-terminated with \n; "a\r\nb"
                // becomes "a\nb\n", always ending in a newline when any line was read.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
				is.close();
			} catch (IOException e) {
			}
        }
        return sb.toString();
    }

	public static String getShortURL(String url) {
		return url;
	}

}
