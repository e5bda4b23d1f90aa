/*
 * Checkout screen for the cart list passed in as the "orders" extra. onCreate starts two
 * asynchronous GET requests: initData fills the total, the item count and three parallel slot
 * lists and picks the first enabled slot, while initAddr shows the flagged address or the first
 * one after sorting and stores its AID in addr. The slot dialog and the address screen's result
 * can later overwrite addr, selectDate and selectTime. Tapping the order button sends those values
 * with the cart, deletes the cart rows from the local database and opens the payment screen. A
 * result code of 200 from later screens is passed back to the caller and this screen closes.
 */
package com.galrito.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.galrito.bean.AddrCompare;
import com.galrito.bean.UserAddr;
import com.galrito.bean.Vegetables;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_fill_check_address)
public class CheckOrdersActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_count_money)
    private TextView tv_count_money;
    @ViewInject(R.id.tv_food_basket_order)
    private TextView tv_food_basket_order;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    /**
     * Label showing the chosen payment method; onResume rewrites it from the "payonline"
     * preference.
     */
    @ViewInject(R.id.pay_fun)
    private TextView pay_fun;


    /**
     * AID of the address sent as the addr parameter; stays empty until initAddr succeeds or an
     * address comes back through onActivityResult.
     */
    String addr = "";
    /**
     * Holds the first enabled slot text; while it is empty the next enabled slot becomes the
     * default selection.
     */
    String ydgDate = "";
    String showDate = "";
    String cartValue = "";
    /**
     * Parallel lists: index i in all three is the same enabled slot, so dateList feeds the dialog
     * rows and the click handler reads the other two at the same position.
     */
    ArrayList<String> dateList = new ArrayList<String>();
    ArrayList<String> dateItemList = new ArrayList<String>();
    ArrayList<String> timeItemList = new ArrayList<String>();
    /**
     * Date and time of the chosen slot, sent as ydgDate and ydgTime; they default to the first
     * enabled slot.
     */
    String selectDate = "";
    String selectTime = "";
    private ProgressDialog pd;
    private SystemSettingSharedPreferencesUtils ssp;

    /**
     * Cart lines from the launching intent; used to build the cart parameter, deleted from the
     * database after an order succeeds and handed on to GoodsActivity.
     */
    private ArrayList<Vegetables> orders;

    // 数据库对象
    private DbUtils db;

    /**
     * The progress dialog and orders must be set before initData and initAddr, since both call
     * pd.show() and initData iterates orders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        findViewById(R.id.address_manager).setOnClickListener(this);
        findViewById(R.id.back_basket).setOnClickListener(this);
        findViewById(R.id.baseket_ll).setOnClickListener(this);
        findViewById(R.id.ll_time).setOnClickListener(this);
        findViewById(R.id.pay_ll).setOnClickListener(this);

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        tv_food_basket_order.setOnClickListener(this);

        ssp = new SystemSettingSharedPreferencesUtils(this);

        pd = new ProgressDialog(this);
        pd.setMessage("请稍候..");

        db = DbUtils.create(this);
        // Must be present and non-empty: both cart builders iterate it and cut the last character
        // of the built text.
        orders = (ArrayList<Vegetables>) getIntent().getSerializableExtra("orders");

        initData();
        initAddr();
        // The requests finish asynchronously, so these resets run before their callbacks and do
        // not clear what the callbacks later set.
        ydgDate = "";
        cartValue = "";
        showDate = "";
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to weekday labels;
     * any other input yields an empty string.
     */
    private String week(int i) {
        String ret = "";
        switch (i) {
            case 1:
                ret = "周日";
                break;
            case 2:
                ret = "周一";
                break;
            case 3:
                ret = "周二";
                break;
            case 4:
                ret = "周三";
                break;
            case 5:
                ret = "周四";
                break;
            case 6:
                ret = "周五";
                break;
            case 7:
                ret = "周六";
                break;
        }
        return ret;
    }

    /**
     * 初始化配送日期时段，金额，数量
     */
    private void initData() {
        // The progress dialog is dismissed in both the success and failure callbacks.
        pd.show();
        StringBuffer sb = new StringBuffer();

        // Builds the cart as id_count pairs joined by "-": items (12, 2) and (7, 1) give
        // "12_2-7_1-", and the substring drops the trailing "-" to leave "12_2-7_1".
        for (Vegetables vb : orders) {
            sb.append(vb.getId()).append("_").append(vb.getCount()).append("-");
        }
        String url = "http://api.store.example/api/Order?cart="
                + sb.substring(0, sb.length() - 1).toString();
        LogUtils.d(url);
        HttpUtils http = new HttpUtils();
        PermitUtils.setPermit(this);

        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        LogUtils.d(error.toString() + "\r\n" + msg);
                        Toast.makeText(CheckOrdersActivity.this, "网络连接失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        LogUtils.d(responseInfo.result
                                .toString());
                        // 解析自定义JSON数据
                        try {
                            JSONObject jb = new JSONObject(
                                    responseInfo.result.toString());
                            // Success is compared as text, so only a value whose text is "true"
                            // counts.
                            String success = jb.getString("success");
                            if ("true".equals(success)) {
                                JSONObject data = jb
                                        .getJSONObject("data");
                                JSONArray ydgArray = data
                                        .getJSONArray("ydg");
                                JSONArray ydgTimeArray = data
                                        .getJSONArray("ydgtime");

                                // Totals come from the server's line data, not from local counts:
                                // amounts 2 at 3.5 and 1 at 4.0 give total 11.0 and totalCount 3.
                                double total = 0;
                                int totalCount = 0;
                                for (int k = 0; k < ydgArray
                                        .length(); k++) {
                                    JSONObject ydg = ydgArray
                                            .getJSONObject(k);
                                    totalCount += ydg
                                            .getInt("amount");
                                    total += ydg.getInt("amount")
                                            * ydg.getDouble("price");

                                }
                                // Cleared first so that a repeated load does not append duplicate
                                // slots.
                                dateList.clear();
                                dateItemList.clear();
                                timeItemList.clear();
                                for (int i = 0; i < ydgTimeArray
                                        .length(); i++) {
                                    Calendar calendar = Calendar
                                            .getInstance();
                                    JSONObject jdyTime = ydgTimeArray
                                            .getJSONObject(i);
                                    String date = jdyTime
                                            .getString("Date");
                                    String time = jdyTime
                                            .getString("Time");
                                    // Date is read as "MM-dd". The year is the current one, plus
                                    // one when the slot's month is earlier than this month, so a
                                    // "01-03" slot seen in December counts as next year.
                                    int month = Integer
                                            .parseInt(date
                                                    .split("-")[0]);
                                    int day = Integer.parseInt(date
                                            .split("-")[1]);
                                    int year = calendar
                                            .get(Calendar.YEAR);
                                    if (month < calendar
                                            .get(Calendar.MONTH) + 1)
                                        year++;

                                    calendar.set(year,
                                            month - 1, day);
                                    String week = jdyTime
                                            .getString("Week");
                                    String realTime = jdyTime
                                            .getString("Time");
                                    // Only enabled slots go into the lists. For date "12-05", time
                                    // "09:00-11:00" and week "周五", the text is "12/05
                                    // 09:00-11:00(周五)".
                                    if (jdyTime
                                            .getBoolean("enabled")) {
                                        String sendDate = String
                                                .format("%s %s(%s)",
                                                        date.replaceAll(
                                                                "-",
                                                                "/"),
                                                        time,
                                                        week);
                                        String realDate = String
                                                .format("%s %s(%s)",
                                                        date.replaceAll(
                                                                "-",
                                                                "/"),
                                                        realTime,
                                                        week);
                                        dateItemList
                                                .add(date);
                                        timeItemList
                                                .add(time);
                                        dateList.add(realDate);
                                        // The first enabled slot becomes the default selection and
                                        // the text shown in tv_time.
                                        if (ydgDate
                                                .equals("")) {
                                            ydgDate = sendDate;
                                            selectDate = date;
                                            selectTime = time;
                                            showDate = realDate;
                                        }
                                    }
                                }

                                data.getString("cartValue");
                                int totalrecords = jb
                                        .getInt("totalrecords");
                                tv_time.setText(showDate);
                                tv_food_basket_order.setText("去结算（"
                                        + totalrecords + "）");

                                // Going through the double's string form before rounding half-up
                                // to two decimals keeps binary error out: 10.005 becomes
                                // BigDecimal "10.005" and then 10.01. The result is also sent on
                                // to the payment screen.
                                countMoney =new BigDecimal(total+"").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                tv_count_money
                                        .setText("￥ "
                                                + countMoney);
                                tv_food_basket_order.setText("去结算（"
                                        + totalCount + "）");

                            } else {
                                LogUtils.d(jb.getString("msg"));
                                Toast.makeText(CheckOrdersActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化配送地址
     */
    private void initAddr() {
        pd.show();
        String url = "http://api.store.example/api/UserAddr";
        HttpUtils http = new HttpUtils();
        PermitUtils.setPermit(this);
        http.configCurrentHttpCacheExpiry(-1000 * 10);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        LogUtils.d(error.toString() + "\r\n" + msg);
                        Toast.makeText(CheckOrdersActivity.this, "网络连接失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        LogUtils.d(responseInfo.result
                                .toString());
                        // 解析自定义JSON数据
                        try {
                            JSONObject jb = new JSONObject(
                                    responseInfo.result.toString());
                            String success = jb.getString("success");
                            if ("true".equals(success)) {
                                JSONArray ja = jb
                                        .getJSONArray("data");
                                // An empty or missing data array leaves the address labels and
                                // addr unchanged.
                                if (ja != null && ja.length() > 0) {
                                    UserAddr uar = null;
                                    ArrayList<UserAddr> addrs = new ArrayList<UserAddr>();
                                    int length = ja.length();
                                    for (int i = 0; i < length; i++) {

                                        UserAddr ua = new UserAddr();
                                        JSONHandle.toBeanByJSON(
                                                ja.getJSONObject(i), ua);
                                        // The default is the last address whose flag is "1". It is
                                        // picked before sorting, so AddrCompare only decides the
                                        // fallback when no address is flagged.
                                        if (ua.getFlag().equals("1"))
                                            uar = ua;
                                        addrs.add(ua);

                                    }
                                    Collections.sort(addrs,
                                            new AddrCompare());
                                    if (uar == null)
                                        uar = addrs.get(0);
                                    tv_name.setText(uar
                                            .getName());
                                    tv_phone.setText(uar
                                            .getPhone());
                                    tv_address.setText(uar
                                            .getFullAddress());
                                    // This AID, not the displayed text, is what the order request
                                    // sends.
                                    addr = uar.getAID();
                                    LogUtils.d(uar.getAID()
                                            + "," + uar.getFlag());
                                }
                            } else {
                                // Unlike the cart load, a failure here is only logged, with no
                                // toast.
                                LogUtils.d(jb.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rounded total set by initData; 0.0 until that succeeds.
     */
    double countMoney;

    private void initOrderInfo() {
        // An empty phone label means no address was loaded or chosen, so no order request is sent.
        if (TextUtils.isEmpty(tv_phone.getText())) {
            Toast.makeText(this, "收货地址不能为空!", Toast.LENGTH_LONG).show();
            return;
        }
        pd.show();
        StringBuffer sb = new StringBuffer();

        for (Vegetables vb : orders) {
            sb.append(vb.getId()).append("_").append(vb.getCount()).append("-");
        }
        // Example query: cart=12_2-7_1&addr=<AID>&ydgTime=<selectTime>&ydgDate=<selectDate>, with
        // jsgDate and jsgTime sent as bare keys with no value.
        String url = "http://api.store.example/api/Order?cart="
                + sb.substring(0, sb.length() - 1).toString()
                + "&addr="
                + addr
                + "&ydgTime="
                + selectTime
                + "&ydgDate="
                + selectDate
                + "&jsgDate&jsgTime";
        System.out.println("*****initOrderInfo*****" + url);
        HttpUtils http = new HttpUtils();
        PermitUtils.setPermit(this);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        LogUtils.d(error.toString() + "\r\n" + msg);
                        Toast.makeText(CheckOrdersActivity.this, "网络连接失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        LogUtils.d(responseInfo.result
                                .toString());
                        // 解析自定义JSON数据
                        try {
                            JSONObject jb = new JSONObject(
                                    responseInfo.result.toString());
                            String success = jb.getString("success");
                            // The payment screen gets "from"="check", the total as text and the
                            // order number from data.ydgSN. A missing ydgSN throws JSONException
                            // before navigation, and the catch below handles it.
                            if ("true".equals(success)) {
                                JSONObject myobj = jb
                                        .getJSONObject("data");
                                Intent intent = new Intent(
                                        CheckOrdersActivity.this,
                                        BalancePaymentsActivity.class);
                                intent.putExtra("from", "check");
                                intent.putExtra("countMoney", countMoney + "");
                                intent.putExtra("OrderNumber",
                                        myobj.getString("ydgSN"));
                                System.out.println("countMoney" + countMoney + "OrderNumber" + myobj.getString("ydgSN"));
                                try {

                                    // The cart rows are removed locally only after the server
                                    // accepted the order. A database error is printed, and the
                                    // payment screen still opens.
                                    db.deleteAll(orders);

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Request code 1 is shared with the address screen, so
                                // onActivityResult tells the two apart by result code.
                                startActivityForResult(intent, 1);

                            } else {
                                LogUtils.d(jb.getString("msg"));
                                Toast.makeText(CheckOrdersActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a change made while another screen was in front shows on
        // return.
        boolean payonline = ssp.readBool("payonline");
        if (payonline) {
            pay_fun.setText("在线支付");
        } else {
            pay_fun.setText("余额支付");
        }
    }

    @Override
    public void onClick(View v) {
        // The back button, the title and back_basket all just close the screen.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_food_basket_order:
                initOrderInfo();
                break;
            case R.id.ll_time:
                showDateDialog();
                break;
            case R.id.address_manager:
                // The address screen receives the shown name, phone and full address but no AID,
                // and must return its choice with result code 1.
                Intent address = new Intent(this,
                        AddressListActivity.class);
                UserAddr selectAddr = new UserAddr();
                selectAddr.setName(tv_name.getText() + "");
                selectAddr.setPhone(tv_phone.getText() + "");
                selectAddr.setFullAddress(tv_address.getText()
                        + "");
                address.putExtra("selectAddr", selectAddr);
                startActivityForResult(address, 1);
                break;
            case R.id.pay_ll:
                Intent pay = new Intent(this,
                        PayFuncActivity.class);
                startActivity(pay);
                break;
            case R.id.back_basket:
                finish();
                break;
            case R.id.baseket_ll:
                Intent baseket = new Intent(this,
                        GoodsActivity.class);
                baseket.putExtra("orders", orders);
                startActivity(baseket);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A null data intent is ignored for every result code.
        if (data != null) {
            // Result 1 carries a selectAddr that replaces the shown address and addr; a missing
            // selectAddr leaves them as they were.
            if (resultCode == 1) {
                UserAddr selectAddr = (UserAddr) data
                        .getSerializableExtra("selectAddr");
                if (selectAddr != null) {
                    tv_name.setText(selectAddr
                            .getName());
                    tv_phone.setText(selectAddr
                            .getPhone());
                    tv_address.setText(selectAddr
                            .getFullAddress());
                    addr = selectAddr.getAID();
                }
            } else if (resultCode == 200) {
                // Result 200 from the payment flow is forwarded unchanged to this screen's caller,
                // and this screen closes.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    private Dialog comDialog;

    /**
     * The dialog is built once and cached. Its adapter keeps no copy and reads dateList each time
     * it draws, but it is never told when the list changes.
     */
    public void showDateDialog() {
        if (comDialog == null) {
            comDialog = new Dialog(this, R.style.dialog);
            comDialog.setCancelable(true);
            // 设置对话框的内容为一个View
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.date_list, null);
            ListView lv = (ListView) layout
                    .findViewById(R.id.date_list);
            lv.setAdapter(new BaseAdapter() {

                @Override
                public View getView(int postion, View view, ViewGroup parent) {
                    // Recycled rows are reused; date_item's root must be a TextView for the cast
                    // below.
                    if (view == null) {
                        view = LayoutInflater.from(
                                CheckOrdersActivity.this).inflate(
                                R.layout.date_item, null);
                    }
                    ((TextView) view).setText(dateList
                            .get(postion));
                    return view;
                }

                @Override
                public long getItemId(int postion) {
                    return postion;
                }

                @Override
                public Object getItem(int postion) {
                    return dateList.get(postion);
                }

                @Override
                public int getCount() {
                    return dateList.size();
                }
            });
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int postion, long id) {
                    // The row text, which is the realDate string, becomes the label, and the
                    // parallel lists at the same position give the values that are sent.
                    tv_time.setText(((TextView) view)
                            .getText());
                    selectDate = dateItemList.get(postion);
                    selectTime = timeItemList.get(postion);
                    comDialog.dismiss();
                }
            });
            comDialog.setContentView(layout);
        }
        comDialog.show();
    }

}
