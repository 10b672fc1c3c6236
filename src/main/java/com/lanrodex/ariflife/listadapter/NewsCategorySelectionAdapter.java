/*
 * Lists news categories with a check indicator on those whose status is nonzero, and lets a tap
 * toggle that status between 1 and 0. Each toggle saves the category through a NewsCategoryManager
 * and sets NEWS_SYNC_NEEDED to true in the application object. Row views are reused through a
 * BasicCellViewContainer in each view's tag.
 */
package com.lanrodex.ariflife.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.NewsCategory;
import com.lanrodex.ariflife.listadapter.container.BasicCellViewContainer;
import com.lanrodex.ariflife.manager.NewsCategoryManager;

import java.util.List;

public class NewsCategorySelectionAdapter extends ArrayAdapter<NewsCategory> {

	/**
	 * Created on the first click and reused for later clicks on any row.
	 */
	NewsCategoryManager ncm = null;
	
	private final LayoutInflater inflater;

	private final List<NewsCategory> categories;

	final Context context;

	public NewsCategorySelectionAdapter(final Context context, final List<NewsCategory> categories) {
		super(context, R.layout.location, categories);
		this.context = context;
		this.categories = categories;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.region_cell, null);
			convertView.setTag(new BasicCellViewContainer(convertView));
		}
		final BasicCellViewContainer holder = (BasicCellViewContainer) convertView.getTag();
		final NewsCategory category = categories.get(position);

		// A null status counts as not showing.
		final boolean categoryShowing = (category.getStatus() != null && category.getStatus().intValue() != 0);
		holder.getTitleTextView().setText(category.getName());
		holder.getSelectedIndicatorView().setVisibility(categoryShowing ? View.VISIBLE : View.GONE);

		holder.getCellView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If creating the manager or saving throws, the empty catch ends the handler, so
				// the indicator and the sync flag stay unchanged.
				try {
					if (ncm == null) {
						ncm = new NewsCategoryManager(NewsCategorySelectionAdapter.this.context);
					}
					// Read the current status so repeated clicks keep toggling
					boolean isShowing = (category.getStatus() != null && category.getStatus().intValue() != 0);
					// For example, status 1 becomes 0 and hides the indicator, while a status of
					// null or 0 becomes 1 and shows it.
					category.setStatus(isShowing ? 0l : 1l);
					ncm.createOrUpdate(category);
					holder.getSelectedIndicatorView().setVisibility(isShowing ? View.GONE : View.VISIBLE);
					((ArifLifeApp)NewsCategorySelectionAdapter.this.context.getApplicationContext()).put(ArifLifeApp.ContextField.NEWS_SYNC_NEEDED, true);
				} catch (Exception e) {
				} 				
			}
		});

		return convertView;
	}

}
