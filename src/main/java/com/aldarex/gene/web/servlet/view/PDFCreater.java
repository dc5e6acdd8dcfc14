/*
 * Turns a list of content maps into a PDF with iText. A public constructor picks the page size and
 * orientation, registers itself as the page-event handler, opens the document, adds a centred
 * title and then each text, table or image entry in list order, and closes the document. The page
 * events share state that onOpenDocument sets up: the base font, an 8-point font, a two-cell
 * header table holding pdfHeader and dateHeader, and a template that onEndPage draws on each page
 * and onCloseDocument fills with the page total. The content methods wrap library errors in
 * ExceptionConverter so they reach the constructor, which closes the document before rethrowing.
 */
package com.aldarex.gene.web.servlet.view;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds and writes the whole PDF inside its public constructors and also acts as the page-event
 * handler of that PDF, so the header text and fonts belong to the one document being written.
 */
public class PDFCreater extends PdfPageEventHelper {
	private PdfPTable table;
	private PdfGState gstate;
	private PdfTemplate tpl;
	private BaseFont baseFont;
	private Font fontChinese;
	private String pdfHeader;
	private String dateHeader;

	/**
	 * Sets nothing; the public constructors are the page-event listeners of their own documents.
	 */
	private PDFCreater(){		
	}
	
	public PDFCreater(String pSize, String pType,String pdfH,String dateH,String title,ArrayList dataList,String pdfFileName){
		pdfHeader = pdfH;
		dateHeader = dateH;
		Document document = newDocument(pSize,pType);
		Exception failure = null;
 		try{
 			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			writer.setPageEvent(this);
			// Opening fires onOpenDocument, which creates baseFont and fontChinese; documentContent
			// uses those fonts, so it has to run after this call.
			document.open();
			documentContent(document,title,dataList);
 		}catch(Exception ex){ failure = ex; }
 		// Close also runs after a failure and fires onCloseDocument, which writes the page total
 		// into the template; the failure is then thrown to the caller.
 		document.close();
 		// A RuntimeException, including an ExceptionConverter from the content methods, is
 		// rethrown unchanged, and a checked one is wrapped so the constructor needs no throws
 		// clause.
 		if(failure != null) throw failure instanceof RuntimeException ? (RuntimeException)failure : new ExceptionConverter(failure);
	}
	
	/**
	 * Takes the same steps as the file constructor, but the bytes go into out, which the caller
	 * reads after the constructor returns.
	 */
	public PDFCreater(String pSize, String pType,String pdfH,String dateH,String title,ArrayList dataList,ByteArrayOutputStream out){
		pdfHeader = pdfH;
		dateHeader = dateH;
		Document document = newDocument(pSize,pType);
		Exception failure = null;
 		try{
 			PdfWriter writer = PdfWriter.getInstance(document, out);
			writer.setPageEvent(this);
			document.open();
			documentContent(document,title,dataList);
 		}catch(Exception ex){ failure = ex; }
 		document.close();
 		if(failure != null) throw failure instanceof RuntimeException ? (RuntimeException)failure : new ExceptionConverter(failure);
	}

	/**
	 * Null, empty or "A4" (ignoring case) gives A4, and "A5" gives A5; a pageType of "0" rotates
	 * the page to landscape. The margins are left 50, right 50, top 50 and bottom 72, which leaves
	 * room for the footer drawn 20 points below the content area.
	 */
	private static Document newDocument(String pageSize,String pageType){
	    Rectangle rectangle = null;
	    if(pageSize != null && !pageSize.equals("") && !pageSize.equalsIgnoreCase("A4")){
	    	if(pageSize.equalsIgnoreCase("A5"))rectangle = PageSize.A5;
	    }else{
	    	rectangle = PageSize.A4;
	    }
	    if(pageType != null && pageType.equals("0"))rectangle = rectangle.rotate();
		return new Document(rectangle,50,50,50,72);
	}
	
	private void documentContent(Document document,String title,ArrayList dataList){
		setTitle(title + "\n\n",document);
		// Each entry is dispatched on the last character of its contentType: "0" means text, "1" a
		// table and "2" an image, and an entry with any other ending is skipped.
		for(int i = 0; i < dataList.size(); i++){
			HashMap map = (HashMap)dataList.get(i);
			String contentType = (String)map.get("contentType");
			if(contentType.endsWith("0")){
				String content = (String)map.get("content");				
				documentPhrase(document,content);
			}else if(contentType.endsWith("1")){
				ArrayList dataListT = (ArrayList)map.get("dataList");			
				String[] tHeader = (String[])map.get("tableHeader");
				tableBuilder(document,tHeader,dataListT);
			}else if(contentType.endsWith("2")){
				String url = (String)map.get("url");
				image(document,url);
			}
		}
	}
	
	private static void image(Document document,String url){
		try{
			Image image = Image.getInstance(url);
			image.setAlignment(Image.MIDDLE);
			document.add(image);
		}catch(Exception e){
			throw new ExceptionConverter(e);
		}
	}
	
	private void documentPhrase(Document document,String content){
		try {
			Phrase p = new Phrase(content,new Font(baseFont,14f,Font.NORMAL,Color.black));
			document.add(p);
		} catch (DocumentException e) {
			throw new ExceptionConverter(e);
		}
	}
	
