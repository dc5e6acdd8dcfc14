package com.aldarex.gene.accesscontrol;

/**
 * Concurrency limit of one flow or operation id ("biz.op"). Alone it uses maxConcurrent and
 * slope; inside a group, extra is its headroom above the group limit.
 */
public class AccessItem {
	private String id;
	private int maxConcurrent;
	private int slope;
	private int extra;
	private AccessInfo accessInfo = new AccessInfo();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMaxConcurrent() {
		return maxConcurrent;
	}

	public void setMaxConcurrent(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	public int getSlope() {
		return slope;
	}

	public void setSlope(int slope) {
		this.slope = slope;
	}

	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}
}
