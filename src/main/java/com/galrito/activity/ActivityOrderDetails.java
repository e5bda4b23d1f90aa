/*
 * Shows one order, fetched by the number in the "num" extra: its status text, creation time, goods
 * list and rounded total, with pay and cancel buttons shown according to status. Paying hands the
 * total and order number to BalancePaymentsActivity, and this screen closes when that returns
 * result 200 with data. Cancelling asks for confirmation and sends the cancel request. On success,
 * resetMyBasket saves the returned data array into the local database, then this screen reopens
 * for the same order and the current one closes.
 */
package com.galrito.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.OrderItemAdapter;
import com.galrito.bean.Goods;
import com.galrito.bean.Vegetables;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_order_details)
public class ActivityOrderDetails extends Activity implements View.OnClickListener {

	@ViewInject(R.id.order_details_date)
	private TextView order_details_date;

	@ViewInject(R.id.order_details_orderid)
	private TextView order_details_orderid;

	@ViewInject(R.id.details_tv_allprice)
	private TextView details_tv_allprice;

	@ViewInject(R.id.order_details_status)
	private TextView order_details_status;

	@ViewInject(R.id.order_details_list)
	private ListView order_details_list;

	@ViewInject(R.id.order_details_pay)
	private LinearLayout order_details_pay;

	@ViewInject(R.id.tv_food_basket_order)
	private TextView tv_food_basket_order;

	@ViewInject(R.id.tv_food_basket_order_cancel)
	private TextView tv_food_basket_order_cancel;

	private OrderItemAdapter orderItemAdapter;

	/**
	 * Filled by initData from the response's goodslist; the adapter and the total are both built
	 * from it.
	 */
	private List<Goods> orders = new ArrayList<Goods>();

	private ProgressDialog prg;

	String ordernumber;
	private DbUtils db;
	/**
	 * Order total set by initData and sent as the payment amount; it stays 0 if the order never
	 * loaded or failed to parse before the sum.
	 */
	float sum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		ordernumber = getIntent().getStringExtra("num");

