/*
 * System message bean. Id, content and date are filled by key name; checked is a boolean the
 * reflective String setter cannot reach, so it stays false unless set directly.
 */
package com.galrito.bean;

/** 系统消息 */
public class SystemInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * NotificationService looks up saved messages in the database by this value.
	 */
	private String id;
	private String infoContent;
	private String infoDate;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public String getInfoDate() {
		return infoDate;
	}

	public void setInfoDate(String infoDate) {
		this.infoDate = infoDate;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
