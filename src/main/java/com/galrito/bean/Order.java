/*
 * Order bean whose plain fields are filled by key name. Its goods list arrives as JSON array text
 * and is parsed into Goods beans the same way.
 */
package com.galrito.bean;

import com.galrito.util.JSONHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** 订单 */
public class Order extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String ordernumber;
	private String status;
	private String createtime;
	/**
	 * Starts empty, so getGoodslist never returns null before setGoodslist runs.
	 */
	private List<Goods> goodslist = new ArrayList<Goods>();

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<Goods> getGoodslist() {
		return goodslist;
	}

	/** 由JSON数组文本填充商品列表 */
	public void setGoodslist(String goodslist) {
		// The list is replaced rather than appended to, so a second call discards earlier goods.
		// If the text is not an array, the list stays empty. If one element is bad, the list keeps
		// the entries parsed before it.
		this.goodslist = new ArrayList<Goods>();
		try {
			JSONArray ja = new JSONArray(goodslist);
			for (int i = 0; i < ja.length(); i++) {
				Goods goods = new Goods();
				JSONHandle.toBeanByJSON(ja.getJSONObject(i), goods);
				this.goodslist.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
