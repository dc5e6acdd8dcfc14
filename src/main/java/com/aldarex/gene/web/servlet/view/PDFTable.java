/*
 * Supplies one table entry for the PDF: getContent returns contentType "1", the rows under
 * "dataList" and the column titles under "tableHeader", as PDFCreater's table builder reads them.
 * The rows come from the context element named contentId, or from the request attribute of that
 * name when reading the context fails.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class PDFTable implements PDFContentCreater{
	String contentId;
	String tableHeadStr;
	String[] tableHeader;
	
	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getTableHeadStr() {
		return tableHeadStr;
	}

	public void setTableHeadStr(String tableHeadStr) {
		this.tableHeadStr = tableHeadStr;
		if(tableHeadStr == null)return;
		// Splits the titles on commas and drops empty pieces, e.g. "Name,,Age" gives two titles; a
		// null string leaves any earlier titles in place.
		StringTokenizer token = new StringTokenizer(tableHeadStr,",");
		tableHeader = new String[token.countTokens()];
		int i = 0;
		while(token.hasMoreTokens()){
			tableHeader[i] = token.nextToken();
			i++;
		}
	}

	public HashMap getContent(Context context,HttpServletRequest req){
		HashMap map = new HashMap();
		map.put("contentType","1"); //0, 文字信息; 1, 表 这里只处理表
		ArrayList dataList = new ArrayList();
		//取得表格数据
		try{
			//看是否是IndexedCollection
			IndexedCollection icoll = (IndexedCollection)context.getDataElement(contentId);
			for(int i = 0; i < icoll.size(); i++){
				KeyedCollection kcoll = (KeyedCollection)icoll.getElementAt(i);
				HashMap tableMap = new LinkedHashMap(); // cells in the order of the record's fields
				for(int j = 0; j < kcoll.size(); j++){
					DataField element = (DataField)kcoll.getDataElement(j);
					tableMap.put(element.getName(),element.getValue());
				}
				dataList.add(tableMap);
			}
		}catch(Exception e){
			// Any failure above, including a partly read collection, makes this replace the rows
			// with the request attribute, which may be null; if the attribute is not an ArrayList,
			// dataList keeps whatever was read so far.
			try{
				dataList = (ArrayList)req.getAttribute(contentId);
			}catch(Exception ee){
			}
		}
		map.put("dataList",dataList);
		map.put("tableHeader",tableHeader);
		return map;
	}
}
