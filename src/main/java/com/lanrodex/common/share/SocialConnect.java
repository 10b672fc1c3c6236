/*
 * Shares content through the Android chooser: push builds one ACTION_SEND intent typed by the MIME
 * enum, puts each map entry under the extra key its Header names, then starts a chooser with the
 * given title. It returns true once the chooser starts, and on any exception from starting it
 * shows a toast, logs, and returns false.
 */
package com.lanrodex.common.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

public class SocialConnect {
	
	private static final String TAG = "LANRODEX.SOCIAL_CONNECT";

	public enum Header {
		SUBJECT() {
			@Override
			public String getExtra() {
				return Intent.EXTRA_SUBJECT;
			}
		},
		TITLE() {
			@Override
			public String getExtra() {
				return Intent.EXTRA_TITLE;
			}
		},
		TEXT() {
			@Override
			public String getExtra() {
				return Intent.EXTRA_TEXT;
			}
		},
		STREAM() {
			@Override
			public String getExtra() {
				return Intent.EXTRA_STREAM;
			}
		}
		;
		
		public abstract String getExtra();
	}
	
	public enum MIME {
		TEXT_PLAIN() {
			@Override
			public String getType() {
				return "text/plain";
			}
		},
		TEXT_HTML() {
			@Override
			public String getType() {
				return "text/html";
			}
		},
		;
		
		public abstract String getType();
	}
	
	public static boolean push(Context context, String chooserMessage, 
							Map<Header, String> content, 
							MIME mime) {
		// A null mime or content throws here, before the try block, rather than returning false.
		Log.i(TAG, "Attempting to share w/ mime type " + mime.name()
						+ " and content: " + content.toString());
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType(mime.getType());
		for(Map.Entry<Header, String> element : content.entrySet()) {
			sendIntent.putExtra(element.getKey().getExtra(), element.getValue());
		}
		
		// SMS hack
		String smsBody = content.get(Header.TEXT);
		// The TEXT value is also copied to the "sms_body" extra key.
		if(smsBody != null) {
			sendIntent.putExtra("sms_body", smsBody);
		}
		
		// pass the stream as a Uri rather than a plain string
		String facebookStream = content.get(Header.STREAM);
		// Replaces the string put under EXTRA_STREAM by the loop with the parsed Uri under the
		// same key.
		if(facebookStream != null) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(facebookStream));
		}
		
		boolean result = false;
		try {
			context.startActivity(Intent.createChooser(sendIntent, chooserMessage));
			result = true;
		} catch (Exception e) {
			Toast.makeText(context, "Share failed. Please try again and make sure"
					+ " you have configured your Android device to allow social"
					+ " media sharing.", Toast.LENGTH_LONG).show();
			Log.e(TAG, "Failed to push", e);
		}
		return result;
	}
}
