/*
 * Home page with two entry tiles. One click handler opens PinyinActivity for home_vb and
 * MealSetListActivity for any other registered view, which here is home_card.
 */
package com.galrito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrito.R;
import com.galrito.activity.MealSetListActivity;
import com.galrito.activity.PinyinActivity;

/** 首页 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, container, false);
		view.findViewById(R.id.home_vb).setOnClickListener(this);
		view.findViewById(R.id.home_card).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any id other than home_vb falls through to MealSetListActivity. A new tile registered
		// here needs its own check.
		startActivity(new Intent(getActivity(),
				v.getId() == R.id.home_vb ? PinyinActivity.class
						: MealSetListActivity.class));
	}
}
