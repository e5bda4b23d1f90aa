/*
 * Lists Vegetables by name, marks the last tapped row in orange text on a grey background, and
 * opens FoodDetailAcitivity for it. The highlight is held in two fields. old_food is the TextView
 * to reset on the next tap. getView checks old_position so that recycled views show the right
 * colors as rows scroll.
 */
package com.galrito.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrito.R;
import com.galrito.activity.FoodDetailAcitivity;
import com.galrito.bean.Vegetables;

import java.util.List;

public class LetterFoodsAdapter extends BaseAdapter{
	private Context context;
	private List<Vegetables> foods;
	private TextView old_food;
	/**
	 * -1 means no row has been tapped yet, so no row starts highlighted.
	 */
	private int old_position = -1;
	private TextView food_name;
	public LetterFoodsAdapter(Context context,List<Vegetables> foods){
		this.context=context;
		this.foods=foods;
	}
	@Override
	public int getCount() {
		return (foods!=null)?foods.size():0;
	}

	@Override
	public Object getItem(int position) {
		return foods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		Vegetables vb=foods.get(position);
		if(contentview==null){
			contentview=LayoutInflater.from(context).inflate(R.layout.letter_foods_item, null);
		}
		food_name=(TextView) contentview.findViewById(R.id.food_name);
		food_name.setText(vb.getName());
		// Both colors are set on every bind because a recycled view may still carry another row's
		// highlight.
		food_name.setTextColor(Color.parseColor(position == old_position ? "#FF7900" : "#000000"));
		food_name.setBackgroundColor(Color.parseColor(position == old_position ? "#F3F3F3" : "#ffffff"));
		contentview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the previously tapped TextView; it is null before the first tap.
				if(old_food!=null){
					old_food.setTextColor(Color.parseColor("#000000"));
					old_food.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				old_food=(TextView) v.findViewById(R.id.food_name);
				old_position=position;
				old_food.setTextColor(Color.parseColor("#FF7900"));
				old_food.setBackgroundColor(Color.parseColor("#F3F3F3"));
				Intent in=new Intent(context,FoodDetailAcitivity.class);
				// The item is passed under the key "vb".
				in.putExtra("vb", foods.get(position));
				context.startActivity(in);
			}
		});
		
		return contentview;
	}

}
