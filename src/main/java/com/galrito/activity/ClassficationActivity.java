/*
 * Category screen: seven colored tiles each open FoodsListAcitivity, with the tile's label as
 * searchValue and searchType 1. The activity is both click and touch listener for every tile, so
 * pressing a tile shrinks it and releasing or cancelling enlarges it again. The left and right
 * panels replay their entrance animations on each resume.
 */
package com.galrito.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.galrito.R;

@ContentView(R.layout.activity_classfi)
public class ClassficationActivity extends TabActivity implements
		View.OnClickListener, View.OnTouchListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTab();
		((ImageView) findViewById(R.id.iv_icon2))
				.setImageResource(R.drawable.typeon);
		((TextView) findViewById(R.id.tv_icon2)).setTextColor(Color.RED);
		// Each tile gets both listeners; onTouch returns false, so the click still reaches onClick
		// after the press animation.
		View rl_green = findViewById(R.id.rl_green);
		rl_green.setOnClickListener(this);
		rl_green.setOnTouchListener(this);
		View rl_red = findViewById(R.id.rl_red);
		rl_red.setOnClickListener(this);
		rl_red.setOnTouchListener(this);
		View rl_balck = findViewById(R.id.rl_balck);
		rl_balck.setOnClickListener(this);
		rl_balck.setOnTouchListener(this);
		View rl_orange = findViewById(R.id.rl_orange);
		rl_orange.setOnClickListener(this);
		rl_orange.setOnTouchListener(this);
		View rl_purple = findViewById(R.id.rl_purple);
		rl_purple.setOnClickListener(this);
		rl_purple.setOnTouchListener(this);
		View rl_white = findViewById(R.id.rl_white);
		rl_white.setOnClickListener(this);
		rl_white.setOnTouchListener(this);
		View rl_yellow = findViewById(R.id.rl_yellow);
		rl_yellow.setOnClickListener(this);
		rl_yellow.setOnTouchListener(this);

		left = findViewById(R.id.left);
		right = findViewById(R.id.right);

		// Loaded once here and reused by onResume, which needs left and right to be set first.
		home_page_item_left_anim = AnimationUtils.loadAnimation(this,
				R.anim.home_page_item_left_anim);
        home_page_item_right_anim = AnimationUtils.loadAnimation(this,
                R.anim.home_page_item_right_anim);
	}

    private View left;
    private View right;

	private Animation home_page_item_left_anim;
	private Animation home_page_item_right_anim;

	public void onResume() {
		super.onResume();

        left.startAnimation(home_page_item_left_anim);
        right.startAnimation(home_page_item_right_anim);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// 获取点击选项卡内容
		String color = ((TextView) ((ViewGroup) ((ViewGroup) v)
				.getChildAt(0)).getChildAt(0)).getText().toString();

		// The label is the first child of the tile's first child; each tile layout must keep a
		// TextView there, or the casts above fail.
		Intent choose = new Intent(ClassficationActivity.this,
				FoodsListAcitivity.class);
		choose.putExtra("searchValue", color);
		choose.putExtra("searchType", 1);

		startActivity(choose);
	}

	/**
	 * setFillAfter keeps the shrunk state until release. ACTION_CANCEL restores the size just like
	 * ACTION_UP, so a touch that slides off a tile does not leave it shrunk.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.home_buttom);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			break;

		case MotionEvent.ACTION_UP:
			animation = AnimationUtils
					.loadAnimation(this, R.anim.home_buttom_big);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			break;
		case MotionEvent.ACTION_CANCEL:
			animation = AnimationUtils
					.loadAnimation(this, R.anim.home_buttom_big);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			break;

		default:
			break;
		}
		return false;
	}

}
