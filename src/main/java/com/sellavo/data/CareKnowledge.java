/*
 * Plain bean for one knowledge item: server and cache ids, time text, version, owning care id,
 * title, content, flag, image and a reference to a Care object.
 */
package com.sellavo.data;

public class CareKnowledge {
	private long remote_id;
	private long cache_id;
	/**
	 * Stored as text, not parsed into a date type.
	 */
	private String time;
	private int version;
	/**
	 * Id of the owning care, held apart from boundCare; setting one does not change the other.
	 */
	private long care_id;
	private String content;
	private String title;
	private int flag;
	/**
	 * Object reference to a Care, set only through setBoundCare; it is not filled from care_id.
	 */
	private Care boundCare;
	private Image images;

	public Image getImages() {
		return images;
	}

	public void setImages(Image images) {
		this.images = images;
	}

	public long getRemote_id() {
		return remote_id;
	}

	public void setRemote_id(long remote_id) {
		this.remote_id = remote_id;
	}

	public long getCache_id() {
		return cache_id;
	}

	public void setCache_id(long cache_id) {
		this.cache_id = cache_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getCare_id() {
		return care_id;
	}

	public void setCare_id(long care_id) {
		this.care_id = care_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Care getBoundCare() {
		return boundCare;
	}

	public void setBoundCare(Care boundCare) {
		this.boundCare = boundCare;
	}

	public void bindToCare(Care care) {

	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
