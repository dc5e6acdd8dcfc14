package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public abstract interface PDFContentCreater {
	/**
	 * The returned map's "contentType" decides how PDFCreater draws the entry.
	 */
	abstract HashMap getContent(Context context,HttpServletRequest req);
	//可以是以下类型的信息：
	//1，表格 DataList数据类型为arrayList
	//2, text 文字信息
	//3, image	图片
}
