package com.aldarex.gene.jdbc.table;

/**
 * Paging state kept by the caller between requests. Null firstKey and lastKey mean the first
 * page; PAGEDOWN reads in ascending key order, PAGEUP in descending. currentIdx is the 1-based next
 * row for the ROW_NUMBER forms, where a value of 1 or less makes the service count the rows again.
 */
public class TableEnquiryInfo {
	public static final int PAGEDOWN = 0;
	public static final int PAGEUP = 1;

	public int targetPage = 1;
	public int currentPage = 0;
	public int recordSize;
	public int pageMode = PAGEDOWN;
	/** java.sql.Types code of the sequence column, set by the service on the first page. */
	public int seqColumnType;
	public int currentIdx = 1;
	public String firstKey;
	public String lastKey;
}
