package com.aldarex.gene.web.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.web.WebAppServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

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
		PdfReader reader = new PdfReader(r.body);
		assertEquals(1, reader.getNumberOfPages());
		String content = new String(reader.getPageContent(1), "ISO-8859-1");
		reader.close();
		List texts = new ArrayList();
		for (Matcher m = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)Tj").matcher(content); m.find();)
			texts.add(new String(m.group(1).replaceAll("\\\\t", "\t").replaceAll("\\\\b", "\b").replaceAll("\\\\(.)", "$1")
					.getBytes("ISO-8859-1"), "UTF-16BE"));
		assertEquals("销售报表", texts.get(0));
		assertTrue(texts.toString(), texts.contains("本月三种商品的日销售额（单位：元）。"));
		int head = texts.indexOf("日期");
		assertEquals(Arrays.asList(new String[] { "日期", "商品", "金额", "2024-03-01", "茶叶", "120.50", "2024-03-02", "丝绸",
				"98.00" }), texts.subList(head, head + 9));
		assertTrue(texts.toString(), texts.contains("GENE 示例"));
		assertTrue(texts.toString(), texts.contains("第  1  页   共      页 "));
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