	private void tableBuilder(Document document,String[] header,ArrayList dataList){
		try{
			// The header length fixes the column count, and iText fills cells row by row, so a
			// record lines up with the header only when it has exactly that many values; e.g. 3
			// headers and 3 fields per record give one row per record.
			PdfPTable datatable = new PdfPTable(header.length);
			datatable.getDefaultCell().setPadding(1);
			datatable.setWidthPercentage(100);
			datatable.setSpacingBefore(3f);
			datatable.getDefaultCell().setBorderWidth(1);
			datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			for(int i = 0; i < header.length; i++){
				PdfPCell aCell = new PdfPCell(new Paragraph(header[i],fontChinese));
				aCell.setHorizontalAlignment(Element.ALIGN_CENTER); 
				aCell.setBackgroundColor( new Color( 192, 192, 192 ) );
			    aCell.setMinimumHeight(20);
				datatable.addCell(aCell);
			}
		    // The first row, the grey header, is marked as a header row, so iText repeats it at
		    // the top of each page the table runs onto.
		    datatable.setHeaderRows(1);
		    datatable.getDefaultCell().setBorderWidth(0);	   
	        for( int i = 0; i < dataList.size(); i++){
	        	HashMap map = (HashMap)dataList.get(i);
	        	Iterator it = map.keySet().iterator();
	        	while(it.hasNext()){
	        		// Values are cast to String and taken in the map's iteration order, so the
	        		// column order depends on the map type; PDFTable supplies insertion-ordered
	        		// maps.
	        		PdfPCell aCell1 = new PdfPCell(new Paragraph((String)map.get(it.next()),fontChinese));
		   	    	aCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
	        		datatable.addCell(aCell1);
		   	    }
			}
			document.add(datatable);
		}catch(Exception e){
			throw new ExceptionConverter(e);
		}
	}
	
	private void setTitle(String title,Document document){
		Paragraph par = new Paragraph(title,new Font(baseFont,14f,Font.NORMAL,Color.black));
		par.setAlignment(Element.ALIGN_CENTER);
	    par.setLeading(20);
		try {
			document.add(par);
		} catch (DocumentException e) {
			throw new ExceptionConverter(e);
		}
	}

	public void onOpenDocument(PdfWriter writer, Document document) {
	    try {   
	    	// The base font is referenced without embedding it in the file, and every other font
	    	// in the class is derived from it.
	    	baseFont = BaseFont.createFont("STSongStd-Light","UniGB-UCS2-H",BaseFont.NOT_EMBEDDED);
	    	fontChinese = new Font(baseFont, 8f, Font.NORMAL, Color.black);
	    	table = new PdfPTable(2);
	    	
	    	Phrase p = new Phrase();
			Chunk ck = new Chunk(pdfHeader + "\n",new Font(baseFont,8f,Font.NORMAL,Color.black));
			p.add(ck);
			
			Phrase pp = new Phrase();
			Chunk ckk = new Chunk(dateHeader + "\n",new Font(baseFont,8f,Font.NORMAL,Color.black));
			pp.add(ckk);
			
	    	table.getDefaultCell().setBorderWidth(0);
	    	table.addCell(p);	    	
	    	table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
	    	table.addCell(pp);	    	
	    	gstate = new PdfGState();
	    	gstate.setFillOpacity(0.3f);
		   	gstate.setStrokeOpacity(0.3f);
		    // The one template is shared by all pages and filled only at close, so every page
		    // shows the same final page total.
		    tpl = writer.getDirectContent().createTemplate(100, 100);
		   	tpl.setBoundingBox(new Rectangle(-20, -20, 50, 50));
	    }catch (Exception e){ throw new ExceptionConverter(e); }
	}
	
	public void onEndPage(PdfWriter writer, Document document) {
		PdfContentByte cb = writer.getDirectContent();
		cb.saveState();
		 
		// The header table spans the content width and its top sits 20 points below the page edge;
		// for A4 portrait that is a width of 545 - 50 = 495 and y = 842 - 20 = 822.
		table.setTotalWidth(document.right() - document.left()); 
		table.writeSelectedRows( 0, -1, document.left(), document.getPageSize().getHeight() - 20, cb);
	 
	    String text = "\u7b2c  " + writer.getPageNumber() + "  \u9875   \u5171  ";
	    // Only text is measured, not the appended suffix, so the template lands just after it,
	    // inside the four spaces of the suffix; on A4 portrait the line starts at x = 545 / 2 =
	    // 272.5 and y = 72 - 20 = 52.
	    float textSize = baseFont.getWidthPoint(text, 8);
	    float textBase = document.bottom() - 20;
	 
	    cb.beginText();
	    cb.setFontAndSize(baseFont, 8);
	    cb.setTextMatrix(document.right()/2, textBase);
	    cb.showText(text + "    \u9875 ");
	    cb.endText();
	    // 总页数在关闭文档时写入模板
	    cb.addTemplate(tpl, document.right()/2 + textSize, textBase);
	    cb.restoreState();
	}
	
	public void onStartPage(PdfWriter writer, Document document) {
		// Acts only on pages 1 and 2, setting the pink fill and 48-point font on the under-content
		// layer between saveState and restoreState, so the settings do not carry into later
		// drawing.
		if (writer.getPageNumber() < 3) {
			PdfContentByte cb = writer.getDirectContentUnder();
			cb.saveState();
			cb.setColorFill( Color.pink ) ;
			cb.beginText();
			cb.setFontAndSize(baseFont, 48);		
			cb.endText();
			cb.restoreState();
		}
	}

	public void onCloseDocument(PdfWriter writer, Document document) {
		tpl.beginText();
		tpl.setFontAndSize(baseFont, 8);
		tpl.setTextMatrix(0, 0);
		// At close the writer's page number is one past the last page, so subtracting one gives
		// the total; e.g. after 5 pages it reports 6 and the template shows 5.
		tpl.showText("" + (writer.getPageNumber() - 1));
		tpl.endText();
	}
	
}
