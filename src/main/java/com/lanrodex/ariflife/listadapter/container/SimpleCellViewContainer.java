/*
 * Caches the child views of a simple row: an image with its loading spinner, the title and detail
 * texts, and the disclosure button and indicator. The view passed in is the cell itself, and each
 * lookup searches it directly. A lookup runs once for each child as long as it returns non-null.
 */
package com.lanrodex.ariflife.listadapter.container;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.ariflife.R;

public class SimpleCellViewContainer {
	
	/**
	 * getCellView returns this view as it is, and every lookup searches its subtree.
	 */
	protected View cellView = null;
	protected ImageView imageView = null;
	protected ProgressBar imageLoadingProgressBar = null;
	protected TextView titleTextView = null; 
	protected TextView detailTextView = null;
	protected Button disclosureButton = null;
	protected View disclosureIndicatorView = null;
	
	public SimpleCellViewContainer(View cellView) {
		this.cellView = cellView;
	}
	
	public View getCellView() {
		return cellView;
	}
	
	public ImageView getImageView() {
		if (imageView == null) {
			// A null lookup is not cached, so it repeats on each call if the layout lacks the id.
			imageView = (ImageView) cellView.findViewById(R.id.imageView);
		}
		return imageView;
	}
		
	public ProgressBar getImageLoadingProgressBar() {
		if (imageLoadingProgressBar == null) {
			imageLoadingProgressBar = (ProgressBar) cellView.findViewById(R.id.imageLoadingProgressBar);
		}
		return imageLoadingProgressBar;
	}
	
	public TextView getTitleTextView() {
		if (titleTextView == null) {
			titleTextView = (TextView) cellView.findViewById(R.id.titleTextView);
		}
		return titleTextView;
	}
	
	public TextView getDetailTextView() {
		if (detailTextView == null) {
			detailTextView = (TextView) cellView.findViewById(R.id.detailTextView);
		}
		return detailTextView;
	}
	
	public Button getDisclosureButton() {
		if (disclosureButton == null) {
			// The cast assumes the disclosureButton id names a Button; any other view type throws
			// ClassCastException on first access.
			disclosureButton = (Button) cellView.findViewById(R.id.disclosureButton);
		}
		return disclosureButton;
	}
	
	public View getDisclosureIndicatorView() {
		if (disclosureIndicatorView == null) {
			disclosureIndicatorView = cellView.findViewById(R.id.disclosureIndicator);
		}
		return disclosureIndicatorView;
	}


}
