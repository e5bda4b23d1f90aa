/*
 * Lets the user enter or edit a delivery address: name, an 11-digit phone, a default flag and a
 * four-level region chosen through cascading spinners. onCreate takes the address passed in the
 * intent, or starts a new one with flag "0". It then loads the top region level through
 * initSpinner("0", 0). Each loaded list goes into its spinner and posts that spinner's index to
 * the handler, which reselects the saved region. A selection stores the chosen Area in areas[] and
 * loads the next level, so the four levels fill in order. Saving validates with check(), sends
 * every field as GET parameters, and then either opens the main screen or returns the address to
 * the caller.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.AreaSpinnerAdapter;
import com.galrito.bean.Area;
import com.galrito.bean.UserAddr;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_perfect_information)
public class PerfectInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Address being edited; it is created in onCreate when none is passed and is filled from the
	 * inputs on save.
	 */
	private UserAddr addr;
	@ViewInject(R.id.et_user)
	private EditText et_user;
	@ViewInject(R.id.et_phonenumber)
	private EditText et_phonenumber;
	@ViewInject(R.id.spSex_1)
	private Spinner spSex_1;
	@ViewInject(R.id.spSex_2)
	private Spinner spSex_2;
	@ViewInject(R.id.spSex_3)
	private Spinner spSex_3;
	@ViewInject(R.id.spSex_4)
	private Spinner spSex_4;
	@ViewInject(R.id.iv_flag)
	private CheckBox iv_flag;
	/**
	 * spinners[i] and areas[i] hold region level i, from 0 (province) to 3 (mpoint); the handler's
	 * message code uses the same index.
	 */
	private Spinner[] spinners = new Spinner[4];
	private Area[] areas = new Area[4];
	private HttpUtils http = new HttpUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);
		addr = (UserAddr) getIntent().getSerializableExtra("addr");
		if (addr == null) {
			addr = new UserAddr();
			addr.setFlag("0");
		} else {
			// Only the string "1" ticks the box; any other flag value leaves it unchecked.
			if ("1".equals(addr.getFlag()))
				iv_flag.setChecked(true);
			et_user.setText(addr.getName());
			et_phonenumber.setText(addr.getPhone());
		}

		iv_flag.setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);

		// The spinners go into an array so a single listener can find its level by comparing
		// identities.
		spinners[0] = spSex_1;
		spinners[1] = spSex_2;
		spinners[2] = spSex_3;
		spinners[3] = spSex_4;
		for (int i = 0; i < 4; i++)
			spinners[i]
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int postion, long id) {
							// load the next region level below the selected one
							for (int j = 0; j < 4; j++) {
								// Match the spinner that fired by reference so j is its level. For
								// example, a pick on spSex_2 gives j = 1, which stores the city
								// and loads level 2 with the city's code.
								if (spinners[j] == parent) {
									areas[j] = (Area) parent.getAdapter().getItem(
											postion);
									initSpinner(areas[j].getCode(), j + 1);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		// The parent code "0" requests the top level; this starts the chain that fills every lower
		// spinner.
		initSpinner("0", 0);
	}

	/**
	 * Fetches the child regions of parent code id and fills spinner index with them. An index of 4
	 * or more stops the chain after the last level. The request is asynchronous, so the next level
	 * only loads once this one reports a selection.
	 */
	private void initSpinner(String id, final int index) {
		if (index >= 4)
			return;
		String url = "http://api.store.example/api/SysAddr?regionid=" + id;
		// Called before every request, as the other screens do before sending.
		PermitUtils.setPermit(this);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PerfectInfoActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String res = responseInfo.result;
				LogUtils.d(res);
				List<Area> areas = new ArrayList<Area>();
				try {
					JSONObject jo = new JSONObject(res);
					// The success field is compared as a string, so only the text "true" counts;
					// otherwise the server's msg is only logged and the spinner keeps its old
					// list.
					if ("true".equals(jo.getString("success"))) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0, length = ja.length(); i < length; i++) {
							Area area = new Area();
							JSONHandle.toBeanByJSON(ja.getJSONObject(i), area);
							areas.add(area);
						}
						spinners[index].setAdapter(new AreaSpinnerAdapter(
								areas, PerfectInfoActivity.this));
						// Posting the level index lets the handler preselect the saved region only
						// after the adapter holds the new list.
						handler.sendEmptyMessage(index);
					} else
						LogUtils.d(jo.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// preselects the saved address's region on the spinner that just loaded
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (addr != null) {
				// msg.what is the level that just loaded. The matching saved part (province, city,
				// area or mpoint) is compared by code, and the matching row is selected. For
				// example, if the third of five cities has the saved city code, setSelection(2)
				// runs. That selection in turn triggers loading level 2.
				int count = spinners[msg.what].getAdapter().getCount();
				switch (msg.what) {
				case 0:
					for (int i = 0; i < count; i++) {
						String code = ((Area) spinners[msg.what].getAdapter()
								.getItem(i)).getCode();
						if (code.equals(addr.getProvince().getCode())) {
							spinners[msg.what].setSelection(i);
						}
					}
					break;
				case 1:
					for (int i = 0; i < count; i++) {
						String code = ((Area) spinners[msg.what].getAdapter()
								.getItem(i)).getCode();
						if (code.equals(addr.getCity().getCode())) {
							spinners[msg.what].setSelection(i);
						}
					}
					break;
				case 2:
					for (int i = 0; i < count; i++) {
						String code = ((Area) spinners[msg.what].getAdapter()
								.getItem(i)).getCode();
						if (code.equals(addr.getArea().getCode())) {
							spinners[msg.what].setSelection(i);
						}
					}
					break;
				case 3:
					for (int i = 0; i < count; i++) {
						String code = ((Area) spinners[msg.what].getAdapter()
								.getItem(i)).getCode();
						if (code.equals(addr.getMpoint().getCode())) {
							spinners[msg.what].setSelection(i);
						}
					}
					break;
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_save:
			if (check()) {
				try {
					addr.setName(et_user.getText().toString());
					addr.setPhone(et_phonenumber.getText().toString());
					// The address keeps the string forms of the chosen Areas, while the request
					// below sends each level's code and URL-encoded name separately.
					addr.setProvince(areas[0].toString());
					addr.setCity(areas[1].toString());
					addr.setArea(areas[2].toString());
					addr.setMpoint(areas[3].toString());
					String addr_url = "http://api.store.example/api/UserAddr?"
							+ "flag=" + (iv_flag.isChecked() ? "1" : "0")
							+ "&provinceid=" + areas[0].getCode() + "&province="
							+ URLEncoder.encode(areas[0].getName(), "utf-8")
							+ "&cityid=" + areas[1].getCode() + "&city="
							+ URLEncoder.encode(areas[1].getName(), "utf-8")
							+ "&areaid=" + areas[2].getCode() + "&area="
							+ URLEncoder.encode(areas[2].getName(), "utf-8")
							+ "&mpointid=" + areas[3].getCode() + "&mpoint="
							+ URLEncoder.encode(areas[3].getName(), "utf-8")
							+ "&name="
							+ URLEncoder.encode(addr.getName(), "utf-8")
							+ "&phone=" + addr.getPhone();
					// An aid is added only when the address already carries a non-empty ID, which
					// marks an edit of a stored address rather than a new one.
					if (!TextUtils.isEmpty(addr.getAID())) {
						addr_url += "&aid=" + addr.getAID();
					}
					LogUtils.d(addr_url);
					// A negative expiry for this request keeps the library from answering a
					// repeated save URL with a cached earlier reply.
					http.configCurrentHttpCacheExpiry(-1000 * 10);
					http.send(HttpRequest.HttpMethod.GET, addr_url,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtils.d(responseInfo.result.toString());
									try {
										JSONObject jb = new JSONObject(
												responseInfo.result.toString());
										String success = jb
												.getString("success");
										if ("true".equals(success)) {
											Toast.makeText(
													PerfectInfoActivity.this,
													"保存成功!", Toast.LENGTH_LONG)
													.show();
											// Callers coming from registration pass
											// registerSuccess=true and are sent on to the main
											// screen.
											boolean registerSuccess = getIntent()
													.getBooleanExtra(
															"registerSuccess",
															false);
											if (registerSuccess) {
												Intent intent = new Intent(
														PerfectInfoActivity.this,
														ActivityMain.class);
												startActivity(intent);
											} else {
												// Otherwise the edited address is put back on this
												// screen's own launching intent, which is returned
												// with result code 1. The caller therefore also gets
												// back every extra it sent in.
												getIntent().putExtra("addr",
														addr);
												setResult(1, getIntent());
											}
											finish();
										} else {
											Toast.makeText(
													PerfectInfoActivity.this,
													jb.getString("msg"),
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtils.d(msg.toString() + "\r\n");
									Toast.makeText(PerfectInfoActivity.this,
											"网络连接失败", Toast.LENGTH_LONG)
											.show();
								}
							});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the checks in order and shows a toast for the first that fails. The phone check tests
	 * only the length, exactly 11 characters. areas[3] is set only when the last spinner reports a
	 * selection, so it stays null until all four levels have loaded.
	 */
	private boolean check() {
		boolean b = false;
		if (TextUtils.isEmpty(et_user.getText())) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_phonenumber.getText())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (et_phonenumber.getText().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (areas[3] == null) {
			Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
		} else {
			b = true;
		}
		return b;
	}
}
