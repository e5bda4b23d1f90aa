/*
 * Delivery address bean: plain String fields plus four Area parts. Their setters take text and
 * store Area.parse's result, which is what lets the String-only reflective setter fill them.
 */
package com.galrito.bean;

/** 收货地址 */
public class UserAddr extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * setAID still matches a key such as "aid", because the reflective lookup ignores case.
	 */
	private String AID;
	private String name;
	private String phone;
	private String flag;
	private String fullAddress;
	/**
	 * Boolean, so it is never set by key name.
	 */
	private boolean selected;
	/**
	 * Each Area starts as a fresh instance, so its getter returns non-null until a setter replaces
	 * it.
	 */
	private Area province = new Area();
	private Area city = new Area();
	private Area area = new Area();
	private Area mpoint = new Area();

	public String getAID() {
		return AID;
	}

	public void setAID(String AID) {
		this.AID = AID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Area getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = Area.parse(province);
	}

	public Area getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = Area.parse(city);
	}

	public Area getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = Area.parse(area);
	}

	public Area getMpoint() {
		return mpoint;
	}

	public void setMpoint(String mpoint) {
		this.mpoint = Area.parse(mpoint);
	}
}
