/*
 * Shows vegetables whose pinyin initial matches a letter the user picks, loaded page by page from
 * the server and appended to one list. xUtils ViewUtils supplies the layout and the annotated view
 * fields. Tapping the letter label opens an a–z grid; choosing a letter resets paging, clears the
 * list and calls initData. Load-more is enabled only while fewer items than the server's total are
 * loaded, and onLoadMore then advances page and fetches again.
 */
package com.galrito.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.LetterAdapter;
import com.galrito.adapter.LetterFoodsAdapter;
import com.galrito.bean.Vegetables;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;
import com.galrito.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_pinyin)
public class PinyinActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	// 蔬菜拼音首字母
	@ViewInject(R.id.tv_letter)
	private TextView tv_letter;
	// 选择字母区域
	@ViewInject(R.id.pinyin_fl)
	private FrameLayout pinyin_fl;
	// 蔬菜字母区域
	@ViewInject(R.id.letters_grid)
	private GridView letters_grid;
	// 蔬菜集合区域
	@ViewInject(R.id.list_foods)
	private XListView list_foods;

	/**
	 * Starts empty, so the initData call in onCreate makes no request until a letter is chosen.
	 */
	private String searchValue = "";// 蔬菜名或者首字母
	private int page = 1;// 现在是第几页
	/**
	 * These fixed values are copied into each request's query string; rows is also the page size
	 * used to scroll to a newly added page.
	 */
	private int searchType = 2;//查询类型
	private int rows = 20;//当前页显示多少条数据
	private int specialStatus = 0;//特殊状态，默认为0
	private int classType = 0;//类型默认为0
	private String orderBy = "CID";//按某个字段排序
	private String sord = "desc";//排序方向

	private LetterAdapter la;
	private LetterFoodsAdapter lfa;
	// 获取字符数据
	private String[] letters = new String[] { "a", "b", "c", "d", "e", "f",
			"g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
			"t", "u", "v", "w", "x", "y", "z" };
	private List<Vegetables> foods = new ArrayList<Vegetables>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view from @ContentView and fills the @ViewInject fields, so it must run
		// before any of those fields is used below.
		ViewUtils.inject(this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		tv_letter.setOnClickListener(this);
		// Both pull gestures start disabled; load-more is switched on only by a response showing
		// that more records remain.
		list_foods.setPullLoadEnable(false);
		list_foods.setPullRefreshEnable(false);
		list_foods.setXListViewListener(this);
		tv_letter.setText(searchValue);
		lfa = new LetterFoodsAdapter(this, foods);
		list_foods.setAdapter(lfa);

		la = new LetterAdapter(this, letters);
		letters_grid.setAdapter(la);
		letters_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// position indexes the same letters array given to LetterAdapter, so it maps
				// directly to a letter.
				searchValue = letters[position];
				tv_letter.setText(searchValue);
				tv_letter.setBackgroundColor(Color.RED);
				// A new letter restarts at page 1 with an empty list, so results for the previous
				// letter are not mixed in.
				page = 1;
				foods.clear();
				initData();
				pinyin_fl.setVisibility(View.GONE);
			}
		});
		tv_letter.setBackgroundColor(Color.WHITE);
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_letter:
			pinyin_fl.setVisibility(View.VISIBLE);
			break;
		case R.id.close:
			pinyin_fl.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Advances the page before fetching; the response is appended to foods rather than
		// replacing them.
		page++;
		initData();
	}

	/**
	 * 根据字母数据网络加载对应蔬菜的信息
	 * */
	private void initData() {
		if(searchValue==null||"".equals(searchValue))
			return ;
		// searchValue is inserted without encoding; it is only ever set from the a–z array.
		String url = "http://api.vendor.example/api/Class?rows=" + rows
				+ "&orderBy=" + orderBy + "&sord=" + sord + "&page=" + page
				+ "&searchType=" + searchType + "&classType=" + classType
				+ "&searchValue=" + searchValue + "&specialStatus="
				+ specialStatus;
		HttpUtils hu = new HttpUtils();
		PermitUtils.setPermit(this);
		hu.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if ("true".equals(jo.getString("success"))) {
						JSONArray ja = jo.getJSONArray("data");
						int length = ja.length();
						for (int i = 0; i < length; i++) {
							Vegetables vb = new Vegetables();
							JSONHandle.toBeanByJSON(ja.getJSONObject(i), vb);
							foods.add(vb);
						}
						lfa.notifyDataSetChanged();
						// Scrolls to the first item of the page just added: for page 3 with rows
						// 20, that is position 40.
						list_foods.setSelection((page - 1) * rows);
						int total = jo.getInt("totalrecords");
						// Load-more turns off once the list reaches totalrecords; with 45 total,
						// 40 loaded keeps it on, and it goes off when page 3 brings the list to
						// 45.
						if (foods.size() >= total) {
							list_foods.setPullLoadEnable(false);
						} else {
							list_foods.setPullLoadEnable(true);
						}
					} else {
						Toast.makeText(PinyinActivity.this,
								jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});

	}
}
