/*
 * Hosts the app's four bottom tabs in a FragmentTabHost, building each tab from the same index of
 * fragmentArray, titleArray and images, and starts NotificationService when created. Picking the
 * account tab with no stored user id opens LoginActivity. The result code that comes back decides,
 * through the handler, whether to fall back to the home tab or stay on the account tab. A launch
 * intent whose "notification" extra equals "notification" opens straight onto the account tab.
 */
package com.galrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.fragment.ClassficationFragment;
import com.galrito.fragment.HomePageFragment;
import com.galrito.fragment.MyBasketFragment;
import com.galrito.fragment.UserFragment;
import com.galrito.service.NotificationService;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

@ContentView(R.layout.main)
public class ActivityMain extends FragmentActivity {
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;
	/**
	 * The three arrays are read by the same index, so they must keep the same length and order.
	 * The loop count comes from this one, and index 3 is the account tab that other code selects
	 * by number.
	 */
	private Class[] fragmentArray = new Class[] { HomePageFragment.class,
			ClassficationFragment.class, MyBasketFragment.class,
			UserFragment.class };
	// 存放文本
	private String[] titleArray = new String[] { "首页", "分类", "我的菜篮", "账户" };
	// 存放图片
	private int[] images = new int[] { R.drawable.home, R.drawable.type,
			R.drawable.basket, R.drawable.personal };

	/**
	 * Created on the main thread, so messages from toHome and toUser switch tabs there after the
	 * current callback returns. What 1 selects tab 0, what 2 selects tab 3, and any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mTabHost.setCurrentTab(0);
			} else if (msg.what == 2) {
				mTabHost.setCurrentTab(3);
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	public void toHome() {
		handler.sendEmptyMessage(1);
	}

	public void toUser() {
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "galrito";
		ViewUtils.inject(this);
		setupTabView();
		Intent i = new Intent(this, NotificationService.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(i);
	}

	private void setupTabView() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// 去掉分割线
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the titles, so this matches the fourth tab. A user id of "0", which
				// is also the default when none is stored, counts as logged out and opens login
				// with request code 3.
				if (tabId.equals("账户")) {
					if (new SystemSettingSharedPreferencesUtils(
							ActivityMain.this).readStr("userId", "0").equals(
							"0")) {
						Intent i = new Intent(ActivityMain.this,
								LoginActivity.class);
						startActivityForResult(i, 3);
					}
				}
			}
		});
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		Intent i = getIntent();
		if (i != null) {
			String notification = i.getStringExtra("notification");
			if (notification != null) {
				if ("notification".equals(notification))
					mTabHost.setCurrentTab(3);
			}
		}
	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom_nav,
				null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(images[index]);

		TextView textView = (TextView) view.findViewById(R.id.tv_icon);
		textView.setText(titleArray[index]);

		return view;
	}

	/**
	 * 当intent有返回值的时候自动执行此方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("userback-------------------------" + resultCode);
		// Result 11 with still no stored user sends the view back to the home tab, and result 200
		// moves it to the account tab. The request code is not checked, so these results act the
		// same whichever screen returned them.
		if (resultCode == 11) {
			String user = new SystemSettingSharedPreferencesUtils(
					ActivityMain.this).readStr("userId", "0");
			if (user.equals("0")) {
				toHome();
			}
		} else if (resultCode == 200) {
			toUser();
		}
	}
}
