/*
 * Binds TypeCountObject items into simple cells that show the item's name, a drawable chosen by
 * the delegate and a delegate subtitle, and pass clicks back to the delegate. Row views are reused
 * through a SimpleCellViewContainer kept in each view's tag, so every bind resets the text, image,
 * visibility and click listener.
 */
package com.lanrodex.ariflife.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.listadapter.container.SimpleCellViewContainer;

import java.util.List;

public class ArifListAdapter extends ArrayAdapter<TypeCountObject> {

	public interface ArifListInterface {
		public int getImageResource(TypeCountObject object);
		public String getSubtitleText(TypeCountObject object);
		public void handleClick(TypeCountObject object);
	}

	private final LayoutInflater inflater;
	private final ArifListInterface delegate;

	private List<TypeCountObject> objects;

	public ArifListAdapter(final Context context, final List<TypeCountObject> objects, final ArifListInterface delegate) {
		// The same list goes to ArrayAdapter, which uses it for the row count and getItem, while
		// getView reads the field below.
		super(context, R.layout.location, objects);
		this.objects = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.delegate = delegate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_cell, null);
			convertView.setTag(new SimpleCellViewContainer(convertView));
		}
		SimpleCellViewContainer holder = (SimpleCellViewContainer) convertView.getTag();
		final TypeCountObject object = objects.get(position);

		holder.getTitleTextView().setText(object.getName());

		// An exception from the delegate or from setting the resource is printed, and binding goes
		// on with the remaining fields.
		try {				
			holder.getImageView().setImageResource(
					delegate.getImageResource(object));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These rows show only local drawables, so the loading spinner is hidden.
		holder.getImageLoadingProgressBar().setVisibility(View.GONE);
		holder.getImageView().setVisibility(View.VISIBLE);
		holder.getDetailTextView().setText(delegate.getSubtitleText(object));

		// Clicking the cell presents details
		holder.getCellView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.handleClick(object);
			}

		});

		return convertView;
	}

	public List<TypeCountObject> getObjects() {
		return objects;
	}

	public void setObjects(List<TypeCountObject> objects) {
		this.objects = objects;
	}

}
