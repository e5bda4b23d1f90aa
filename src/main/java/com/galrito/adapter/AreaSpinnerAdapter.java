/*
 * Feeds area names from a list of Area objects to a spinner, inflating area_spinner_item for each
 * row and showing the name at that position; a null list gives no rows.
 */
package com.galrito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrito.R;
import com.galrito.bean.Area;

import java.util.List;

public class AreaSpinnerAdapter extends BaseAdapter{

	private List<Area> areas;
	private Context context;
	/**
	 * Overwritten on every getView call, so it holds only the last bound row's text view.
	 */
	private TextView tv_spinner_item;
	
	public AreaSpinnerAdapter(List<Area> areas,Context context) {
		this.areas = areas;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return areas != null ? areas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Area object itself, so a selection listener can read its fields.
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.area_spinner_item, null);
		}
		tv_spinner_item = (TextView) convertView.findViewById(R.id.tv_spinner_item);
		
		tv_spinner_item.setText(areas.get(position).getName());
		
		return convertView;
	}
	
}
