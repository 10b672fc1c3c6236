/*
 * Binds a list of Media items into detail cells. SectionHeader items become header rows; all other
 * items become rows whose title, address, distance, hours, new marker and click action come from
 * the delegate. Row views are reused through a DetailCellViewContainer stored in each view's tag.
 * Items with rank 1 or 2 get a gold or silver star badge. When an item has no image loaded yet,
 * ImageLoader fetches it, and the callback fills the image only if the row still shows that item.
 */
package com.lanrodex.ariflife.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.listadapter.container.DetailCellViewContainer;
import com.lanrodex.common.data.Media;
import com.lanrodex.common.data.SectionHeader;
import com.lanrodex.common.util.ImageLoader;

import java.util.List;

public class ArifDetailAdapter<T extends Media> extends ArrayAdapter<T> {

	/**
	 * Supplies the per-item text, the new flag and the click handling, so the adapter itself does
	 * no formatting.
	 */
	public interface ArifDetailInterface<T> {
		public String getTitle(T t);
		public boolean isNew(T t);
		public String getAddress(T t);
		public String getDistanceFromHere(T t);
		public String getTodayOpenHours(T t);
		public void handleClick(T t);
	}

	private final LayoutInflater inflater;
	private final ArifDetailInterface<T> delegate;

	private List<T> objects;

	public ArifDetailAdapter(final Context context, final List<T> objects, final ArifDetailInterface<T> delegate) {
		super(context, R.layout.location, objects);
		this.objects = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.delegate = delegate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A view is inflated only when there is none to reuse; a reused view keeps its holder in
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_cell, null);
			convertView.setTag(new DetailCellViewContainer(convertView));
		}
		final DetailCellViewContainer holder = (DetailCellViewContainer) convertView.getTag();
		final T object = objects.get(position);

		// Each branch sets the visibility of both the header part and the cell part, because a
		// reused view may come from the other kind of row.
		if (object instanceof SectionHeader) {
			holder.getCellView().setVisibility(View.GONE);
			holder.getSectionHeaderView().setVisibility(View.VISIBLE);
			holder.getSectionTitleTextView().setText(object.getName());

		} else {
			holder.getSectionHeaderView().setVisibility(View.GONE);
			holder.getCellView().setVisibility(View.VISIBLE);

			holder.getTitleTextView().setText(delegate.getTitle(object));
			// The item now shown, which an image load started by an earlier bind checks against.
			holder.getImageView().setTag(object);
			holder.getNewImageView().setVisibility(delegate.isNew(object) ? View.VISIBLE : View.GONE);
			holder.getImageView().setVisibility(View.VISIBLE);
			holder.getAddressTextView().setText(delegate.getAddress(object));

			holder.getDistanceTextView().setText(delegate.getDistanceFromHere(object));
			holder.getHoursTextView().setText(delegate.getTodayOpenHours(object));
			Long rank = object.getRank();
			// Rank 1 shows the gold star and rank 2 the silver one. Null or any other rank, such
			// as 3, hides the badge, which a reused view might still show.
			if (rank != null && (rank.intValue() == 1 || rank.intValue() == 2)) {
				holder.getBadgeImageView().setImageResource(rank.intValue() == 1 ? R.drawable.gold_star: R.drawable.silver_star);
				holder.getBadgeImageView().setVisibility(View.VISIBLE);
			} else {
				holder.getBadgeImageView().setVisibility(View.GONE);
			}

			// Clicking the cell presents details
			holder.getCellView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delegate.handleClick(object);
				}

			});

			// Load the image (progressbar)
			if (object.hasImage(ALObject.IMAGE_TYPES[0])) {
				// This should not happen, but in case the views
				// have not been removed from a strange recycle
				holder.getImageView().setImageBitmap(object.getImage(ALObject.IMAGE_TYPES[0]));
				holder.getImageLoadingProgressBar().setVisibility(View.GONE);

			} else {
				// The old bitmap is cleared and the spinner shown, so a reused view does not show
				// the previous item's picture while the new one loads.
				holder.getImageView().setImageBitmap(null);
				holder.getImageLoadingProgressBar().setVisibility(View.VISIBLE);

				ImageLoader.sharedImageLoader().loadImage(object, new ImageLoader.ImageLoaderInterface() {
					@Override
					public void startedLoadingImage(Media t, Object context) {
					}

					@Override
					public void doneLoadingImage(Media media, Object context) {
						// Confirm this is callback for the displayed ID
						if (media != null && media.getMediaId() == ((Media) holder.getImageView().getTag()).getMediaId()) {
							// Only callbacks for the first image type are handled. When no bitmap
							// arrived, the item's drawable resource is used if it has one, and the
							// spinner is hidden either way.
							if (ALObject.IMAGE_TYPES[0].equals(context)) {
								if (media.getImage(ALObject.IMAGE_TYPES[0]) != null) {
									holder.getImageView().setImageBitmap(media.getImage(ALObject.IMAGE_TYPES[0]));
								} else {
									Integer resourceId = media.getDrawableResourceId();
									if (resourceId != null) {
										holder.getImageView().setImageResource(resourceId);
									}
								}
								holder.getImageLoadingProgressBar().setVisibility(View.INVISIBLE);	
							}
						}
					}
				}, ALObject.IMAGE_TYPES[0], false);
			}

		}
		return convertView;
	}

	public List<T> getObjects() {
		return objects;
	}

	public void setObjects(List<T> objects) {
		this.objects = objects;
	}

}
