/*
 * Builds SQL text at run time from a configured, optionally schema-qualified table name and a list
 * of TableColumn definitions, then runs inserts, updates, single-row and multi-row selects,
 * deletes and paged selects on a Connection the caller supplies and keeps open. Column lists come
 * from the caller's columnNames or, when that list is empty, from the columns registered with
 * addColumn; in both cases they are resolved through getColumnLength and getColumnDefine. Writes
 * read Context values through getColumnObject, and reads store trimmed strings under each column's
 * dataName, either in the Context or in clones of an IndexedCollection's template KeyedCollection.
 * Paged selects keep their position in a TableEnquiryInfo that the caller passes back on every
 * call. SQL types needed for null binds are read once per table from an empty select and cached in
 * tableColumnDataMetas.
 */
package com.aldarex.gene.jdbc.table;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.InvalidParamException;
import com.aldarex.gene.jdbc.RecordNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * JDBC数据库表操作服务
 */
public class JDBCTableService extends GENEService {
    /**
     * Optional prefix; when it is non-blank, getTableName returns "schema.tableName".
     */
    protected String schema;

    /**
     * Unqualified table name used by every generated statement through getTableName.
     */
    protected String tableName;

    /**
     * Ordering and paging key column. The keyset retrieveRecords requires it, while the DB2 and
     * Oracle variants use it only for an optional order by.
     */
    protected String tableSequenceColumn;
    
    /**
     * When an inserted column has exactly this name, addRecord takes its value from the
     * sequenceNoName sequence instead of from the Context.
     */
    protected String sequenceNoColumn;
    
    /**
     * Database sequence read as NAME.NEXTVAL from DUAL; it is only consulted when sequenceNoColumn
     * matches an inserted column.
     */
    protected String sequenceNoName;

    // 每页最大数据行数
    protected int maxLine;

    /**
     * TableColumn definitions in addColumn order. They serve both as the default column list and
     * as the lookup table for names that callers pass in.
     */
    protected List columns = new ArrayList();

    // 数据库表字段数据类型信息,K=数据库表名,V=字段数据类型Map,K=字段名，V=字段数据类型
    protected HashMap tableColumnDataMetas = new HashMap();

    /**
     * 数据库表插入数据操作 1)获取数据库表名
     * 2)获取要插入数据字段名称列表(该字段列表只是字段名子集,数据库表字段类型数据不匹配将出现异常)
     * 3)生成插入数据语句
     * 4)根据dataMap获取数据字段映射关系
     * 5)检查数据字段内容是否与字段定义匹配(有获取到对应字段数据)
     * 6)将context内字段数据填入返回的更新结果
     * 
     * @param context-服务处理Context
     */
    public void addRecord(Context context, HashMap dataMap, List columnNames,
	    Connection connection) throws GENEJDBCException {
	String strSQL = null;
	String tableName = null;
	PreparedStatement state = null;

	try {
	    // getInsertString emits one placeholder per column in the same order as this loop, so
	    // parameter i+1 always belongs to the i-th column of the list.
	    tableName = getTableName(context);
	    strSQL = getInsertString(tableName, columnNames);
	    state = connection.prepareStatement(strSQL);
	    int len = getColumnLength(columnNames);
	    for (int i = 0; i < len; i++) {
		// Every name in columnNames must be registered through addColumn, because an unknown name
		// yields null here.
		TableColumn aColumn = getColumnDefine(columnNames, i);
		// 如配置sequence则自动获取
		if (sequenceNoColumn!=null && aColumn.columnName.equals(sequenceNoColumn)) {
			// The sequence value is fetched with a separate Statement on the same connection. The
			// loop keeps the last row's value, and 0 is bound if the query returns no row.
			int sequenceId = 0;
			Statement statement = connection.createStatement();
			ResultSet tempSet = statement.executeQuery("select "+sequenceNoName+".NEXTVAL FROM DUAL"); 
			while (tempSet.next()){
				sequenceId = tempSet.getInt(1);
			}
			tempSet.close();
			statement.close();
			state.setObject(i + 1, new Integer(sequenceId));
		}
		else {			
			// Uses the dataMap override or column.dataName to find the value and validates its
			// type, so a mismatch aborts the insert before anything executes.
			Object value = getColumnObject(context, aColumn, dataMap);
			if (value != null) {
				state.setObject(i + 1, value);
			} else {
				// Null values are bound with the column's SQL type from the cached metadata. That
				// type is -1 when the table or column could not be found there.
				state.setNull(i + 1, this.getTableColumnSQLType(
						aColumn.columnName, tableName, connection));
			}
		}
	    }
	    state.execute();
	    // The finally block closes the statement again; JDBC treats closing an already closed
	    // Statement as a no-op.
	    state.close();
	} catch (SQLException se) {
	    // SQL failures are wrapped with the table name. GENEExceptions, such as a type mismatch
	    // from getColumnObject, are wrapped with the service name.
	    throw new GENEJDBCException("Failed to INSERT record in Table["
		    + tableName + "]!", se);
	} catch (GENEException ee) {
	    throw new GENEJDBCException("JDBCTableService[" + getName()
		    + "].addRecord", ee);
	} finally {
	    if (state != null) {
		try {
		    state.close();
		} catch (SQLException se) {
		}
	    }
	}
    }