		prg = new ProgressDialog(this);
		prg.setMessage("请稍候..");
		// Stays up until the order request succeeds or fails; both callbacks dismiss it.
		prg.show();
		this.findViewById(R.id.button_back).setOnClickListener(this);
		this.findViewById(R.id.tv_food_basket_order).setOnClickListener(this);
		this.findViewById(R.id.tv_food_basket_order_cancel).setOnClickListener(
				this);
		this.findViewById(R.id.order_details_tv_back).setOnClickListener(this);
		// Local database that resetMyBasket writes into after a cancel.
		db = DbUtils.create(this);
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the payment screen is started for a result here, so a 200 with data means payment
		// finished and this screen closes.
		if (data != null)
			if (resultCode == 200) {
				finish();
			}
	}

	private void initData() {
		String url = "http://api.shop.example/api/order?num=" + ordernumber;
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		// A negative expiry keeps a cached response from being reused, so each load asks the
		// server again.
		http.configCurrentHttpCacheExpiry(-10000);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						try {
							String result = responseInfo.result;
							JSONObject jb = new JSONObject(result);
							// success is compared as a string; on anything but "true" the server's
							// "msg" is shown and no field is filled in.
							if ("true".equals(jb.getString("success"))) {
								JSONObject jo = jb.getJSONObject("data");
								order_details_orderid.setText(jo
										.getString("ordernumber"));
								// Status 0, 1 and 2 show the cancel button, and only 0 also shows
								// the pay button. An unknown code leaves the status text and both
								// buttons as they were.
								if ("1".equals(jo.getString("status"))) {
									order_details_status.setText("已下单待打包");
									tv_food_basket_order_cancel
											.setVisibility(View.VISIBLE);
								} else if ("2".equals(jo.getString("status"))) {
									order_details_status.setText("已打包待发货");
									tv_food_basket_order_cancel
											.setVisibility(View.VISIBLE);
								} else if ("3".equals(jo.getString("status"))) {
									order_details_status.setText("已发货待入柜");
								} else if ("4".equals(jo.getString("status"))) {
									order_details_status.setText("已入柜待取货");
								} else if ("5".equals(jo.getString("status"))) {
									order_details_status.setText("已取货");
								} else if ("0".equals(jo.getString("status"))) {
									order_details_status.setText("已下单未付款");
									tv_food_basket_order_cancel
											.setVisibility(View.VISIBLE);
									tv_food_basket_order
											.setVisibility(View.VISIBLE);
								}else if ("-1".equals(jo.getString("status"))) {
									order_details_status.setText("已取消");
								}
								String createTime = jo
										.getString("createtime");
								// replace keeps the length, so the last dot found in the raw
								// string still marks where to cut. A value shaped
								// yyyy-MM-ddTHH:mm:ss.fff becomes yyyy-MM-dd HH:mm:ss, while one
								// with no dot only has the T swapped for a space.
								if (createTime.indexOf(".") > 0)
									order_details_date.setText(createTime
											.replace("T", " ").substring(0,
													createTime.lastIndexOf(".")));
								else
									order_details_date.setText(createTime
											.replace("T", " "));

								JSONArray ja = jo.getJSONArray("goodslist");
								int j = ja.length();
								for (int i = 0; i < j; i++) {

									Goods orItem = new Goods();
									JSONHandle
											.toBeanByJSON(ja.getJSONObject(i),
													orItem);
									orders.add(orItem);
								}
								orderItemAdapter = new OrderItemAdapter(
										ActivityOrderDetails.this, orders);
								order_details_list.setAdapter(orderItemAdapter);
								int waresCount = orders.size();
								sum = 0;

								// Adds each item's price string as given. Rounding through
								// BigDecimal of the float's decimal text trims float noise: a sum
								// of 3.1049999 becomes 3.10 and is shown as ￥3.1.
								for (int i = 0; i < waresCount; i++) {
									sum += Float.valueOf(orders.get(i)
											.getPrice());
								}
								sum = new BigDecimal(String.valueOf(sum))
										.setScale(2, BigDecimal.ROUND_HALF_UP)
										.floatValue();
								details_tv_allprice.setText("￥" + sum);
							} else {
								Toast.makeText(ActivityOrderDetails.this,
										jb.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A missing key stops parsing where it is, leaving later fields, the
							// list and the total unset, but the dialog below is still dismissed.
							e.printStackTrace();
						}
						prg.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ActivityOrderDetails.this, msg, Toast.LENGTH_LONG)
								.show();
						prg.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.order_details_tv_back:
		case R.id.button_back:
			finish();
			break;
		case R.id.tv_food_basket_order:
			intent = new Intent(this, BalancePaymentsActivity.class);
			intent.putExtra("from", "user");
			// The total travels as text made from the float, so 3.1 is sent as "3.1". "from" is
			// "user", and the result comes back to onActivityResult.
			intent.putExtra("countMoney", String.valueOf(sum));
			intent.putExtra("OrderNumber", ordernumber);
			System.out.println("countMoney" + sum + "OrderNumber" + ordernumber);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_food_basket_order_cancel:
			cancelOrder();
			break;

		default:
			break;
		}
	}

	private void cancelOrder() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("取消订单")
				.setMessage("您确定取消订单吗？")
				.setIcon(null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cancel request is a GET that carries only the order number.
						String url = "http://api.shop.example"
								+ "/api/User?OrderNumber=" + ordernumber;
						HttpUtils http = new HttpUtils();
						PermitUtils.setPermit(ActivityOrderDetails.this);
						http.send(HttpRequest.HttpMethod.GET, url,
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										LogUtils.d(responseInfo.result);
										JSONObject jb;
										try {
											jb = new JSONObject(
													responseInfo.result);
											if ("true".equals(jb
													.getString("success"))) {
												// The response's data array is saved into the local
												// database before the same order is reopened with
												// its "num" to show its new status.
												resetMyBasket(jb);
												Toast.makeText(
														ActivityOrderDetails.this,
														"取消订单成功！", Toast.LENGTH_LONG).show();
												Intent i = new Intent(
														ActivityOrderDetails.this,
														ActivityOrderDetails.class);
												i.putExtra("num", ordernumber);
												startActivity(i);
											} else {
												Toast.makeText(
														ActivityOrderDetails.this,
														jb.getString("msg"), Toast.LENGTH_LONG)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// Runs after every successful response, including a server
										// refusal or a parse error, so the screen closes in those
										// cases too. Only a network failure keeps it open.
										ActivityOrderDetails.this.finish();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										Toast.makeText(
												ActivityOrderDetails.this, msg,
												Toast.LENGTH_LONG).show();
										prg.dismiss();
									}
								});
					}
				})
				.setNegativeButton(" 取消 ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
	/**
	 * Copies each entry's CID, ClassName, Count, PictureURL and Price into a Vegetables row and
	 * saves it. A missing key throws JSONException to the caller, which then skips the toast and
	 * the reopen. A DbException stops the remaining saves.
	 */
	private void resetMyBasket(JSONObject jb) throws JSONException {
		JSONArray vbArray = jb.getJSONArray("data");
		try {
			for (int i = 0; i < vbArray.length(); i++) {
				JSONObject vb = vbArray.getJSONObject(i);
				Vegetables newVb = new Vegetables();
				newVb.setId(vb.getString("CID"));
				newVb.setName(vb.getString("ClassName"));
				newVb.setCount(vb.getString("Count"));
				newVb.setImg(vb.getString("PictureURL"));
				newVb.setPrice(vb.getString("Price"));
				db.save(newVb);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
