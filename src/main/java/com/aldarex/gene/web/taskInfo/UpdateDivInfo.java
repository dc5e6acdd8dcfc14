package com.aldarex.gene.web.taskInfo;

/**
 * A DIV that the menu makers refresh as well when a task item is clicked, e.g.
 * <UpdateDivInfo divId="help" contentType="taskHelpItem"/>.
 */
public class UpdateDivInfo
{
	/**
	 * 要更新的DIV ID号;
	 */
	public String divId;

	/**
	 * 更新内容: "relativeTask", "taskHelpItem" 或 "url"
	 */
	public String contentType;

	/**
	 * contentType为"url"时的url, 相对于web context, 其中的"$taskInfoId;"换成任务ID
	 */
	public String url;

	public void setDivId(String divId) {
		this.divId = divId;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
