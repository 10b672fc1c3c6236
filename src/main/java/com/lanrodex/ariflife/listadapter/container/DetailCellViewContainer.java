/*
 * Holds one list row's views and looks up each child by id only when it is first asked for,
 * keeping the result in a field. The wrapped view is the row's outer container. The cell, the
 * image and its loading spinner, the title, address, distance and hours texts, the disclosure
 * controls, the section header and the badge are all found inside it. Getters can be called in any
 * order, and each successful lookup runs once per holder.
 */
package com.lanrodex.ariflife.listadapter.container;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.ariflife.R;

public class DetailCellViewContainer {
	
	/**
	 * The root passed to the constructor; every lookup below searches its subtree, including the
	 * one for the cell itself.
	 */
	protected View containerView = null;
	
	/**
	 * Unlike the holders that wrap the cell directly, this is a child found under the id cell, not
	 * the view given to the constructor.
	 */
	protected View cellView = null;
	/**
	 * Each field stays null until its getter first runs, so a subclass reading these protected
	 * fields directly must call the getter first.
	 */
	protected ImageView imageView = null;
	protected ImageView newImageView = null;
	protected ProgressBar imageLoadingProgressBar = null;
	protected TextView titleTextView = null; 
	protected TextView addressTextView = null;
	protected TextView distanceTextView = null;
	protected TextView hoursTextView = null;
	protected Button disclosureButton = null;
	protected View disclosureIndicatorView = null;
	protected View sectionHeaderView = null;
	protected TextView sectionTitleTextView = null;
	protected ImageView badgeImageView = null;
	
	public DetailCellViewContainer(View cellView) {
		containerView = cellView;
	}

	public View getCellView() {
		// A null result, as when the layout has no such id, is not cached, so the search repeats
		// on every call; every getter here works the same way.
		if (cellView == null) {
			cellView = containerView.findViewById(R.id.cell);
		}
		return cellView;
	}
	
	public ImageView getBadgeImageView() {
		if (badgeImageView == null) {
			// The casts assume the layout uses these view types; a view of another type under the
			// id throws ClassCastException on first access.
			badgeImageView = (ImageView) containerView.findViewById(R.id.badgeImageView);
		}
		return badgeImageView;
	}
	
	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) containerView.findViewById(R.id.imageView);
		}
		return imageView;
	}
	
	public ImageView getNewImageView() {
		if (newImageView == null) {
			newImageView = (ImageView) containerView.findViewById(R.id.newImageView);
		}
		return newImageView;
	}
		
	public ProgressBar getImageLoadingProgressBar() {
		if (imageLoadingProgressBar == null) {
			imageLoadingProgressBar = (ProgressBar) containerView.findViewById(R.id.imageLoadingProgressBar);
		}
		return imageLoadingProgressBar;
	}
	
	public TextView getTitleTextView() {
		if (titleTextView == null) {
			titleTextView = (TextView) containerView.findViewById(R.id.titleTextView);
		}
		return titleTextView;
	}
	
	public TextView getAddressTextView() {
		if (addressTextView == null) {
			addressTextView = (TextView) containerView.findViewById(R.id.addressTextView);
		}
		return addressTextView;
	}
	
	public TextView getDistanceTextView() {
		if (distanceTextView == null) {
			distanceTextView = (TextView) containerView.findViewById(R.id.distanceTextView);
		}
		return distanceTextView;
	}
	
	public TextView getHoursTextView() {
		if (hoursTextView == null) {
			hoursTextView = (TextView) containerView.findViewById(R.id.hoursTextView);
		}
		return hoursTextView;
	}
	
	public Button getDisclosureButton() {
		if (disclosureButton == null) {
			disclosureButton = (Button) containerView.findViewById(R.id.disclosureButton);
		}
		return disclosureButton;
	}
	
	public View getDisclosureIndicatorView() {
		if (disclosureIndicatorView == null) {
			disclosureIndicatorView = containerView.findViewById(R.id.disclosureIndicator);
		}
		return disclosureIndicatorView;
	}
	
	public View getSectionHeaderView() {
		if (sectionHeaderView == null) {
			sectionHeaderView = containerView.findViewById(R.id.sectionHeader);
		}
		return sectionHeaderView;
	}
	
	public TextView getSectionTitleTextView() {
		if (sectionTitleTextView == null) {
			sectionTitleTextView = (TextView) containerView.findViewById(R.id.sectionTitleTextView);
		}
		return sectionTitleTextView;
	}


}
