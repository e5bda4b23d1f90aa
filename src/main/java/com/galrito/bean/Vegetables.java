/*
 * Basket row bean that MyBasketFragment loads, updates and deletes through xUtils DbUtils. Its
 * price, count and checked fields drive the basket's selection count and total.
 */
package com.galrito.bean;

/** 蔬菜（购物篮中的一行） */
public class Vegetables extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * MyBasketFragment reads this with Float.valueOf as a unit price and multiplies it by count.
	 */
	private String price;
	private String oprice;
	private String img;
	private String size;
	private String size_unit;
	private String unit;
	/**
	 * Defaults to one piece. MyBasketFragment parses it with Integer.valueOf, so it must stay an
	 * integer string.
	 */
	private String count = "1";
	/**
	 * Selection flag, written alone as column "checked" by MyBasketFragment.checkAll. Being
	 * boolean, it is not settable by key name.
	 */
	private boolean checked;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOprice() {
		return oprice;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSize_unit() {
		return size_unit;
	}

	public void setSize_unit(String size_unit) {
		this.size_unit = size_unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