    /**
     * 数据库表更新数据操作 1)获取数据库表名
     * 2)获取要更新数据字段名称列表(该字段列表只是字段名子集,数据库表字段类型数据不匹配将出现异常)
     * 3)生成更新数据语句
     * 4)根据dataMap获取数据字段映射关系
     * 5)检查数据字段内容是否与字段定义匹配(有获取到对应字段数据)
     * 6)将context内字段数据填入返回的更新结果
     * 
     * @param context-服务处理Context
     */
    public void updateRecord(Context context, HashMap dataMap, List columnNames,
	    String condition, Connection connection) throws GENEJDBCException {
	String tableName = null;
	String strSQL = null;
	PreparedStatement state = null;

	try {
	    tableName = getTableName(context);
	    // For columns [A,B] and condition "ID=1", this yields "update T set A=?, B = ? where
	    // ID=1".
	    StringBuffer strSQLBuf = new StringBuffer("update " + tableName
		    + " set ");
	    int len = getColumnLength(columnNames);
	    for (int i = 0; i < len; i++) {
		TableColumn aColumn = getColumnDefine(columnNames, i);
		if (i < len - 1) {
		    strSQLBuf.append(aColumn.columnName + "=?, ");
		} else {
		    strSQLBuf.append(aColumn.columnName + " = ?");
		}
	    }

	    // With a null condition no where clause is added, so the update applies to every row of
	    // the table.
	    if (condition == null) {
		condition = "";
	    } else {
		condition = " where " + condition;
	    }
	    // The condition is appended as literal SQL text. Only the set values are parameters, so
	    // indices run from 1 to len.
	    strSQLBuf.append(condition);
	    strSQL = strSQLBuf.toString();
	    state = connection.prepareStatement(strSQL);

	    // Resolves the column definitions again in the same order as the set clause, so each bind
	    // index matches its "=?" position.
	    for (int i = 0; i < len; i++) {
		TableColumn column = getColumnDefine(columnNames, i);
		Object value = getColumnObject(context, column, dataMap);
		if (value != null) {
		    state.setObject(i + 1, value);
		} else {
		    state.setNull(i + 1, this.getTableColumnSQLType(
			    column.columnName, tableName, connection));
		}
	    }

	    state.execute();
	    state.close();
	} catch (SQLException se) {
	    throw new GENEJDBCException("Failed to UPDATE record in Table["
		    + tableName + "]!", se);
	} catch (GENEException ee) {
	    throw new GENEJDBCException("JDBCTableService[" + getName()
		    + "].updateRecord", ee);
	} finally {
	    if (state != null) {
		try {
		    state.close();
		} catch (SQLException se) {
		}
	    }
	}
    }

    /**
     * 数据库表查询数据操作 1)获取数据库表名
     * 2)获取要取出数据字段名称列表(该字段列表只是字段名子集,数据库表字段类型数据不匹配将出现异常)
     * 3)生成查询数据语句
     * 4)执行查询数据语句返回内容插入至Context数据中
     * 
     * @param context-服务处理Context
     */
    public void retrieveRecord(Context context, List columnNames,
	    String condition, Connection connection)
	    throws RecordNotFoundException, GENEJDBCException {
	String tableName = null;
	StringBuffer strSQLBuf = null;
	Statement state = null;

	try {
	    tableName = getTableName(context);
	    // For columns [A,B] and condition "ID=1", this builds "select A,B  from T where ID=1".
	    strSQLBuf = new StringBuffer("select ");
	    int len = getColumnLength(columnNames);
	    for (int i = 0; i < len; i++) {
		TableColumn aColumn = getColumnDefine(columnNames, i);
		if (aColumn == null)
		    throw new InvalidParamException("Column Not defined in service!");
		if (i < len - 1) {
		    strSQLBuf.append(aColumn.columnName + ",");
		} else {
		    strSQLBuf.append(aColumn.columnName + " ");
		}
	    }
	    strSQLBuf.append(" from " + tableName);

	    if (condition == null) {
		condition = "";
	    } else {
		condition = " where " + condition;
	    }
	    strSQLBuf.append(condition);

	    // A plain Statement is enough because the query has no parameters.
	    state = connection.createStatement();
	    ResultSet rs = state.executeQuery(strSQLBuf.toString());
	    // Only the first row is used and any further rows are ignored. The dedicated catch below
	    // rethrows RecordNotFoundException unchanged, so callers can tell "no data" apart from
	    // failures.
	    if (!rs.next()) {
		rs.close();
		state.close();
		throw new RecordNotFoundException("No record found in Table["
			+ tableName + "]!");
	    }

	    for (int i = 0; i < len; i++) {
		TableColumn column = getColumnDefine(columnNames, i);
		// Each value is read by column name and trimmed. SQL NULL stays null in the Context field
		// named by dataName.
		String value = rs.getString(column.columnName);
		value = value == null ? null : value.trim();
		context.setDataValue(column.dataName, value);
	    }

	    rs.close();
	    state.close();
	} catch (RecordNotFoundException re) {
	    throw re;
	} catch (SQLException se) {
	    throw new GENEJDBCException("Failed to RETRIEVE record in Table["
		    + tableName + "]!", se);
	} catch (GENEException ee) {
	    throw new GENEJDBCException("JDBCTableService[" + getName()
		    + "].retrieveRecord", ee);
	} finally {
	    if (state != null)
		try {
		    state.close();
		} catch (SQLException ignored) {
		}
	}
    }

