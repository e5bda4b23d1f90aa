/*
 * Shows the category page with the included bottom tab bar hidden, and replays slide-in animations
 * on two side panels each time the page resumes. A tap on any of seven colour tiles opens
 * FoodsListAcitivity with searchType 1. The search value is the text of the tile's first nested
 * child. A touch listener shrinks the tile on press and restores it on release or cancel without
 * consuming the event, so the click still fires.
 */
package com.galrito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galrito.R;
import com.galrito.activity.FoodsListAcitivity;

/** 分类（ClassficationActivity 的页面，底部导航栏隐藏） */
public class ClassficationFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Each id must exist in activity_classfi; otherwise findViewById returns null and setting the
	 * listeners throws.
	 */
	private static final int[] COLORS = { R.id.rl_green, R.id.rl_red,
			R.id.rl_balck, R.id.rl_orange, R.id.rl_purple, R.id.rl_white,
			R.id.rl_yellow };
	private View left, right;

	/** 隐藏页面中 include 的底部导航栏（layout tab） */
	static void hideTab(View root) {
		((View) root.findViewById(R.id.tab_home).getParent())
				.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_classfi, container, false);
		// Hides the parent of tab_home, the included tab layout. MyBasketFragment and UserFragment
		// reuse this helper.
		hideTab(view);
		for (int id : COLORS) {
			View rl = view.findViewById(id);
			rl.setOnClickListener(this);
			rl.setOnTouchListener(this);
		}
		left = view.findViewById(R.id.left);
		right = view.findViewById(R.id.right);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreateView, so the panels animate again whenever the page
		// comes back to the front.
		left.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.home_page_item_left_anim));
		right.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.home_page_item_right_anim));
	}

	@Override
	public void onClick(View v) {
		// Expects tile → ViewGroup → TextView, each at child index 0. Any other structure throws
		// ClassCastException.
		String color = ((TextView) ((ViewGroup) ((ViewGroup) v).getChildAt(0))
				.getChildAt(0)).getText().toString();
		Intent choose = new Intent(getActivity(), FoodsListAcitivity.class);
		choose.putExtra("searchValue", color);
		choose.putExtra("searchType", 1);
		startActivity(choose);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// ACTION_DOWN loads home_buttom; UP and CANCEL load home_buttom_big. fillAfter keeps
			// the last frame, so the tile stays pressed until released.
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					action == MotionEvent.ACTION_DOWN ? R.anim.home_buttom
							: R.anim.home_buttom_big);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		}
		// Returning false leaves the event to the view, so onClick still fires on release.
		return false;
	}
}
