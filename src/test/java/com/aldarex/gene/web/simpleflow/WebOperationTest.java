package com.aldarex.gene.web.simpleflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.web.WebAppServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * IBatisWebOperation run by MultiOperationController (actions viewsNotes) and
 * SimpleOperationController (viewsNote) in the root transactionManager's transaction, through HTTP.
 */
public class WebOperationTest {

	/**
	 * An added note is committed: the list and the single-note action read it (HTML-escaped) from
	 * new connections.
	 */
	@Test
	public void addListAndShowNote() throws Exception {
		String text = "便笺 <" + System.nanoTime(), shown = text.replace("<", "&lt;");
		WebAppServer.Response added = WebAppServer.post("viewsNotes.do", "op", "add", "text", text);
		Matcher m = Pattern.compile("<span id=\"noteId\">(\\d+)</span>").matcher(added.text());
		assertTrue(added.text(), m.find());
		assertTrue(WebAppServer.get("viewsNotes.do?op=list").text().contains(m.group(1) + ": " + shown));
		assertTrue(WebAppServer.get("viewsNote.do?id=" + m.group(1)).text().contains("<span id=\"noteText\">" + shown + "</span>"));
	}

	/**
	 * A second note of the same text (by either controller) is inserted, then its key read-back
	 * fails: the exception transition shows the failed view and the rollback removes the row.
	 */
	@Test
	public void failureRollsBack() throws Exception {
		String text = "twice " + System.nanoTime();
		WebAppServer.post("viewsNotes.do", "op", "add", "text", text);
		WebAppServer.Response again = WebAppServer.post("viewsNotes.do", "op", "add", "text", text);
		assertTrue(again.text(), again.text().contains("Not done: add"));
		assertTrue(WebAppServer.post("viewsAddNote.do", "text", text).text().contains("Not done"));
		String list = WebAppServer.get("viewsNotes.do?op=list").text();
		assertEquals(list, list.indexOf(text), list.lastIndexOf(text));
	}

	/** An unknown switch value shows the nonsupport view; a bad id the exception's view. */
	@Test
	public void unknownOperationAndBadParameter() throws Exception {
		assertTrue(WebAppServer.get("viewsNotes.do?op=drop").text().contains("Not done: drop"));
		assertTrue(WebAppServer.get("viewsNote.do?id=x").text().contains("Not done"));
	}
}
