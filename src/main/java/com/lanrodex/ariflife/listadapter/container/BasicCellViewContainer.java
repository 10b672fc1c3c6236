/*
 * Caches a row's title text and selected indicator. Each is looked up in the given cell view on
 * first request and reused after that, but a null result is looked up again on the next call.
 */
package com.lanrodex.ariflife.listadapter.container;

import android.view.View;
import android.widget.TextView;

import com.lanrodex.ariflife.R;

public class BasicCellViewContainer {
	
	protected View selectedIndicatorView;
	protected TextView titleTextView = null;
	protected View cellView;
	
	public BasicCellViewContainer(View cellView) {
		this.cellView = cellView;
	}
	
	public View getCellView() {
		return cellView;
	}
	
	public TextView getTitleTextView() {
		if (titleTextView == null) {
			titleTextView = (TextView) cellView.findViewById(R.id.titleTextView);
		}
		return titleTextView;
	}
	
	public View getSelectedIndicatorView() {
		if (selectedIndicatorView == null) {
			selectedIndicatorView = cellView.findViewById(R.id.selectedIndicator);
		}
		return selectedIndicatorView;
	}
}
