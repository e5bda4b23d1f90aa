/*
 * Lets the user pick balance or online payment and stores the choice as the boolean "payonline" in
 * shared preferences. onCreate shows the stored value as two checkboxes in opposite states, and
 * any click closes the page.
 */
package com.galrito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

/** 选择支付方式：余额支付或在线支付 */
@ContentView(R.layout.activity_payment)
public class PayFuncActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.pament_ck_balance)
	private CheckBox pament_ck_balance;
	@ViewInject(R.id.iv_pay_online)
	private CheckBox iv_pay_online;

	private SystemSettingSharedPreferencesUtils ssp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ssp = new SystemSettingSharedPreferencesUtils(this);
		boolean payonline = ssp.readBool("payonline");
		// Both boxes come from one stored flag, so exactly one of them starts checked.
		pament_ck_balance.setChecked(!payonline);
		iv_pay_online.setChecked(payonline);
		pament_ck_balance.setOnClickListener(this);
		iv_pay_online.setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap on either box stores true only for the online box, so the balance box stores
		// false; every tap, back included, then finishes the page.
		if (v.getId() != R.id.button_back)
			ssp.saveBool("payonline", v.getId() == R.id.iv_pay_online);
		finish();
	}
}
