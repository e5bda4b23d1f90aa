/*
 * Shows one food item's detail page in a WebView, along with its price, a quantity picker and a
 * button that stores the item in the local basket database. The item arrives as a serialized
 * Vegetables extra, and its id forms the detail page URL. The spinner changes that same object,
 * setting its checked flag and count, before onClick saves it. Saving replaces any stored row with
 * the same id, then refreshes the tab count. Back presses inside the WebView step through page
 * history before the activity itself handles them.
 */
package com.galrito.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galrito.R;
import com.galrito.adapter.CountSpinnerAdapter;
import com.galrito.bean.Vegetables;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MealWebViewActivity extends TabActivity implements View.OnClickListener{
	
	private Context context;
	private WebView web;
	private TextView web_tv;
	private ProgressBar progress;
	private String url;
	private DbUtils db;

	/**
	 * Spinner size; counts is sized from it at construction, so changing it here resizes both.
	 */
	private int totalcount = 3;
	private String[] counts = new String[totalcount];
	private CountSpinnerAdapter csa;
	private Vegetables vb;
	private TextView bai;
	/**
	 * Kept and reused so repeated taps update one toast instead of queueing several.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_meal_set_details);
		db = DbUtils.create(this);
		
		super.setTab();
		
		// The "vb" extra is required: if it is missing, vb is null and vb.getId() below throws.
		vb = (Vegetables) getIntent().getSerializableExtra("vb");
		// 加载详情页，提交的资源id为食品的id
		url = "http://www.shop-host.example/Home/detail?cid=" + vb.getId();
		
		String price=vb.getPrice();
		
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.imageButton1).setOnClickListener(this);
		
		TextView taocan = (TextView) findViewById(R.id.taocan);
		taocan.setText("￥"+price);
		
		Spinner meal_set_basket_no = (Spinner) findViewById(R.id.meal_set_basket_no);
		// With totalcount 3, i runs 0..2 and counts becomes "1", "2", "3".
		for (int i = 0; i < totalcount; i++) {
			counts[i] = String.valueOf(i+1);
		}
		csa = new CountSpinnerAdapter(counts, context);
		meal_set_basket_no.setAdapter(csa);
		meal_set_basket_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// Position 0 maps to count "1". Selecting also marks the item checked, so it is
				// counted when the basket totals its checked items.
				vb.setChecked(true);
				vb.setCount(String.valueOf(position+1));
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		TextView tv_food_basket_order=(TextView) findViewById(R.id.tv_food_basket_order);
		tv_food_basket_order.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.web_data_progress);
		progress.setVisibility(View.VISIBLE);
		web_tv = (TextView) findViewById(R.id.web_tv);// 标题
		// 网页控件
		web = (WebView) findViewById(R.id.policy_content);
		setupWebSettings();
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		web.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, and only when history exists; otherwise false lets the
				// activity process Back normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
						String nowUrl = web.getUrl();

						// Pages under this prefix are unwound all the way to the first page in
						// history rather than one step.
						if (nowUrl.startsWith("http://weixin.qq.com")) {
							while (web.canGoBack()) {
								web.goBack();
							}
						} else {
							web.goBack();
						}
						return true;
					}
				}
				return false;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Shown on every update and hidden once progress reaches 100.
				progress.setVisibility(View.VISIBLE);
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				web_tv.setText(title);
			}
		});
		web.loadUrl(url);
	}
	
	private void setupWebSettings() {
		web.setInitialScale(0);		
		web.setVerticalScrollBarEnabled(false);

		WebSettings ws = web.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		try {
			// Resolved by reflection; getMethod throws NoSuchMethodException where the method does
			// not exist. It is invoked only below API 11 on HTC devices, and every failure is
			// ignored.
			Method getMethod = WebSettings.class.getMethod("setNavDump", boolean.class);
			if (Build.VERSION.SDK_INT < 11 && Build.MANUFACTURER.contains("HTC")) {
				getMethod.invoke(ws, true);
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}		
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		
		/*强制开启数据库*/
		ws.setDatabaseEnabled(true);		
		
		/* 启用DOM存储和地理定位 */
		ws.setDomStorageEnabled(true);
		ws.setGeolocationEnabled(true);
		
		// 5 * 1024 * 1024 = 5,242,880 bytes.
		final long SIZE = 5*1024*1024;		
		ws.setAppCacheMaxSize(SIZE);			
		ws.setAppCacheEnabled(true);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_food_basket_order:
			
			try {
				// Looks up a stored row by the item's id to tell a repeat add from a new one.
				Vegetables findById = db.findById(Vegetables.class, vb.getId());
				if (findById != null) {
					if (toast != null) {
						toast.setText("该货品您已购买，已加入购物车");
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();  
					} else {
						toast = Toast.makeText(context, "该货品您已购买，已加入购物车", Toast.LENGTH_SHORT);
						toast.show();
					}
					// Delete then save replaces the stored row with the current count and checked
					// flag.
					db.delete(vb);
					db.save(vb);
				} else {
					db.save(vb);
					// The size is the total stored rows after saving; for example, two earlier
					// items give "（3）".
					List<Vegetables> joinFoods = db.findAll(Vegetables.class);
					if (toast != null) {
						toast.setText("成功加入菜篮（" + joinFoods.size() + "）");
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					} else {
						toast = Toast.makeText(context, "成功加入菜篮（" + joinFoods.size() + "）",
								Toast.LENGTH_SHORT); 
						toast.show();
					}
				}
				// context is this activity, which extends TabActivity, so the tab count refreshes
				// whenever the database steps above succeed. A DbException skips it.
				if (context instanceof TabActivity) {
					((TabActivity)context).setCount();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			break;
			// Both buttons just close the screen.
			case R.id.button1:
			case R.id.imageButton1:
				finish();
			break;
		}
		
		
		
	}

	class FoodsHolder {
		TextView meal_set_name;
		TextView meal_set_details_item_price;
		Spinner meal_set_basket_no;
		TextView tv_food_basket_order;
	}

}
