package com.aldarex.gene.web.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.WebAppServer;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.view.PDFCreater;
import com.aldarex.gene.web.servlet.view.PDFText;
import com.aldarex.gene.web.servlet.view.PDFView;
import com.aldarex.gene.web.servlet.view.TimeChartView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.PdfReader;

/**
 * The views of the example application (actions viewsPdf, viewsChart, viewsCombo) through HTTP.
 */
public class ViewsTest {

	/**
	 * A PDF download of the context's text and iColl table (columns in field order), Chinese
	 * included, with the page label. The CJK font is not embedded and has no ToUnicode map, so the
	 * page's text strings are read as the UCS-2 codes its CMap UniGB-UCS2-H takes.
	 */
	@Test
	public void pdfFromContextData() throws Exception {
		WebAppServer.Response r = WebAppServer.get("viewsPdf.do");
		assertEquals("application/pdf", r.contentType);
		assertEquals("attachment;filename=\"sales.pdf\"", r.header("Content-Disposition"));
		List texts = texts(r.body);
		assertEquals("销售报表", texts.get(0));
		assertTrue(texts.toString(), texts.contains("本月三种商品的日销售额（单位：元）。"));
		int head = texts.indexOf("日期");
		assertEquals(Arrays.asList(new String[] { "日期", "商品", "金额", "2024-03-01", "茶叶", "120.50", "2024-03-02", "丝绸",
				"98.00" }), texts.subList(head, head + 9));
		assertTrue(texts.toString(), texts.contains("GENE 示例"));
		assertTrue(texts.toString(), texts.contains("第  1  页   共      页 "));
	}

	/** The text strings of the one page of a PDF. */
	private static List texts(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		assertEquals(1, reader.getNumberOfPages());
		String content = new String(reader.getPageContent(1), "ISO-8859-1");
		reader.close();
		List texts = new ArrayList();
		for (Matcher m = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)Tj").matcher(content); m.find();)
			texts.add(new String(m.group(1).replaceAll("\\\\t", "\t").replaceAll("\\\\b", "\b").replaceAll("\\\\(.)", "$1")
					.getBytes("ISO-8859-1"), "UTF-16BE"));
		return texts;
	}

	/**
	 * Two PDFs made at the same time keep their own page headers: the first waits at its text until
	 * the second is made.
	 */
	@Test
	public void concurrentPdfsKeepTheirHeaders() throws Exception {
		WebAppServer.get("viewsPdf.do");
		Map views = ((GENERequestController) ComponentFactory.getComponentFactory("dispatcher").getComponent("viewsPdf")).getOutputViews();
		Object pdf = views.get("pdf");
		final CountDownLatch inFirst = new CountDownLatch(1), secondDone = new CountDownLatch(1);
		PDFView first = new PDFView(), second = new PDFView();
		first.setPdfHeader("First");
		second.setPdfHeader("Second");
		first.addPDFText(new PDFText() {
			public HashMap getContent(Context context, HttpServletRequest req) {
				HashMap map = new HashMap() {
					public Object get(Object key) {
						if ("content".equals(key)) {
							inFirst.countDown();
							try {
								secondDone.await(20, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
							}
						}
						return super.get(key);
					}
				};
				map.put("contentType", "0");
				map.put("content", "text");
				return map;
			}
		});
		views.put("pdf", first);
		try {
			FutureTask firstPdf = new FutureTask(() -> WebAppServer.get("viewsPdf.do"));
			new Thread(firstPdf).start();
			assertTrue(inFirst.await(20, TimeUnit.SECONDS));
			views.put("pdf", second);
			assertTrue(texts(WebAppServer.get("viewsPdf.do").body).contains("Second"));
			secondDone.countDown();
			List texts = texts(((WebAppServer.Response) firstPdf.get(20, TimeUnit.SECONDS)).body);
			assertTrue(texts.toString(), texts.contains("First") && !texts.contains("Second"));
		} finally {
			secondDone.countDown();
			views.put("pdf", pdf);
		}
	}

	/** A PDF file that cannot be opened fails the call. */
	@Test
	public void pdfFileThatCannotBeOpenedFails() throws Exception {
		File dir = Files.createTempDirectory("pdf").toFile();
		try {
			new PDFCreater("A4", "1", "h", "d", "t", new ArrayList(), new File(dir, "none/a.pdf").getPath());
			fail("no failure");
		} catch (ExceptionConverter e) {
			assertTrue(e.getException() instanceof FileNotFoundException);
		} finally {
			dir.delete();
		}
	}

	/** A PNG chart of the iColl trendList. */
	@Test
	public void timeChartPng() throws Exception {
		WebAppServer.Response r = WebAppServer.get("viewsChart.do");
		assertEquals("image/png", r.contentType);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, Arrays.copyOf(r.body, 8));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(r.body));
		assertEquals(500, image.getWidth());
		assertEquals(300, image.getHeight());
		// an iColl without records: saleList, which the trend operation leaves empty
		TimeChartView view = (TimeChartView) ((GENERequestController) ComponentFactory.getComponentFactory("dispatcher")
				.getComponent("viewsChart")).getOutputViews().get("chart");
		view.setICollName("saleList");
		try {
			assertEquals("image/png", WebAppServer.get("viewsChart.do").contentType);
		} finally {
			view.setICollName("trendList");
		}
	}

	/** Each level lists the rows of the parent chosen by the previous level's parameter. */
	@Test
	public void comboLevels() throws Exception {
		assertEquals("GD:Guangdong;ZJ:Zhejiang;", combo("", "en"));
		assertEquals("GZ:Guangzhou;SZ:Shenzhen;", combo("?province=GD", "en"));
		assertEquals("TH:Tianhe;YX:Yuexiu;", combo("?province=GD&city=GZ", "en"));
		assertEquals("", combo("?province=GD&city=GZ&district=TH", "en"));
		assertEquals("HZ:杭州;", combo("?province=ZJ", "zh-CN"));
	}

	private static String combo(String query, String language) throws Exception {
		return WebAppServer.send("viewsCombo.do" + query, new String[] { "Accept-Language", language }, null, null).text();
	}
}
