/*
 * Adapts a String array to grid cells inflated from letter_item, reusing recycled cells and
 * setting each cell's text to its letter. A null array gives zero cells.
 */
package com.galrito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrito.R;

/**
 * The letter grid of the first-letter search: one letter per cell.
 */
public class LetterAdapter extends BaseAdapter {
	private Context context;
	private String[] letters;

	public LetterAdapter(Context context, String[] letters) {
		this.context = context;
		this.letters = letters;
	}

	@Override
	public int getCount() {
		return (letters != null) ? letters.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return letters[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the array changes.
		return position;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		if (contentview == null) {
			// Inflating with the parent and attachToRoot false applies the parent's layout params
			// without adding the view; the cast below needs letter_item's root to be a TextView.
			contentview = LayoutInflater.from(context).inflate(R.layout.letter_item, parent, false);
		}
		((TextView) contentview).setText(letters[position]);
		return contentview;
	}
}
