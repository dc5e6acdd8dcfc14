/*
 * Contract for a view: render writes the response for a model, and getName and getType identify
 * the view.
 */
package com.aldarex.gene.web.servlet.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 转向数据给定视图
 *
 */
public interface View {

	 void render(Map model, HttpServletRequest req,HttpServletResponse resp, String jspRootPath);

	/**
	 * @return
	 * 取得View的名字
	 */
	public String getName();
	
	String getType();

}
