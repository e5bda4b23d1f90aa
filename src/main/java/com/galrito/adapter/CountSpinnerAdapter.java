/*
 * Feeds quantity strings from an array to a spinner, inflating spinner_item for each row and
 * showing the string at that position; a null array gives no rows.
 */
package com.galrito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrito.R;

public class CountSpinnerAdapter extends BaseAdapter{

	private String[] counts;
	private Context context;
	/**
	 * Reassigned on each getView call, so it holds only the last bound row's view.
	 */
	private TextView tv_spinner_item;
	
	public CountSpinnerAdapter(String[] counts,Context context) {
		this.counts = counts;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return counts != null ? counts.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the quantity string itself, such as "2".
		return counts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
		}
		tv_spinner_item = (TextView) convertView.findViewById(R.id.tv_spinner_item);
		
		tv_spinner_item.setText(counts[position]);
		
		return convertView;
	}

}
