/*
 * Serves a PDF as a download. render takes the operation context from the model, falling back to
 * the general context, and createPDF collects one map per registered PDFText or PDFTable in the
 * order they were added. PDFCreater then builds the whole document in memory, and render writes
 * the bytes with attachment headers. Page size, orientation, header, date and title come from the
 * setters and pass unchanged to PDFCreater. Errors are logged, not thrown to the caller.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFView extends AbstractView{
	String PageSize    = "A4";
	String PageType    = "1"; //0为横排，否则为竖排
	String PdfHeader;
	/**
	 * Set once when the view object is created, so every PDF from this view shows that same time
	 * unless setDateHeader replaces it.
	 */
	String DateHeader  = new Date().toString();
	String Title;
	String FileName;
	ArrayList contentLists; //内容列表

	public void render(Map model, HttpServletRequest req, HttpServletResponse resp, String path){
		try{
			Context context = (Context)model.get(GENEConstance.ATTR_OPCONTEXT);
			if(context == null)context = (Context)model.get(GENEConstance.ATTR_CONTEXT); //context==null则取得context
			// When createPDF fails it returns null, so out.size() below throws and the catch logs
			// it; no PDF bytes are written.
			ByteArrayOutputStream out = createPDF(context,req);
			//下载到客户机
		    resp.setHeader("Content-Disposition", "attachment;filename=\"" + FileName + "\"");
			resp.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		    resp.setHeader("Pragma", "public");
		    // The response may be cached for one second from now.
		    resp.setDateHeader("Expires", (System.currentTimeMillis() + 1000));
		    resp.setContentType("application/pdf") ;
		    // The full length is known here because the document is already complete in memory.
		    resp.setContentLength(out.size());		    
		    ServletOutputStream oos = resp.getOutputStream();
		    out.writeTo(oos);
		    oos.flush();
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to generate the pdf for:" + this.getName(),e);
		}
	}
	
	public void addPDFText(PDFText pdfText){
		if(contentLists == null)contentLists = new ArrayList();
		contentLists.add(pdfText);
	}
	
	public void addPDFTable(PDFTable pdfTable){
		if(contentLists == null)contentLists = new ArrayList();
		contentLists.add(pdfTable);
	}
	
	public ArrayList createDataList(Context context,HttpServletRequest req)throws Exception{
		ArrayList list = new ArrayList();
		if(contentLists != null){
			for(int i = 0; i < contentLists.size(); i++){
				PDFContentCreater contentCreater = (PDFContentCreater)contentLists.get(i);
				HashMap map = contentCreater.getContent(context,req);
				// A creator that returns null adds no entry.
				if(map != null)list.add(map);
			}
		}				
		return list;
	}
	
	public ByteArrayOutputStream createPDF(Context context,HttpServletRequest req){
		try{
			ArrayList list = createDataList(context,req);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The constructor writes the whole document into out; an error inside it is thrown
			// and logged below.
			new PDFCreater(PageSize,PageType,PdfHeader,DateHeader,Title,list,out);
			return out;
		}catch(Exception e){
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to generate the pdf for:" + this.getName(),e);
			return null;
		}
	}
	
	public String getDateHeader() {
		return DateHeader;
	}
	
	public void setDateHeader(String dateHeader) {
		DateHeader = dateHeader;
	}
	
	public String getFileName() {
		return FileName;
	}
	
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	
	public String getPageSize() {
		return PageSize;
	}
	
	public void setPageSize(String pageSize) {
		PageSize = pageSize;
	}
	
	public String getPageType() {
		return PageType;
	}
	
	public void setPageType(String pageType) {
		PageType = pageType;
	}
	
	public String getPdfHeader() {
		return PdfHeader;
	}
	
	public void setPdfHeader(String pdfHeader) {
		PdfHeader = pdfHeader;
	}
	
	public String getTitle() {
		return Title;
	}
	
	public void setTitle(String title) {
		Title = title;
	}	
}
