/*
 * Hosts UserFragment in the window content area, then wires the bottom tab bar from TabActivity
 * and highlights the fourth tab's icon and label as the current page.
 */
package com.galrito.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrito.R;
import com.galrito.fragment.UserFragment;

/** 带底部导航栏的账户页面，内容是 UserFragment */
public class UserAccountActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding only on first creation avoids a second fragment after recreation, when the
		// fragment manager restores the existing one.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(Window.ID_ANDROID_CONTENT, new UserFragment()).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// UserFragment 的视图（含底部导航栏）在 onStart 中才建立
		setTab();
		((ImageView) findViewById(R.id.iv_icon4)).setImageResource(R.drawable.personalon);
		((TextView) findViewById(R.id.tv_icon4)).setTextColor(Color.RED);
	}
}
