/*
 * Supplies one text entry for the PDF: a map with contentType "0" and the string under "content".
 * The string is read from the context value named contentId, or from the request parameter of that
 * name if that read throws.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class PDFText implements PDFContentCreater {
	String contentId;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public HashMap getContent(Context context,HttpServletRequest req){
		HashMap map = new HashMap();
		map.put("contentType","0"); //0, 文字信息; 1, 表 这里只处理文字
		String content = null;
		//取得文字信息
		try{
			content = (String)context.getDataValue(contentId);
		}catch(Exception e){
			content = req.getParameter(contentId);		
		}
		map.put("content",content);
		return map;
	}
}