    /**
     * Runs the same select as retrieveRecord but puts every row into the IndexedCollection named
     * iCollName. The collection is cleared first, so if nothing matches it is left empty and
     * RecordNotFoundException is thrown. Failures are logged before they are wrapped.
     */
    public void retrieveRecords(Context context, List columnNames,
	    String condition, String iCollName, Connection connection)
	    throws RecordNotFoundException, GENEJDBCException {
	String tableName = null;
	StringBuffer strSQLBuf = null;
	Statement state = null;

	try {
	    tableName = getTableName(context);
	    strSQLBuf = new StringBuffer("select ");
	    int len = getColumnLength(columnNames);
	    for (int i = 0; i < len; i++) {
		TableColumn aColumn = getColumnDefine(columnNames, i);
		if (aColumn == null)
		    throw new InvalidParamException("Column Not defined in service!");
		if (i < len - 1) {
		    strSQLBuf.append(aColumn.columnName + ",");
		} else {
		    strSQLBuf.append(aColumn.columnName + " ");
		}
	    }
	    strSQLBuf.append(" from " + tableName);

	    if (condition == null) {
		condition = "";
	    } else {
		condition = " where " + condition;
	    }
	    strSQLBuf.append(condition);

	    state = connection.createStatement();
	    ResultSet rs = state.executeQuery(strSQLBuf.toString());
	    IndexedCollection iColl = (IndexedCollection) context
		    .getDataElement(iCollName);
	    // The template element is cloned once per row, so each row gets its own set of fields with
	    // the template's structure.
	    KeyedCollection kColl = (KeyedCollection) iColl.getDataElement();
	    iColl.clear();
	    int idx = 0;
	    while (rs.next()) {
		KeyedCollection akColl = (KeyedCollection) kColl.clone();
		// The clone is added before its fields are set; the later setDataValue calls still apply
		// because the collection holds the same object.
		iColl.addDataElement(akColl);
		idx++;
		for (int i = 0; i < len; i++) {
		    TableColumn column = getColumnDefine(columnNames, i);
		    String value = rs.getString(column.columnName);
		    value = value == null ? null : value.trim();
		    akColl.setDataValue(column.dataName, value);
		}
	    }
	    rs.close();
	    state.close();
	    // The empty check runs only after the result set and statement are closed, so no cursor is
	    // left open when the exception is thrown.
	    if (idx == 0) {
		throw new RecordNotFoundException("No record found in Table["
			+ tableName + "]!");
	    }
	} catch (RecordNotFoundException re) {
		throw re;
	} catch (SQLException se) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].enquiryRecord", se);
	    throw new GENEJDBCException("Failed to ENQUIRY record in Table["
		    + tableName + "]!", se);
	} catch (GENEException ee) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].enquiryRecord", ee);
	    throw new GENEJDBCException("JDBCTableService[" + getName()
		    + "].retrieveRecords", ee);
	} finally {
	    if (state != null)
		try {
		    state.close();
		} catch (SQLException ignored) {
		}
	}
    }

    /**
     * Builds "delete from T" plus an optional " where condition"; a null condition removes every
     * row. The affected-row count from executeUpdate is not returned.
     */
    public void deleteRecord(Context context, String condition,
	    Connection connection) throws GENEJDBCException {
	String tableName = null;

	String delStr = null;
	Statement state = null;

	try {
	    tableName = getTableName(context);
	    if (condition == null) {
		condition = "";
	    } else {
		condition = " where " + condition;
	    }
	    delStr = "delete from " + tableName + condition;
	    state = connection.createStatement();
	    state.executeUpdate(delStr);

	    state.close();
	} catch (SQLException se) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].deleteRecord", se);
	    throw new GENEJDBCException("Failed to DELETE record in Table["
		    + tableName + "]!", se);
	} catch (GENEException ee) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].deleteRecord", ee);
	    throw new GENEJDBCException("JDBCTableService[" + getName()
		    + "].deleteRecord", ee);
	} finally {
	    if (state != null)
		try {
		    state.close();
		} catch (SQLException ignored) {
		}
	}
    }

    /**
     * Keyset paging over tableSequenceColumn. Page boundaries are the first and last keys stored
     * in enquiryInfo, and the page jumps from currentPage to targetPage. The rows are appended to
     * the collection and the keys are updated, and the maxLine value is also written into the
     * Context.
     */
    public void retrieveRecords(Context context, List columnNames,
	    String condition, String iCollName, TableEnquiryInfo enquiryInfo,
	    Connection connection) throws RecordNotFoundException,
	    GENEJDBCException {

	String tableName = null;
	Statement state = null;
	ResultSet rs = null;
	StringBuffer strSQLBuf = null;
	try {
	     // Nothing runs and nothing changes when the requested page is already the current one.
	     if (enquiryInfo.targetPage == enquiryInfo.currentPage) {
		// 目标页即当前页,无需查询
		return;
	    }
	     tableName = getTableName(context);
	     if (this.tableSequenceColumn == null) {
		    throw new InvalidParamException(
			    "Param [tableSequenceColumn] not config in Service.");
		}
	    int recordSize = 0;
	    
	    state = connection.createStatement();
	    // The count is only taken on the first page, when both keys are null, and it is stored in
	    // enquiryInfo.recordSize for later calls.
	    if (isFirstPage(enquiryInfo)) {
		// 重新计算记录数
		
		strSQLBuf = new StringBuffer("select count(*) from ");
		strSQLBuf.append(tableName);
		if (condition != null) {
		    strSQLBuf.append(" where ");
		    strSQLBuf.append(condition);
		}
		rs = state.executeQuery(strSQLBuf.toString());
		if (rs.next()) {
		    recordSize = rs.getInt(1);
		    enquiryInfo.recordSize = recordSize;
		}
		rs.close();
		rs = null;
	    }

	  
	   
	    strSQLBuf = new StringBuffer("select ");
	    int len = getColumnLength(columnNames);

	    int i = 0;
	    for (i = 0; i < len; i++) {
		TableColumn aColumn = getColumnDefine(columnNames, i);
		if (aColumn == null)
		    throw new InvalidParamException("Column Not defined in service!");
		// The sequence column must be in the result so that firstKey and lastKey can be read. If
		// it is not among the requested columns, it is prepended to the select list.
		if (aColumn.columnName.equals(this.tableSequenceColumn)) {
		    break;
		}
	    }
	    if (i == len) {
		strSQLBuf.append(tableSequenceColumn + ",");
	    }

	    for (i = 0; i < len; i++) {
		TableColumn aColumn = getColumnDefine(columnNames, i);
		if (i < len - 1) {
		    strSQLBuf.append(aColumn.columnName + ",");
		} else {
		    strSQLBuf.append(aColumn.columnName + " ");

		}
	    }
	    strSQLBuf.append(" from " + tableName);

	    // where 子句
	    String appendConditon = "";
	    boolean keyBound = false;
	    String keyValue = null;
	    // In PAGEDOWN mode, moving forward reads keys above lastKey in ascending order and moving
	    // back reads keys below firstKey in descending order. The other mode mirrors both
	    // directions. In every case the rows nearest the current page come first.
	    if (enquiryInfo.pageMode == TableEnquiryInfo.PAGEDOWN) {
		if (!isFirstPage(enquiryInfo)) {
		    keyBound = true;
		    if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
			appendConditon = tableSequenceColumn + ">?";
			keyValue = enquiryInfo.lastKey;
		    } else {
			appendConditon = tableSequenceColumn + "<?";
			keyValue = enquiryInfo.firstKey;
		    }
		}

		if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
		    appendConditon += " order by " + tableSequenceColumn;
		} else {
		    appendConditon += " order by " + tableSequenceColumn
			    + " desc";
		}

	    } else {
		if (!isFirstPage(enquiryInfo)) {
		    keyBound = true;
		    if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
			appendConditon = tableSequenceColumn + "<?";
			keyValue = enquiryInfo.lastKey;
		    } else {
			appendConditon = tableSequenceColumn + ">?";
			keyValue = enquiryInfo.firstKey;
		    }
		}

		if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
		    appendConditon += " order by " + tableSequenceColumn
			    + " desc";
		} else {

		    appendConditon += " order by " + tableSequenceColumn;
		}
	    }

	    // Examples: first page without a condition gives "... from T order by SEQ". A later page
	    // with condition C gives "... where C and SEQ>? order by SEQ".
	    if (condition != null) {
		strSQLBuf.append(" where ");
		strSQLBuf.append(condition);

		// 第一页（还没有开始下一个动作）不需要追加
		if (!this.isFirstPage(enquiryInfo))
		    strSQLBuf.append(" and ");
		strSQLBuf.append(appendConditon);
	    } else {
		// 首页只有排序子句,不需要追加 where
		if (appendConditon != null && appendConditon.length() > 0) {
		    if (!this.isFirstPage(enquiryInfo))
			strSQLBuf.append(" where ");
		    strSQLBuf.append(appendConditon);
		}
	    }
	    
	    // The Statement used for the count is closed and replaced, so the finally block closes the
	    // prepared one.
	    PreparedStatement pageState = connection.prepareStatement(strSQLBuf
		    .toString());
	    state.close();
	    state = pageState;
	    if (keyBound) {
		// The boundary key is bound as a string, matching how keys are read back with getString
		// and trim.
		pageState.setString(1, keyValue);
	    }
	    rs = pageState.executeQuery();
	    IndexedCollection iColl = (IndexedCollection) context
		    .getDataElement(iCollName);
	    KeyedCollection kColl = (KeyedCollection) iColl.getDataElement();
	    int idx = 0;
	    String lastKey = null;

	    int skipIdx = 0;
	    // Jumping over several pages skips the intermediate rows. From page 2 to page 5 with
	    // maxLine 10, 20 rows after lastKey are skipped and the next 10 are read.
	    if (enquiryInfo.targetPage > enquiryInfo.currentPage)
		skipIdx = (enquiryInfo.targetPage - enquiryInfo.currentPage - 1)
			* maxLine;
	    else
		skipIdx = (enquiryInfo.currentPage - enquiryInfo.targetPage - 1)
			* maxLine;

	    for (i = 0; i < skipIdx; i++) {
		rs.next();
	    }
	    KeyedCollection akColl=null;
	    // At most maxLine rows are kept. firstKey comes from the first kept row and lastKey from
	    // the last one.
	    while (rs.next()) {
		if (idx == 0) {
		    String value = rs.getString(tableSequenceColumn);
		    value = value == null ? null : value.trim();
		    enquiryInfo.firstKey = value;
		}
		
		akColl = (KeyedCollection) kColl.clone();
		for (i = 0; i < len; i++) {
		    TableColumn column = getColumnDefine(columnNames, i);
		    String value = rs.getString(column.columnName);
		    value = value == null ? null : value.trim();
		    akColl.setDataValue(column.dataName, value);
		}
		iColl.addDataElement(akColl);
		lastKey = rs.getString(tableSequenceColumn);
		lastKey = lastKey == null ? null : lastKey.trim();

		idx++;
		if (idx >= maxLine) {
		    break;
		}
	    }

	    rs.close();
	    rs = null;
	    state.close();
	    state = null;
	    // When no row is found, the enquiry info keeps its old page and keys; only recordSize may
	    // already have been refreshed.
	    if (idx == 0) {
		throw new RecordNotFoundException("No record found in Table["
			+ tableName + "]!");
	    }
	    
	    

	    // A backward read returns rows nearest the old first key first, so the keys are swapped
	    // and the rows are reversed into forward order.
	    if (enquiryInfo.targetPage < enquiryInfo.currentPage) {
		// 反向查询 交换键值
		enquiryInfo.lastKey = enquiryInfo.firstKey;
		enquiryInfo.firstKey = lastKey;

		// Reverses in place by appending a clone of each earlier element and removing the
		// original. [a,b,c] becomes [a,c,b'] and then [c,b',a']. This assumes the page's rows
		// start at index 0.
		for (i = idx - 2; i >= 0; i--) {
		    KeyedCollection aKColl = (KeyedCollection) iColl.get(i);
		    iColl.addDataElement((KeyedCollection) aKColl.clone());
		    iColl.remove(i);
		}
	    } else
		enquiryInfo.lastKey = lastKey;
	    // The page only advances after a successful read.
	    enquiryInfo.currentPage = enquiryInfo.targetPage;
	   
	    try{
			// setDataValue throws ObjectNotFoundException when the Context has no maxLine field,
			// and in that case the field is created instead.
			context.setDataValue("maxLine", String.valueOf(maxLine));
		} catch (ObjectNotFoundException e){
			context.addDataField("maxLine", String.valueOf(maxLine));
		}
	} catch (RecordNotFoundException re) {
		throw re;
	} catch (SQLException se) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].enquiryRecord", se);
	    throw new GENEJDBCException("Failed to ENQUIRY record in Table["
		    + tableName + "]!", se);
	} catch (GENEException ee) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].enquiryRecord", ee);
	    throw new GENEJDBCException("JDBCTableService[" + getName()
		    + "].retrieveRecords", ee);
	} finally {
	    if (rs != null)
		try {
		    rs.close();
		} catch (SQLException ignored) {
		}
	    if (state != null) {
		try {
		    state.close();
		} catch (SQLException ignored) {
		}
	    }

	}
    }

    /**
     * Offset paging with ROW_NUMBER() over an inner select that is filtered and optionally
     * ordered. Rows are taken from currentIdx, which is 1-based, for up to maxLine rows, and
     * currentIdx then advances by the number of rows read. Exceptions are logged and rethrown
     * unwrapped. The collection is not cleared.
     */
    public void retrieveRecordsForDB2(Context context, Vector columnNames,
	    String condition, String iCollName, TableEnquiryInfo enquiryInfo,
	    Connection connection) throws RecordNotFoundException, SQLException,
	    GENEException {

	Statement state = null;
	ResultSet rs = null;
	StringBuffer strSQLBuf = null;
	int recordSize = 0;

	try {
	    state = connection.createStatement();
	    // The total count is refreshed only when paging restarts from the first row.
	    if (enquiryInfo.currentIdx <= 1) {
		// 重新计算记录数
		strSQLBuf = new StringBuffer("select count(*) from ");
		strSQLBuf.append(getTableName(context));
		if (condition != null) {
		    strSQLBuf.append(" where ");
		    strSQLBuf.append(condition);
		}
		rs = state.executeQuery(strSQLBuf.toString());
		if (rs.next()) {
		    recordSize = rs.getInt(1);
		    enquiryInfo.recordSize = recordSize;
		}
		rs.close();
		rs = null;
	    }

	    strSQLBuf = new StringBuffer(
		    "select row_num, ");
	    int len = getColumnLength(columnNames);
	    for (int i = 0; i < len; i++) {
		TableColumn aColumn = getColumnDefine(columnNames, i);
		if (aColumn == null)
		    throw new GENEException("Column Not defined in service!");
		if (i < len - 1) {
		    strSQLBuf.append(aColumn.columnName + ",");
		} else {
		    strSQLBuf.append(aColumn.columnName + " ");

		}
	    }
	    // The full query shape is "select row_num, cols from (select ROW_NUMBER() over() as
	    // row_num, t.* from (select * from T where C order by SEQ) as t) as temp where row_num
	    // between X and Y".
	    strSQLBuf.append(" from ( "
		    + "select ROW_NUMBER() over() as row_num, t.*  from ( select *  from "
		    + this.getTableName(context));

	    if (condition != null) {
		strSQLBuf.append(" where " + condition);
	    }
	    if (tableSequenceColumn != null) {
		strSQLBuf.append(" order by " + tableSequenceColumn);
		// PAGEUP reverses the ordering, so row numbers count from the highest key down.
		if (enquiryInfo.pageMode == TableEnquiryInfo.PAGEUP)
		    strSQLBuf.append(" desc ");
	    }

	    strSQLBuf.append(" ) as t ) as temp ");

	    // With currentIdx 1 and maxLine 20 the range is 1 to 20, and currentIdx becomes 21 after a
	    // full page.
	    int lastIdx = enquiryInfo.currentIdx + maxLine - 1;
	    strSQLBuf.append(" where row_num between " + enquiryInfo.currentIdx
		    + " and " + lastIdx);
	    rs = state.executeQuery(strSQLBuf.toString());

	    IndexedCollection iColl = (IndexedCollection) context
		    .getDataElement(iCollName);
	    KeyedCollection kColl = (KeyedCollection) iColl.getDataElement();
	    int idx = 0;
	    KeyedCollection akColl = null;
	    while (rs.next()) {
		akColl = (KeyedCollection) kColl.clone();
		for (int i = 0; i < len; i++) {
		    TableColumn column = getColumnDefine(columnNames, i);
		    String value = rs.getString(column.columnName);
		    value = value == null ? null : value.trim();
		    akColl.setDataValue(column.dataName, value);
		}
		iColl.addDataElement(akColl);
		idx++;

		if (idx >= maxLine) {
		    break;
		}
	    }

	    rs.close();
	    rs = null;
	    state.close();
	    state = null;
	    if (idx == 0) {
		throw new RecordNotFoundException(
			"No record found in execute SQL[" + strSQLBuf.toString()
				+ "]!");
	    }
	    enquiryInfo.currentIdx += idx;
	} catch (SQLException se) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "Failed to execute SQL:" + strSQLBuf.toString(), se);
	    throw se;
	} catch (GENEException ee) {
	    GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
		    "JDBCTableService[" + getName() + "].execute", ee);
	    throw ee;
	} finally {
	    if (rs != null)
		try {
		    rs.close();
		} catch (SQLException ignored) {
		}
	    if (state != null) {
		try {
		    state.close();
		} catch (SQLException ignored) {
		}
	    }
	}
    }
    
    
    /**
     * Oracle form of the offset paging. The ordered select is nested inside the one that assigns
     * rownum, so the numbers follow the sort order. currentIdx works as it does in the DB2
     * variant.
     */
    public void retrieveRecordsForOracle(Context    context,
            Vector columnNames,
            String     condition,
            String     iCollName,
            TableEnquiryInfo enquiryInfo, Connection connection)
            throws RecordNotFoundException,
            SQLException,
            GENEException {

    	Statement state = null;
    	ResultSet rs = null;
    	StringBuffer strSQLBuf = null;
    	int recordSize = 0;
        
    	try {
    		state = connection.createStatement();
    		if ( enquiryInfo.currentIdx <= 1) {
    			// 重新计算记录数
    			strSQLBuf = new StringBuffer("select count(*) from ");
    			strSQLBuf.append(getTableName(context));
    			if ( condition != null) {
    				strSQLBuf.append(" where ");
    				strSQLBuf.append(condition);
    			}
    			rs = state.executeQuery(strSQLBuf.toString());
    			if ( rs.next()) {
    				recordSize = rs.getInt(1);
    				enquiryInfo.recordSize = recordSize;
    			}
    			rs.close();
    			rs = null;
    		}
            
    		strSQLBuf = new StringBuffer("select row_num, ");
    		int   len = getColumnLength(columnNames);
    		for ( int i = 0; i < len; i++) { 
    			TableColumn aColumn = getColumnDefine(columnNames, i);
    			if ( aColumn == null)
    				throw new GENEException("Column Not defined in service!");
    			if ( i < len - 1) {
    				strSQLBuf.append(aColumn.columnName + ",");
    			}
    			else {
    				strSQLBuf.append(aColumn.columnName + " ");
    				
    			}
    		}
    		// The query shape is "select row_num, cols from (select rownum row_num, t.* from
    		// (select * from T where C order by SEQ) t) where row_num between X and Y".
    		strSQLBuf.append(" from ( select rownum row_num, t.*  from ( select *  from " + 
    		 this.getTableName(context) );
            
    		if ( condition != null) {
    			strSQLBuf.append(" where " + condition);
    		}
    		if ( tableSequenceColumn != null) {
    			strSQLBuf.append(" order by " + tableSequenceColumn);
    			if ( enquiryInfo.pageMode == TableEnquiryInfo.PAGEUP)
    				strSQLBuf.append(" desc ");
    		}
            
    		strSQLBuf.append(" ) t ) ");
            
    		// The bounds are inclusive: currentIdx 41 with maxLine 20 selects row numbers 41 to
    		// 60.
    		int lastIdx = enquiryInfo.currentIdx + maxLine - 1;
    		strSQLBuf.append(" where row_num between " + enquiryInfo.currentIdx +
    				" and " + lastIdx);
    		rs = state.executeQuery(strSQLBuf.toString());
            
    		IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
    		KeyedCollection   kColl = (KeyedCollection)iColl.getDataElement();
    		int idx = 0;
    		KeyedCollection akColl = null;
    		while (rs.next()) {
    			akColl = (KeyedCollection)kColl.clone();
    			for ( int i = 0; i < len; i++) {
    				TableColumn column = getColumnDefine(columnNames, i);
    				String value = rs.getString(column.columnName);
    				value = value==null ? null : value.trim(); 
    				akColl.setDataValue(column.dataName, value);
    			}
    			iColl.addDataElement(akColl);
    			idx++;
                
    			if ( idx >= maxLine) {
    				break;
    			}
    		}
            
    		rs.close();
    		rs = null;
    		state.close();
    		state = null;
    		if (idx == 0) {
    			throw new RecordNotFoundException("No record found in execute SQL["
    					+ strSQLBuf.toString() + "]!");
    		}
    		enquiryInfo.currentIdx += idx;
    	}
    	catch (SQLException se) {
    		GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
    				"Failed to execute SQL:" + strSQLBuf.toString(), se);
    		throw se;
    	}
    	catch (GENEException ee) {
    		GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,
    				"JDBCTableService[" + getName() + "].execute", ee);
    		throw ee;
    	}
    	finally {
    		if ( state != null)
    			try {
    			state.close();
    			}
    			catch (SQLException ignored) {
    			}
    	}
    }
    
    /**
     * Looks up the JDBC type code of a column for setNull. Metadata is loaded per table name, as
     * passed, on first use. A failed load is not cached, so it is retried on the next call, and -1
     * is returned when the table or column is unknown.
     */
    private int getTableColumnSQLType(String columnName, String tableName,
	    Connection connection) {
	HashMap aTableDataMetas = (HashMap) this.tableColumnDataMetas
		.get(tableName);
	if (aTableDataMetas == null) {
	    aTableDataMetas = this.retrieveTableDataMeta(tableName, connection);
	    if (aTableDataMetas != null) {
		this.tableColumnDataMetas.put(tableName, aTableDataMetas);
	    }
	}
	if (aTableDataMetas == null) {
	    return -1;
	}

	// The column name must match exactly as the driver reports it in the metadata.
	ColumnDataMeta columnDataMeta = (ColumnDataMeta) aTableDataMetas
		.get(columnName);

	if (columnDataMeta != null) {
	    return columnDataMeta.getColumnType();
	}

	return -1;
    }

    private HashMap retrieveTableDataMeta(String tableName, Connection connection) {
	try {
	    HashMap tableColumns = new HashMap();

	    // "Where 1=0" returns no rows but still carries the result-set metadata for every column.
	    String strSQL = "Select * from " + tableName + " Where 1=0";
	    Statement state = connection.createStatement();
	    ResultSet rs = state.executeQuery(strSQL);

	    ResultSetMetaData metaData = rs.getMetaData();
	    // ResultSetMetaData indices are 1-based, hence i + 1.
	    for (int i = 0; i < metaData.getColumnCount(); i++) {
		String columnName = metaData.getColumnName(i + 1);
		String columnTypeName = metaData.getColumnTypeName(i + 1);
		int columnType = metaData.getColumnType(i + 1);
		ColumnDataMeta columnDataMeta = new ColumnDataMeta(columnName,
			columnTypeName, columnType);

		tableColumns.put(columnName, columnDataMeta);
	    }
	    rs.close();
	    state.close();
	    return tableColumns;
	} catch (Exception e) {
	    return null;
	}
    }

    private Object getColumnObject(Context context, TableColumn column,
	    HashMap dataMap) throws GENEException {
	Object value = null;
	try {
	    // dataMap maps a column name to a Context field name. For example, {"CUST_ID" -> "custNo"}
	    // reads field custNo for column CUST_ID, and columns not in the map use their dataName.
	    String dataName = (String) dataMap.get(column.columnName);
	    if (dataName == null) {
		dataName = column.dataName;
	    }
	    // Lookup errors are swallowed, so a missing field arrives at validateType as null; whether
	    // null passes is decided there.
	    value = context.getDataValue(dataName);
	} catch (Exception e) {
	}

	if (!column.validateType(value)) {
	    throw new GENEException(
		    "Data type is not identical:ColumnName="
			    + column.columnName + ",dataName="
			    + column.dataName + ",dataValue=" + value);
	}
	String valueText = (value == null) ? "null" : value.toString();
	// Each bound value is logged at INFO level.
	GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0,
		"The column data is [" + column.columnName + "] = "
			+ valueText, null);
	return value;
    }

    /**
     * For columns [A,B] this returns "insert into T( A,B) values(?,?)". At least one column is
     * needed for the text to be complete.
     */
    private String getInsertString(String tableName, List columnNames) {
	StringBuffer sqlStrBuf = new StringBuffer("insert into " + tableName
		+ "( ");
	int len = getColumnLength(columnNames);
	int i = 0;
	for (i = 0; i < len; i++) {
	    TableColumn aColumn = getColumnDefine(columnNames, i);

	    if (i < len - 1) {
		sqlStrBuf.append(aColumn.columnName + ",");
	    } else {
		sqlStrBuf.append(aColumn.columnName + ")");
	    }
	}

	sqlStrBuf.append(" values(");
	for (i = 0; i < len; i++) {
	    if (i < len - 1) {
		sqlStrBuf.append("?,");
	    } else {
		sqlStrBuf.append("?)");
	    }
	}

	return sqlStrBuf.toString();
    }

    /**
     * 获取字段定义
     * columnNames为空时按序号取配置的字段定义
     * 否则按columnNames内字段名在配置的字段定义中查找,找不到返回null
     */
    private TableColumn getColumnDefine(List columnNames, int index) {
	// When columnNames is empty, the index refers directly to the configured column list.
	if (columnNames.isEmpty()) {
	    // service中没有传递Column信息时使用配置的column
	    return (TableColumn) columns.get(index);
	} else {
	    String columnName = (String) columnNames.get(index);
	    // Linear search where the first definition whose name equals the requested one,
	    // case-sensitively, wins.
	    for (int i = 0; i < columns.size(); i++) {
		TableColumn column = (TableColumn) columns.get(i);
		if (column.columnName.equals(columnName)) {
		    return column;
		}
	    }
	}

	return null;
    }

    /**
     * 获取操作字段定义个数
     * 如果columnNames为空取配置的字段定义个数否则取其长度
     */
    private int getColumnLength(List columnNames) {
	// columnNames must be non-null; pass an empty list to use the configured columns.
	if (columnNames.isEmpty()) {
	    // service中没有传递Column信息时使用配置的column
	    return columns.size();
	}
	return columnNames.size();
    }

    private boolean isFirstPage(TableEnquiryInfo enquiryInfo) {
	 // A fresh TableEnquiryInfo, or one whose keys have been reset, starts paging again from the
	 // first page. retrieveRecords tests this before it updates the keys.
	 if (enquiryInfo.firstKey == null && enquiryInfo.lastKey == null) {
			return true;
	 }
	return false;
    }

    /**
     * The order of these calls fixes the default column order and therefore the parameter order of
     * inserts and updates.
     */
    public void addColumn(TableColumn column) {
	columns.add(column);
    }

    /**
     * The context argument is not consulted, and a blank schema is ignored.
     */
    public String getTableName(Context context) throws GENEException {
    if (schema != null && schema.trim().length() != 0) {
        return schema + "." + tableName;
    }
    return tableName;
    }

    public void setTableName(String tableName) {
	this.tableName = tableName;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
    
    public void setTableSequenceColumn(String tableSequenceColumn) {
	this.tableSequenceColumn = tableSequenceColumn;
    }

    /**
     * With 0, keyset paging still returns one row per call, because idx reaches maxLine after the
     * first row, while the DB2 and Oracle range becomes empty.
     */
    public void setMaxLine(int maxLine) {
	this.maxLine = maxLine;
    }
	public String getSequenceNoColumn() {
		return sequenceNoColumn;
	}
	/**
	 * Automatic numbering needs both this and setSequenceNoName to be set.
	 */
	public void setSequenceNoColumn(String sequenceNoColumn) {
		this.sequenceNoColumn = sequenceNoColumn;
	}
	public String getSequenceNoName() {
		return sequenceNoName;
	}
	/**
	 * Used only as the prefix of NEXTVAL in addRecord.
	 */
	public void setSequenceNoName(String sequenceNoName) {
		this.sequenceNoName = sequenceNoName;
	}
    
}
