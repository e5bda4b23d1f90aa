/*
 * Holds one goods line of an order as String fields, each settable by key name through the
 * inherited reflective setter; its own comment says price is the line total, not a unit price.
 */
package com.galrito.bean;

/** 订单中的一行商品（price 为该行总价） */
public class Goods extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Kept as text like every field here, because the reflective setter only handles String
	 * parameters.
	 */
	private String count;
	private String price;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
