/*
 * Shows category names as gallery items and paints the one at the selected position white on blue,
 * the others light grey on transparent.
 */
package com.lanrodex.ariflife.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The news gallery's category names; the selected one is shown apart from the others.
 */
public class NewsCategoryAdapater extends ArrayAdapter<String> {

	/**
	 * -1 matches no position, so nothing is highlighted at first.
	 */
	private int selected = -1;

	public NewsCategoryAdapater(Context context, List<String> categories) {
		super(context, android.R.layout.simple_gallery_item, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both colours are set on every call, since a reused view keeps its earlier position's
		// colours.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextColor(position == selected ? Color.WHITE : Color.LTGRAY);
		view.setBackgroundColor(position == selected ? Color.rgb(0, 90, 160) : Color.TRANSPARENT);
		return view;
	}

	public void setSelected(int position) {
		selected = position;
		// Redraws the items, clearing the old highlight and painting the new one.
		notifyDataSetChanged();
	}
}
