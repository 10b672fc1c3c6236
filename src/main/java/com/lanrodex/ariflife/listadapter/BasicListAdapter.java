package com.lanrodex.ariflife.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.listadapter.container.BasicCellViewContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A selectable list. selectedEntities collects preselected rows the first time they bind plus
 * clicked rows, and the delegate receives that same list on each change.
 */
public class BasicListAdapter extends ArrayAdapter<ALObject> {

	public interface BasicListInterface {
		public void handleClick(List<ALObject> selected);
	}

	private final LayoutInflater inflater;
	private final BasicListInterface delegate;

	private List<ALObject> entities;
	/**
	 * Initial selections. Ids are compared after conversion to int, so they must fit in int range.
	 */
	private final long[] selectedIds;
	private final int selectionsAllowed;

	private final List<ALObject> selectedEntities = new ArrayList<ALObject>();
	// Preselected rows already added, so a row bound again is not added again.
	private final Set<ALObject> preselected = new HashSet<ALObject>();

	public BasicListAdapter(final Context context, final List<ALObject> regions, final long[] selectedIds, final int selectionsAllowed, final BasicListInterface delegate) {
		super(context, R.layout.location, regions);
		this.entities = regions;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedIds = selectedIds;
		this.selectionsAllowed = selectionsAllowed;
		this.delegate = delegate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.region_cell, null);
			convertView.setTag(new BasicCellViewContainer(convertView));
		}
		final BasicCellViewContainer holder = (BasicCellViewContainer) convertView.getTag();
		final ALObject entity = entities.get(position);

		holder.getTitleTextView().setText(entity.getName());

		if (selectedIds != null) {
			for (long i : selectedIds) {
				if (i == entity.getId().intValue() && preselected.add(entity)) {
					selectedEntities.add(entity);
				} 
			}
		}
		// The indicator is set on every bind because the view may be recycled from another row.
		holder.getSelectedIndicatorView().setVisibility(selectedEntities.contains(entity) ? View.VISIBLE : View.GONE);

		//Toggle 
		holder.getCellView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (setSelected(entity, holder)) {
					delegate.handleClick(selectedEntities);
				}				
			}

		});

		return convertView;
	}

	// Returns whether or not selection changed
	private boolean setSelected(ALObject entity, BasicCellViewContainer holder) {
		
		// If something already selects, confirm able to unselect
		boolean shouldBlockDeselect = selectedEntities.contains(entity) && selectedEntities.size() == 1; 

		// If something already selected, unselect
		if (selectedEntities.contains(entity)) {
			// The only remaining selection cannot be removed, so at least one stays selected once
			// any is chosen.
			if (!shouldBlockDeselect) {
				selectedEntities.remove(entity);
				holder.getSelectedIndicatorView().setVisibility(View.GONE);	
			} else {
				return false;
			}
		} else {
			// If the user can only select one (i.e. a parent), then clear
			// everything else and add 
			if (selectionsAllowed == 1) {
				// Single-choice mode: a new pick replaces the selection. For example, with A
				// selected, clicking B leaves [B], and the rows are bound again to hide A's indicator.
				selectedEntities.clear();
				selectedEntities.add(entity);
				holder.getSelectedIndicatorView().setVisibility(View.VISIBLE);	
				notifyDataSetChanged();

				// User doesn't have too many selected, then add selected 
			} else if (selectedEntities.size() < selectionsAllowed) {
				selectedEntities.add(entity);
				holder.getSelectedIndicatorView().setVisibility(View.VISIBLE);	

				// Don't care, do nothing
			} else {
				return false;
			}
		}
		return true;
	}

	public List<ALObject> getRegions() {
		return entities;
	}

	public void setRegions(List<ALObject> entities) {
		this.entities = entities;
	}

}
