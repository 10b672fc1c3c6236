/*
 * Binds news items to list rows and handles gestures on each row. getView reuses or inflates a
 * news_cell row and fills its date, title and description. It also wires a tap to open the article
 * URL through an ACTION_VIEW Intent and a long press to shareNews. shareNews builds a subject and
 * a body from the item and a shortened URL, then passes them to SocialConnect.push with the host
 * Activity.
 */
package com.lanrodex.ariflife.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.NewsItem;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.share.SocialConnect;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends ArrayAdapter<NewsItem> {

	// ================================================================================
	// Instance variables
	// ================================================================================

	private final Activity activity;
	private final LayoutInflater inflater;
	/**
	 * getView reads rows from this list by position, so position must stay below its size.
	 */
	private final List<NewsItem> articles;
	
	// ================================================================================
	// Constructor
	// ================================================================================

	public NewsListAdapter(Activity mainActivity, List<NewsItem> articles) {
		super(mainActivity, R.layout.location, articles);
		this.articles = articles;
		inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = mainActivity;
	}

	// ================================================================================
	// Overridden methods
	// ================================================================================

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A recycled row already holds the news_cell children, so inflation happens only when
		// there is no row to reuse.
		if (v == null) {
			v = inflater.inflate(R.layout.news_cell, null);
		}

		final NewsItem news = articles.get(position);
		
		// Both listeners are set on every call, not only after inflation, because a recycled row
		// must act on the item now at this position rather than the one it showed before.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever text getUrl returns becomes the Intent data; Uri.parse does not
				// validate it.
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(news.getUrl())));
			}
		});
		
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				shareNews(news);
				// Consumes the long press, so the release does not also open the article.
				return true;
			}
		});
		
		TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
		// The pattern gives an abbreviated month name, an unpadded day and a four-digit year, in
		// the device's default locale.
		dateTextView.setText(new SimpleDateFormat("MMM d, yyyy").format(news.getPublishedAt()));
		
		TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
		titleTextView.setText(news.getTitle());
		
		TextView descriptionTextView = (TextView) v.findViewById(R.id.descriptionTextView);
		descriptionTextView.setText(news.getDescription());

		return v;
	}

	// ================================================================================
	// Private methods
	// ================================================================================

	private void shareNews(NewsItem news) {
		// Only the short link goes into the subject and body; the full URL is not included.
		String shortUrl = Server.getShortURL(news.getUrl());
		String timestamp = new SimpleDateFormat("MMM d, yyyy")
				.format(news.getPublishedAt());
		// With title "T", short link "S" and date "D", the subject reads "T, S D, via #ArifLife by
		// #LanroDex".
		String subject = String.format(
				"%s, %s %s, via #ArifLife by #LanroDex", news.getTitle(),
				shortUrl, timestamp);
		// The body runs date, title, description and short link, each separated by a blank line,
		// then ends with the hashtag line.
		String body = String.format("%s\n\n%s\n\n%s\n\n%s\n\n#ArifLife by #LanroDex", timestamp,
				news.getTitle(), news.getDescription(), shortUrl);

		Map<SocialConnect.Header, String> values = new HashMap<SocialConnect.Header, String>();
		values.put(SocialConnect.Header.SUBJECT, subject);
		values.put(SocialConnect.Header.TEXT, body);

		Log.i("EAT", "subject: " + subject + ", body: " + body);

		SocialConnect.push(activity, "Share news: " + news.getTitle(), values,
				SocialConnect.MIME.TEXT_PLAIN);
	}

}
