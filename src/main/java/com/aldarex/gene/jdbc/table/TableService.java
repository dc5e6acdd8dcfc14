/*
 * Builds SQL text from table definitions (TableDefine and TableColumn) and runs insert, update,
 * select, delete and paged select statements on a JDBC connection supplied by the caller, moving
 * values between the transaction Context and the database. The column list comes from an explicit
 * columnNames list or, when that list is empty, from every column of the definitions, and
 * getColumnLength and getColumnDefine resolve it the same way so that parameter and result
 * positions line up. Insert and update bind context values through getColumnObject, while selects
 * read each result column as trimmed text into context fields or into clones of an indexed
 * collection's template. Paged retrieval keeps its position between calls in a TableEnquiryInfo
 * (page numbers, first and last key, sequence column type) and filters on the sequence column.
 * Column SQL types are read with a zero-row query and cached per table in the table definition.
 */
package com.aldarex.gene.jdbc.table;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.RecordNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该类提供对表定义的具体操作。
 */

public class TableService extends GENEService {

    /**
     * Static, so one threshold is shared by every TableService instance; it starts at 1000 and
     * changes only through setAlarmResponseTime.
     */
    static long alarmResponseTime = 1000L;//报警门限
    /**
     * Per-instance access record, updated only through newAccess and endAccess.
     */
    AccessInfo accessInfo = new AccessInfo();
    /**
     * Starts true and changes only through setAlarmOpened.
     */
    boolean alarmOpened = true;

    /**
     * The constructor.
     */
    public TableService() {
    }

    /**
     * 向数据库添加记录
     * @param context 交易上下文
     * @param tableDefine 表定义信息对象
     * @param dataMap 上下文对应表列的数据字段
     * @param columnNames 需增加记录的表列名
     * @param connection 需操作的数据库连接
     * @throws GENEJDBCException
     */
    public void addRecord(Context context, TableDefine tableDefine, HashMap dataMap, List columnNames, Connection connection) throws GENEJDBCException {

        // Declared outside the try so the finally block can close it even when preparing or
        // binding fails.
        PreparedStatement state = null;
        // When the definition has no sequence column this stays null, and every column then takes
        // its value from the context.
        String sequenceNoColumn = tableDefine.getSequenceNoColumn();
        String sequenceNoName = tableDefine.getSequenceNoName();
        String tableName = tableDefine.getTableName();
        try {
            // len is the number of placeholders; getInsertString and the loop below resolve
            // columns by the same index, so parameter i+1 always belongs to column i.
            int len = getColumnLength(tableDefine,columnNames);
            String strSQL = getInsertString(tableDefine,len,columnNames);//组织insert语句
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "INSERT SQL: " + strSQL);
            state = connection.prepareStatement(strSQL);
            // Example: with columns [ID, NAME] and ID as the sequence column, parameter 1 gets the
            // next sequence value and parameter 2 gets the context value mapped to NAME.
            for (int i = 0; i < len; i++) {//根据表定义向所有需设置的列赋值
                TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
                if (sequenceNoColumn!=null&&aColumn.columnName.equals(sequenceNoColumn)){//是序列字段
                    // get the sequence no
                    int sequenceId = 0;
                    // A separate Statement on the same connection fetches the next sequence value;
                    // the loop keeps the last row read, and if the query returns no row sequenceId
                    // stays 0.
                    Statement statement = connection.createStatement();
                    ResultSet tempSet = statement.executeQuery("select "+sequenceNoName+".NEXTVAL FROM DUAL");
                    while (tempSet.next()) {
                        sequenceId = tempSet.getInt(1);
                    }
                    tempSet.close();
                    statement.close();
                    state.setObject(i + 1, new Integer(sequenceId));//设置序列值
                } else {
                     // getColumnObject throws GENEException when the value fails the column's type
                     // check; the catch below wraps that as GENEJDBCException.
                     Object value = getColumnObject(context, aColumn, dataMap);
                     if (value != null) {
                         GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value = " + value);
                         state.setObject(i + 1, value);
                     } else {
                         GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value with null" );
                         // setNull needs a SQL type, which is looked up from the cached table
                         // metadata; when the table or column cannot be described the lookup
                         // yields -1 and that is passed as is.
                         state.setNull(i + 1, getTableColumnSQLType(tableDefine,aColumn.columnName, tableName, connection));
                     }
                }
            }
            // The statement is closed here and again in finally; under JDBC, closing an already
            // closed Statement has no effect.
            state.execute();
            state.close();
        } catch (SQLException se) {
            // SQL failures and type-check failures are both rethrown as GENEJDBCException, with
            // the table name in the message.
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to INSERT record in table ["+tableName+"] due to SQLException !", se);
            throw new GENEJDBCException("Failed to INSERT record in table ["+tableName+"] due to SQLException !", se);
        } catch (GENEException ee) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to INSERT record in table ["+tableName+"] !", ee);
            throw new GENEJDBCException("Failed to INSERT record in table ["+tableName+"] !", ee);
        } finally {
            if (state != null) {//关闭资源
                try{
                    state.close();
                }catch(SQLException se){}
            }
        }
    }// end addRecord

    /**
     * 构建数据库操作语句，返回insert字符串
     * @param tableDefine 表定义信息对象
     * @param len 列的长度
     * @param columnNames 操作的表列名
     * @return 构建好的Insert语句
     * @throws GENEJDBCException
     */
    protected String getInsertString(TableDefine tableDefine,int len,List columnNames) throws GENEJDBCException{//构建insert语句
        // Example: len 2 with columns ID and NAME gives "insert into T( ID,NAME) values(?,?)", one
        // placeholder per listed column.
        String tableName = tableDefine.getTableName();
        StringBuffer strSQL = new StringBuffer("insert into " + tableName + "( ");
        int i;
        for (i = 0; i < len; i++) {//获取insert语句的列名列表并构建字符串
            TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
            // The last column closes the parenthesis instead of adding a comma; the placeholder
            // loop below uses the same rule.
            if(i<len-1){
               strSQL.append( aColumn.columnName + ",");
            }else{
               strSQL.append( aColumn.columnName + ")");
            }
        }
        strSQL.append(" values(");
        for (i = 0; i < len; i++) {//构建insert语句
               if(i<len-1){
               strSQL.append("?,");
           }else{
               strSQL.append("?)");
           }
        }
        return strSQL.toString();
    }// end getInsertString

    /**
     * 修改数据库记录
     * @param context 交易上下文
     * @param tableDefine 表定义信息对象
     * @param dataMap 上下文对应表列的数据字段
     * @param columnNames 需修改记录的表列名
     * @param condition 查找条件
     * @param connection 数据库连接
     * @throws GENEJDBCException
     */
    public void updateRecord(Context context, TableDefine tableDefine, HashMap dataMap, List columnNames, String condition, Connection connection) throws GENEJDBCException {

        PreparedStatement state = null;
        String tableName = tableDefine.getTableName();
        try {
            // Only SET values are bound as parameters; condition is pasted into the SQL as
            // written, so any values in it must already be literal text.
            int len = getColumnLength(tableDefine,columnNames);
            // The condition must carry its own "where" keyword; a null condition produces an
            // update with no clause, which touches every row.
            String strSQL = getUpdateString(tableDefine,len,columnNames,condition);
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "UPDATE SQL: " + strSQL);
            state = connection.prepareStatement(strSQL);
            // Binding follows the same rules as addRecord but without a sequence column, so every
            // listed column is read from the context.
            for (int i = 0; i < len; i++) {
                TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
                Object value = getColumnObject(context, aColumn, dataMap);
                if (value != null) {
                    GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value = " + value);
                    state.setObject(i + 1, value);
                } else {
                    GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value with null" );
                    state.setNull(i + 1, getTableColumnSQLType(tableDefine,aColumn.columnName, tableName, connection));
                }
            }
            state.execute();
            state.close();
        } catch (SQLException se) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to UPDATE record in table ["+tableName+"] due to SQLException !", se);
            throw new GENEJDBCException("Failed to UPDATE record in table ["+tableName+"] due to SQLException !", se);
        } catch (GENEException ee) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to UPDATE record in table ["+tableName+"] !", ee);
            throw new GENEJDBCException("Failed to UPDATE record in table ["+tableName+"] !", ee);
        } finally {
            if (state != null) {
                try{
                    state.close();
                }catch(SQLException se){}
            }
        }
    }// end updateRecord

    /**
     * 构建数据库操作语句，返回Update字符串
     * @param tableDefine 表定义信息对象
     * @param len 列的长度
     * @param columnNames 操作的表列名
     * @param condition 查找条件
     * @return 构建好的Update语句
     * @throws GENEJDBCException
     */
    protected String getUpdateString(TableDefine tableDefine,int len,List columnNames,String condition) throws GENEJDBCException{
        // Example: columns A and B with condition "where ID=1" give "update T set A=?, B=? where
        // ID=1".
        String tableName = tableDefine.getTableName();
        StringBuffer strSQL = new StringBuffer("update " + tableName + " set " );
        for (int i = 0; i < len; i++) {//获取update语句的赋值列表并构建字符串
            TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
            if(i<len-1){
               strSQL.append( aColumn.columnName + "=?, ");
            }else{
               strSQL.append( aColumn.columnName + "=?");
            }
        }
        // A null condition adds nothing; any other condition gets one leading space so it does not
        // run into the last assignment.
        if(condition==null){
            condition = "";
        }else{
            condition = " " + condition;
        }
        strSQL.append(condition);
        return strSQL.toString();
    }

    /**
     * 获取数据库记录
     * @param context 交易上下文
     * @param tableDefines 返回的表定义信息的result列表
     * @param columnNames 需获取的表列名
     * @param condition 查找条件
     * @param connection 数据库连接
     * @throws GENEJDBCException RecordNotFoundException
     */
    public void retrieveRecord(Context context, List tableDefines, List columnNames, String condition, Connection connection) throws RecordNotFoundException, GENEJDBCException {

        // A plain Statement is enough because the SELECT has no placeholders; the condition is
        // already in the text.
        Statement state = null;
        // Worked out before the try so every catch message can name the tables; with several
        // definitions the names are joined by commas.
        String tableName = getTableNames(tableDefines);//获取表名字符串
        try {
            int len = getColumnLength(tableDefines,columnNames);
            String strSQL = getSelectString(tableDefines,len,columnNames,condition);//构建查询语句
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "SELECT SQL: " + strSQL);
            state = connection.createStatement();
            ResultSet rs = state.executeQuery(strSQL);
            // Only the first row is used and any later rows are ignored; with no row the result
            // set and statement are closed first and RecordNotFoundException is thrown.
            if (!rs.next()) {
                rs.close();
                state.close();
                throw new RecordNotFoundException("No record found in table ["+tableName+"] by condition ["+condition+"] !");
            }
            for (int i = 0; i < len; i++) {//根据表定义获取数据库对应字段信息并设置上下文值
                TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
                // Result column i+1 matches column definition i because getSelectString lists
                // columns in that same order; each value is read as a string and trimmed, so
                // padded fixed-width text like "AB  " becomes "AB".
                String value = rs.getString(i + 1);
                value = value == null ? null : value.trim();
                GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "Set dataField ["+aColumn.dataName+"]'s value = " + value);
                // The value goes into the context field named by the column's dataName, not by its
                // column name.
                context.setDataValue(aColumn.dataName, value);
            }
            rs.close();
            state.close();
        } catch (RecordNotFoundException re) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0,"No record found in table ["+tableName+"] by condition ["+condition+"] !", re);
            throw re;
        }catch (SQLException se) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to SELECT record in table ["+tableName+"] due to SQLException !", se);
            throw new GENEJDBCException("Failed to SELECT record in table ["+tableName+"] due to SQLException !", se);
        } catch (GENEException ee) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to SELECT record in table ["+tableName+"] !", ee);
            throw new GENEJDBCException("Failed to SELECT record in table ["+tableName+"] !", ee);
        } finally {
            if (state != null) {
                try { state.close(); }
                catch (SQLException e) {}
            }
        }
    }// end retrieveRecord

    /**
     * 构建数据库操作语句，返回Select字符串
     * @param tableDefines 返回的表定义信息的result列表
     * @param len
     * @param columnNames 获取的表列名
     * @param condition 查找条件
     * @return 构建好的Select语句
     * @throws GENEJDBCException
     */
    protected String getSelectString(List tableDefines,int len,List columnNames,String condition) throws GENEJDBCException{

        // Several tables appear in the FROM list separated by commas with no join written here, so
        // any join condition has to be supplied in the condition text.
        String tableNames = getTableNames(tableDefines);
        StringBuffer strSQL = new StringBuffer("select " );
        for (int i = 0; i < len; i++) {//获取select语句的列名列表并构建字符串
            TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
            if(i<len-1){
               // Example: columns A and B over tables T1 and T2 with condition "where X=1" give
               // "select A,B  from T1,T2 where X=1", each column written through
               // getFullColumnName.
               strSQL.append( aColumn.getFullColumnName() + ",");
            }else{
               strSQL.append( aColumn.getFullColumnName() + " ");
            }
        }
        strSQL.append(" from " + tableNames);
        if(condition==null){
            condition = "";
        }else{
            condition = " " + condition;
        }
        strSQL.append(condition);
        return strSQL.toString();
    }

    /**
     * 获取数据库记录,获得记录以KeyColl集合的形式放入上下文
     * @param context 交易上下文
     * @param tableDefines 表定义信息的result列表
     * @param columnNames 获取的表列名
     * @param condition 查找条件
     * @param iCollName iColl集合在上下文key值的名字
     * @param connection 数据库连接
     * @throws RecordNotFoundException
     * @throws GENEJDBCException
     */
    public void retrieveRecords(Context context, List tableDefines, List columnNames, String condition,
                                String iCollName, Connection connection) throws RecordNotFoundException, GENEJDBCException {

        // Same query building as retrieveRecord, but every row becomes one element of an indexed
        // collection in the context.
        Statement state = null;
        String tableName = getTableNames(tableDefines);//获取表名字符串
        try {
            int len = getColumnLength(tableDefines,columnNames);
            String strSQL = getSelectString(tableDefines,len,columnNames,condition);//构建查询语句
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "SELECT SQL: " + strSQL);
            state = connection.createStatement();
            ResultSet rs = state.executeQuery(strSQL);
            // iCollName must name an IndexedCollection in the context; its element template, a
            // KeyedCollection, is cloned once for each row.
            IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
            KeyedCollection kColl = (KeyedCollection) iColl.getDataElement();
            // The collection is emptied before rows are read, so after a query with no rows it is
            // left empty when RecordNotFoundException is thrown.
            iColl.clear();
            int idx = 0;
            while (rs.next()) {//向数据集合中读取查询的数据
                // Each row gets its own clone of the template, so rows never share field objects;
                // the clone is added first and filled afterwards.
                KeyedCollection akColl = (KeyedCollection) kColl.clone();
                iColl.addDataElement(akColl);
                idx++;
                for (int i = 0; i < len; i++) {
                    TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
                    String value = rs.getString(i + 1);
                    value = value == null ? null : value.trim();
                    GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "iColl ["+iCollName+"] record ["+idx+"] Set dataField ["+aColumn.dataName+"]'s value = " + value);
                    akColl.setDataValue(aColumn.dataName, value);
                }
            }
            rs.close();
            state.close();
            // The empty check comes only after the result set and statement are closed; an empty
            // result is an error here, while deleteRecord accepts zero affected rows.
            if (idx == 0) throw new RecordNotFoundException("No records found in table ["+tableName+"] by condition ["+condition+"] !");//记录为空抛出RecordNotFoundException
        } catch (RecordNotFoundException re) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0,"No records found in table ["+tableName+"] by condition ["+condition+"] !", re);
            throw re;
        } catch (SQLException se) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to SELECT records in table ["+tableName+"] due to SQLException !", se);
            throw new GENEJDBCException("Failed to SELECT records in table ["+tableName+"] due to SQLException !", se);
        } catch (GENEException ee) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to SELECT records in table ["+tableName+"] !", ee);
            throw new GENEJDBCException("Failed to SELECT records in table ["+tableName+"] !", ee);
        } finally {
            if (state != null) {
                try { state.close(); }
                catch (SQLException e) {}
            }
        }
    }// end retrieveRecords

    /**
     * 删除数据库记录
     * @param context 交易上下文
     * @param tableDefine 表定义信息对象
     * @param condition 删除条件
     * @param connection 数据库连接
     * @throws GENEJDBCException
     */
    public void deleteRecord(Context context, TableDefine tableDefine, String condition, Connection connection) throws GENEJDBCException {

        // Deletes every row that matches the condition; the context argument is not read.
        Statement state = null;
        String tableName = tableDefine.getTableName();
        try {
            // A null condition yields "delete from T", which removes every row of the table.
            String strSQL = getDeleteString(tableDefine,condition);//构建删除语句
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "DELETE SQL: " + strSQL);
            state = connection.createStatement();
            // The affected-row count is discarded, so deleting no rows is not reported as an
            // error.
            state.executeUpdate(strSQL);
            state.close();
        } catch (SQLException se) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to DELETE record in table ["+tableName+"] due to SQLException !", se);
            throw new GENEJDBCException("Failed to DELETE record in table ["+tableName+"] due to SQLException !", se);
        } finally {
            if (state != null) {
                try { state.close(); }
                catch (SQLException e) {}
            }
        }
    }// end deleteRecord

    /**
     * 构建数据库操作语句，返回Delete字符串
     * @param tableDefine 表定义信息对象
     * @param condition 删除条件
     * @return 构建好的Delete语句
     * @throws GENEJDBCException
     */
    protected String getDeleteString(TableDefine tableDefine,String condition) throws GENEJDBCException{

        // Example: table T and condition "where ID=1" give "delete from T where ID=1".
        String tableName = tableDefine.getTableName();
        StringBuffer strSQL = new StringBuffer("delete from " + tableName ) ;
        if(condition==null){
            condition = "";
        }else{
            condition = " " + condition;
        }
        strSQL.append(condition);
        return strSQL.toString();
    }

    /**
     * 翻页查询获取数据库记录,支持向前向后两端翻页
     * @param context 交易上下文
     * @param tableDefines 表定义信息对象
     * @param columnNames 需获取的表列名
     * @param condition
     * @param iCollName
     * @param enquiryInfo
     * @param connection
     * @param tableSequenceColumn
     * @param maxLine
     * @throws RecordNotFoundException
     * @throws GENEJDBCException
     */
    public void retrieveRecords(Context context, List tableDefines, List columnNames, String condition,
                                String iCollName, TableEnquiryInfo enquiryInfo, Connection connection,
                                String tableSequenceColumn, int maxLine) throws RecordNotFoundException, GENEJDBCException {
        // Paging works by key bounds on tableSequenceColumn instead of row offsets: the query
        // filters past the first or last key of the current page, sorts by the sequence column,
        // skips whole pages when jumping, and then reads up to maxLine rows.
        String tableName = getTableNames(tableDefines);
        Statement state = null;
        ResultSet rs=null;
        try {
            // Asking for the page already shown returns at once, leaving the collection and
            // enquiryInfo untouched.
            if (enquiryInfo.targetPage == enquiryInfo.currentPage) return;
            // On the first page both keys are still null; the total row count and the sequence
            // column's SQL type are fetched then, and getKey later uses that type to decide on
            // quoting.
            if (isFirstPage(enquiryInfo)) {
                enquiryInfo.recordSize = getRecordsCount(tableDefines,condition,connection);
                //获取指定列名的JavaSQLType
                String seqTableName = null;
                String seqColumnName = null;
                // "T2.SEQ" is split into table T2 and column SEQ; an unqualified name is looked up
                // in the first definition's table.
                if(tableSequenceColumn.indexOf('.')!=-1){
                    seqTableName = tableSequenceColumn.substring(0,tableSequenceColumn.indexOf('.'));
                    seqColumnName = tableSequenceColumn.substring(tableSequenceColumn.indexOf('.')+1);
                }else{
                    seqTableName = ((TableDefine)tableDefines.get(0)).getTableName();
                    seqColumnName = tableSequenceColumn;
                }
                // This reads metadata directly instead of through the cache; if the table or
                // column is not found, seqColumnType keeps whatever value it had, and the column
                // name must match the name the driver reports.
                HashMap aTableDataMetas = retrieveTableDataMeta(seqTableName, connection);
                if (aTableDataMetas != null) {
                    ColumnDataMeta columnDataMeta = (ColumnDataMeta)aTableDataMetas.get(seqColumnName);
                    if(columnDataMeta!=null){
                        enquiryInfo.seqColumnType = columnDataMeta.getColumnType();
                    }
                }
            }
            int len = getColumnLength(tableDefines,columnNames);
            // The paged overload of getSelectString puts the sequence column first when it is not
            // among the selected columns and adds the key bound and ORDER BY.
            String strSQL = getSelectString(tableDefines,len,tableSequenceColumn,columnNames,enquiryInfo,condition);//构建查询语句
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "SELECT SQL: " + strSQL);
            state = connection.createStatement();
            rs= state.executeQuery(strSQL);
            IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
            iColl.clear();
            KeyedCollection kColl = (KeyedCollection) iColl.getDataElement();
            String lastKey = null;
            int skipIdx = 0;
            // Rows to skip when jumping over pages. Example: currentPage 2, targetPage 5, maxLine
            // 10 skips (5-2-1)*10 = 20 rows beyond lastKey, so the next 10 rows form page 5. Pages
            // that differ by one skip nothing.
            if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
                skipIdx = (enquiryInfo.targetPage - enquiryInfo.currentPage - 1) * maxLine;
            } else {
                skipIdx = (enquiryInfo.currentPage - enquiryInfo.targetPage - 1) * maxLine;
            }
            int i;
            // The result of next() is ignored; if fewer rows exist than skipIdx, the cursor ends
            // up past the last row, the loop below reads nothing, and RecordNotFoundException
            // follows.
            for (i = 0; i < skipIdx; i++) {
                rs.next();
            }
            // seqidx is the sequence column's position among the selected columns, or -1 when it
            // was put first in the result; realseqidx is its 1-based result column either way.
            int seqidx = checkSeqCol(tableDefines,len,columnNames,tableSequenceColumn);
            int realseqidx = seqidx + 1;
            if(seqidx == -1){
                realseqidx=1;
            }
            int idx = 0;
            KeyedCollection akColl=null;
            int count= 0;
            while (rs.next()) {
                // The key of the first row read on this page becomes firstKey.
                if (idx == 0) {
                    String value = rs.getString(realseqidx);
                    value = value == null ? null : value.trim();
                    enquiryInfo.firstKey = value;
                }
                akColl = (KeyedCollection) kColl.clone();
                count = 0;
                // When the sequence column was put first, the result has len+1 columns and column
                // 1 is skipped; count then follows the column list. Example: len 2 and seqidx -1
                // map result columns 2 and 3 to definitions 0 and 1.
                for (i = 0; i < (seqidx == -1 ? len + 1 : len); i++) {
                    //序列列不在查询列中时，结果集首列为附加的序列列，跳过
                    if(seqidx == -1 && i == 0) continue;
                    TableColumn aColumn = getColumnDefine(tableDefines,columnNames,count);
                    String value = rs.getString(i + 1);
                    value = value == null ? null : value.trim();
                    GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0,"iColl ["+iCollName+"] record ["+idx+"] Set dataField ["+aColumn.dataName+"]'s value = " + value);
                    akColl.setDataValue(aColumn.dataName, value);
                    count++;
                }
                iColl.addDataElement(akColl);
                // Updated on every row, so after the loop lastKey holds the key of the last row
                // read.
                lastKey = rs.getString(realseqidx);
                lastKey = lastKey == null ? null : lastKey.trim();
                idx++;
                // Reading stops after maxLine rows; any remaining rows are left unread.
                if (idx >= maxLine) {
                    break;
                }
            }
            rs.close();
            // Set to null after closing so the finally block does not close them again.
            rs=null;
            state.close();
            state = null;
            // On an empty page currentPage and the keys are not advanced, so the caller stays on
            // the page it had.
            if (idx == 0) throw new RecordNotFoundException("No records found in table ["+tableName+"] by condition ["+condition+"] !");
            // Going backward, the query ran in reverse order, so the keys are swapped and the rows
            // are reversed in place. Example: read order [c,b,a] with idx 3: at i=1 b is cloned to
            // the end and removed, giving [c,a,b]; at i=0 c is cloned and removed, giving [a,b,c].
            if (enquiryInfo.targetPage < enquiryInfo.currentPage) {
                enquiryInfo.lastKey = enquiryInfo.firstKey;
                enquiryInfo.firstKey = lastKey;
                for (i = idx - 2; i >= 0; i--) {
                    KeyedCollection aKColl = (KeyedCollection) iColl.get(i);
                    iColl.addDataElement((KeyedCollection) aKColl.clone());
                    iColl.remove(i);
                }
            } else {
                enquiryInfo.lastKey = lastKey;
            }
            // The page number advances only after at least one row was read.
            enquiryInfo.currentPage = enquiryInfo.targetPage;
            try {
                // maxLine is stored in the context for later use; when the field does not exist
                // yet, setDataValue throws ObjectNotFoundException and the field is added instead.
                context.setDataValue("maxLine", String.valueOf(maxLine));
            }catch (ObjectNotFoundException e){
                context.addDataField("maxLine", String.valueOf(maxLine));
            }
        } catch (RecordNotFoundException re) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0,"No records found in table ["+tableName+"] by condition ["+condition+"] !", re);
            throw re;
        }catch (SQLException se) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to SELECT records in table ["+tableName+"] due to SQLException !", se);
            throw new GENEJDBCException("Failed to SELECT records in table ["+tableName+"] due to SQLException !", se);
        } catch (GENEException ee) {
            GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Failed to SELECT records in table ["+tableName+"] !", ee);
            throw new GENEJDBCException("Failed to SELECT records in table ["+tableName+"] !", ee);
        } finally {
            // These are still set only when an exception left them open; the normal path nulls
            // them.
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {}
            }
            if (state != null) {
                try {
                    state.close();
                }
                catch (SQLException e) {}
            }
        }
    }

    /**
     * 查询一个表一共有多少记录
     * @param tableDefines 表定义信息对象
     * @param condition 查找条件
     * @param connection 数据库连接
     * @return 表的记录数
     * @throws SQLException
     */
    protected int getRecordsCount(List tableDefines,String condition,Connection connection) throws SQLException{
        // Counts over the same tables and condition as the paged query, so recordSize is the size
        // of the whole filtered result, not of one page. Example: "select count(*) from T1,T2
        // where X=1".
        String tableName = getTableNames(tableDefines);
        StringBuffer strSQL = new StringBuffer("select count(*) from " );
        strSQL.append(tableName);
        if(condition!=null) strSQL.append(" ").append(condition);
        Statement state = connection.createStatement();
        ResultSet rs = state.executeQuery(strSQL.toString());
        int recordSize = 0;
        // With no row the count stays 0; SQLException goes to the caller, which wraps it.
        if (rs.next()) {
            recordSize= rs.getInt(1);
        }
        rs.close();
        state.close();
        return recordSize;
    }

    /**
     * 构建数据库操作语句，返回Select的Sql字符串,包括向前向后两种翻页
     * @param tableDefines 返回的表定义信息的result列表
     * @param len 列的长度
     * @param tableSequenceColumn 表的column序列
     * @param columnNames 获取的表列名
     * @param enquiryInfo 翻页信息
     * @param condition 查找条件
     * @return 构建好的Select语句
     * @throws GENEJDBCException
     */
    protected  String getSelectString(List tableDefines, int len,String tableSequenceColumn, List columnNames, TableEnquiryInfo enquiryInfo,String condition ) throws GENEJDBCException  {

        String tableName = getTableNames(tableDefines);
        StringBuffer strSQL = new StringBuffer("select " );
        // i first holds the sequence column's position, then is reused as the loop index below.
        int i= checkSeqCol(tableDefines,len,columnNames,tableSequenceColumn);
        if(i == -1){
           // The sequence column is written exactly as given, qualified or not, and it must come
           // first because retrieveRecords reads it from result column 1 in that case.
           strSQL.append(tableSequenceColumn+",");
        }
        for (i = 0; i < len; i++) {//获取select语句的列名列表并构建字符串
            TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
            if(i<len-1){
               strSQL.append( aColumn.getFullColumnName() + ",");
            }else{
               strSQL.append( aColumn.getFullColumnName() + " ");
            }
        }
        strSQL.append(" from " + tableName);
        String appendConditon="";
        // In PAGEDOWN mode the order is ascending: going forward uses seq > lastKey in ascending
        // order, and going back uses seq < firstKey in descending order so the rows nearest the
        // current page come first.
        if(enquiryInfo.pageMode == TableEnquiryInfo.PAGEDOWN){
            if (! isFirstPage(enquiryInfo)) {
                if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
                    appendConditon= tableSequenceColumn + ">"+ getKey(enquiryInfo,enquiryInfo.lastKey);
                } else {
                    appendConditon= tableSequenceColumn + "<"+ getKey(enquiryInfo,enquiryInfo.firstKey);
                }
            }
            // ORDER BY is added even on the first page, where there is no key bound, so the first
            // page starts at the lowest key in this mode.
            if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
                appendConditon += " order by " + tableSequenceColumn ;
            } else {
                appendConditon += " order by " + tableSequenceColumn + " desc";
            }
        }else {
            // Any other mode mirrors PAGEDOWN with a descending listing: forward uses seq <
            // lastKey sorted descending, back uses seq > firstKey sorted ascending.
            if (! isFirstPage(enquiryInfo)) {
                if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
                    appendConditon= ( tableSequenceColumn + "<"+getKey(enquiryInfo,enquiryInfo.lastKey));
                } else {
                    appendConditon= ( tableSequenceColumn + ">"+getKey(enquiryInfo,enquiryInfo.firstKey));
                }
            }
            if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
                appendConditon += (" order by " + tableSequenceColumn + " desc");
            } else {
                appendConditon += (" order by " + tableSequenceColumn);
            }
        }

        // The caller's condition must begin with its own "where"; the key bound is joined with "
        // and " except on the first page, where appendConditon holds only the ORDER BY. Example:
        // "where X=1 and SEQ>120 order by SEQ".
        if(condition!=null){
            strSQL.append(" ").append(condition);
            if (! isFirstPage(enquiryInfo))strSQL.append(" and ");
            strSQL.append(appendConditon);
        }else if(appendConditon!=null && appendConditon.length()>0){
            // Without a condition, " where " is added only when a key bound exists; on the first
            // page the text is only " order by ...".
            if (! isFirstPage(enquiryInfo))strSQL.append(" where ");
            strSQL.append(appendConditon);
        }
        return strSQL.toString();
    }

    /**
     * 返回指定表列名的JavaSQLType
     * @param tableDefine 表定义信息对象
     * @param columnName 表列名
     * @param tableName 表名
     * @param connection 数据库连接
     * @return 表列名对应的sql类型
     */
    protected int getTableColumnSQLType(TableDefine tableDefine,String columnName,String tableName,Connection connection) {
        // The types are cached per table name in the map returned by the definition; a lookup that
        // fails is not stored, so it is tried again on the next call.
        HashMap tableColumnDataMetas = tableDefine.getTableColumnDataMetas();
        HashMap aTableDataMetas = (HashMap) tableColumnDataMetas.get(tableName);
        if (aTableDataMetas == null) {
            aTableDataMetas = retrieveTableDataMeta(tableName, connection);
            if (aTableDataMetas != null) {
                tableColumnDataMetas.put(tableName, aTableDataMetas);
            }
        }
        // -1 means the table could not be described or the column is not in it; addRecord and
        // updateRecord pass that value straight to setNull.
        if (aTableDataMetas == null) {
            return -1;
        }
        ColumnDataMeta columnDataMeta = (ColumnDataMeta)aTableDataMetas.get(columnName);
        if(columnDataMeta!=null){
            return columnDataMeta.getColumnType();
        }else{
            return -1;
        }
    }

    /**
     * 获取表元数据
     * @param tableName 表名
     * @param connection 数据库连接
     * @return 表元数据对象
     */
    protected HashMap retrieveTableDataMeta(String tableName, Connection connection) {// 获取表元数据
        try {
            HashMap tableColumns = new HashMap();
            // "Where 1=0" returns no rows, yet the result set metadata still describes every
            // column, which is all this method needs.
            String strSQL = "Select * from " + tableName + " Where 1=0";
            Statement state = connection.createStatement();
            ResultSet rs = state.executeQuery(strSQL);
            ResultSetMetaData metaData = rs.getMetaData();
            // JDBC column indexes start at 1, hence i + 1; map keys are the column names as the
            // driver reports them.
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                String columnName = metaData.getColumnName(i + 1);
                String columnTypeName = metaData.getColumnTypeName(i + 1);
                int columnType = metaData.getColumnType(i + 1);
                ColumnDataMeta columnDataMeta = new ColumnDataMeta(columnName, columnTypeName, columnType); // 记录数据的元数据
                tableColumns.put(columnName, columnDataMeta);
            }
            rs.close();
            state.close();
            return tableColumns;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 校验字段类型
     * @param context 交易上下文
     * @param column 表列对象
     * @param dataMap 字段映射对象
     * @return 上下文的数据值
     * @throws GENEException
     */
    protected Object getColumnObject(Context context, TableColumn column, HashMap dataMap) throws GENEException {
        Object value = null;
        try {
            // dataMap can send a column to a different context field; without an entry, the
            // column's own dataName is used.
            String dataName = (String) dataMap.get(column.columnName);
            if (dataName == null) dataName = column.dataName;
            value = context.getDataValue(dataName);
        } catch (Exception e) {}
        // A value that validateType rejects makes the insert or update fail with a message naming
        // the column, the data field and the value.
        if (!column.validateType(value))//是否对应
          throw new GENEException("Data type is not identical: ColumnName="+ column.columnName + ",dataName="+column.dataName + ",dataValue="+value);
        String valueText = (value == null) ? "null" : value.toString();
        GENELog.log(GENEConstance.GENE_JDBC, GENELog.DEBUG, 0, "The column data is [" + column.columnName + "] = " + valueText, null);
        return value;
    }

    /**
     * 返回指定表的指定的字段列
     * @param tableDefine 表定义信息对象
     * @param columnNames 表列名列表
     * @param index 指定的下标
     * @return 表列对象
     * @throws GENEJDBCException
     */
    protected TableColumn getColumnDefine(TableDefine tableDefine,List columnNames,int index) throws GENEJDBCException {
        // With an empty name list, columns are taken by position in definition order; otherwise
        // each name is compared with both the full and the plain column name, and the first match
        // wins.
        List columns = tableDefine.getColumns();
        if (columnNames.isEmpty()) return (TableColumn) columns.get(index);//返回指定字段列
        String columnName = (String) columnNames.get(index);//指定下标的字段
        for (int i = 0; i < columns.size(); i++) {//找到对应的字段返回
            TableColumn column = (TableColumn) columns.get(i);
            if (column.getFullColumnName().equals(columnName) || column.columnName.equals(columnName)) return column;
        }
        GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Column ["+columnName+"] not exist in table ["+tableDefine.getSchema()+"."+tableDefine.getName()+"] !");
        throw new GENEJDBCException("Column ["+columnName+"] not exist in table ["+ tableDefine.getSchema()+"."+tableDefine.getName()+"] !");
    }

    /**
     * 返回指定多张表的指定的字段列
     * @param tableDefines 表定义信息的result列表
     * @param columnNames 表列名列表
     * @param index 指定的下标
     * @return 表列对象
     * @throws GENEJDBCException
     */
    protected TableColumn getColumnDefine(List tableDefines,List columnNames,int index) throws GENEJDBCException{
        // Columns of all tables are joined in list order and rebuilt on every call, so a plain
        // name shared by two tables, such as ID in T1 and T2, resolves to T1's column unless it is
        // qualified.
        List columns = getAllColumns(tableDefines);
        if (columnNames.isEmpty()) return (TableColumn) columns.get(index);//返回指定字段列
        String columnName = (String) columnNames.get(index);//指定下标的字段
        for (int i = 0; i < columns.size(); i++) {//找到对应的字段返回
            TableColumn column = (TableColumn) columns.get(i);
            if (column.getFullColumnName().equals(columnName) || column.columnName.equals(columnName)) return column;
        }
        GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0,"Column ["+columnName+"] not exist in table ["+getTableNames(tableDefines)+"] !");
        throw new GENEJDBCException("Column ["+columnName+"] not exist in table ["+getTableNames(tableDefines)+"] !");
    }

    /**
     * 获取表定义的列长度，如有列名列表则返回该列表长度，否则返回表定义中字段列表长度
     * @param tableDefine 表定义信息对象
     * @param columnNames 表列名列表
     * @return 表的长度
     */
    protected int getColumnLength(TableDefine tableDefine,List columnNames){
        // An empty name list means every column in the definition, which matches how
        // getColumnDefine resolves positions.
        if (columnNames.isEmpty()) return tableDefine.getColumns().size(); else return columnNames.size();
    }

    /**
     * 获取多张表定义的列的长度，如有列名列表则返回该列表长度，否则返回多个表定义列表字段长度之和
     * @param tableDefines 表定义信息的result列表
     * @param columnNames 表列名列表
     * @return 表列的长度
     */
    protected int getColumnLength(List tableDefines,List columnNames){
        // Example: two definitions with 3 and 4 columns and no names give 7.
        if (columnNames.isEmpty()){
            int total = 0;
            for(int i=0;i<tableDefines.size();i++){
                TableDefine aDefine = (TableDefine)tableDefines.get(i);
                total += aDefine.getColumns().size();
            }
            return total;
        }else return columnNames.size();
    }

    /**
     * 获取多张表名字符串
     * @param tableDefines 表定义信息的result列表
     * @return 数据库多张表名字符串
     */
    protected String getTableNames(List tableDefines){
        // Example: definitions for T1 and T2 give "T1,T2". An empty list makes charAt(-1) throw
        // StringIndexOutOfBoundsException, so callers need at least one definition.
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<tableDefines.size();i++){
            TableDefine aDefine = (TableDefine)tableDefines.get(i);
            sb.append(aDefine.getTableName()).append(",");
        }
        if(sb.charAt(sb.length()-1) == ','){
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * 获取多张表的table column列表
     * @param tableDefines 多个表定义的result列表
     * @return 多张表的table column列表
     */
    protected List getAllColumns(List tableDefines){
        // Collects the column lists of all definitions in list order, which fixes the positions
        // used when no names are given.
        List columns = new ArrayList();
        for(int i=0;i<tableDefines.size();i++){
            TableDefine aDefine = (TableDefine)tableDefines.get(i);
            List aColumns = aDefine.getColumns();
            columns.addAll(aColumns);
        }
        return columns;
    }

    /**
     * 查找序列列在查询列中的位置，不存在返回-1，存在则返回下标
     * @param tableDefines 多个表定义的result列表
     * @param len 表的长度
     * @param columnNames 表列名列表
     * @param tableSequenceColumn 序列列名
     * @return 不存在返回-1，存在则返回下标
     * @throws GENEJDBCException
     */
    protected int checkSeqCol(List tableDefines,int len,List columnNames,String tableSequenceColumn) throws GENEJDBCException{
        int i=0;
        // Uses the same matching rule as getColumnDefine. Example: selected columns [A, SEQ, B]
        // with sequence column "SEQ" stop at i=1; if there is no match the loop runs to len.
        for (i = 0; i < len; i++) {// 判断列名包含类
            TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
            if (aColumn.getFullColumnName().equals(tableSequenceColumn) || aColumn.columnName.equals(tableSequenceColumn)) break;
        }
        if (i == len) {
            return -1;
        } else {
            return i;
        }
    }

    /**
     * 判断是否是第一页翻页
     * @param enquiryInfo 表翻页查询信息
     * @return true表示为第一页false表示除第一页其他页
     */
    protected boolean isFirstPage(TableEnquiryInfo enquiryInfo) {
        // Both keys stay null until a page has been read, so a TableEnquiryInfo that has not been
        // used counts as being on the first page.
        if (enquiryInfo.firstKey == null && enquiryInfo.lastKey == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 按序列列类型返回翻页条件中使用的键值，字符及日期时间类型加单引号，其他类型的非数值键值同样加单引号
     * @param enquiryInfo 表翻页查询信息
     * @param key 序列列的键值
     * @return 用于SQL条件的键值字符串
     */
    protected String getKey(TableEnquiryInfo enquiryInfo,String key){
        // Character, date and time types are always quoted; other types are left bare when the key
        // parses as a BigDecimal, so "00120" stays 00120 while "x1" becomes 'x1'.
        if(enquiryInfo.seqColumnType == Types.CHAR ||
           enquiryInfo.seqColumnType == Types.VARCHAR ||
           enquiryInfo.seqColumnType == Types.LONGVARCHAR ||
           enquiryInfo.seqColumnType == Types.DATE ||
           enquiryInfo.seqColumnType == Types.TIME){
             return quoteKey(key);
        }else{
            // For non-character types a null key is returned as null and ends up in the SQL string
            // as the text null.
            if (key == null) {
                return key;
            }
            try {
                new BigDecimal(key);
                return key;
            } catch (NumberFormatException e) {
                return quoteKey(key);
            }
        }
    }

    private String quoteKey(String key) {
        // Each single quote is doubled before the key is wrapped in quotes, so AB'C becomes
        // 'AB''C'.
        return "'"+(key == null ? null : key.replace("'", "''"))+"'";
    }

    /**
     * 检查是否需要发出报警消息
     * @return true需要报警 false不需要报警
     */
    public boolean isAlarmOpened() {
        return alarmOpened;
    }

    /**
     * 设置是否需要报警
     * @param notifyDo 是否需要报警 true需要报警 false不需要报警
     */
    public void setAlarmOpened(boolean notifyDo){
        alarmOpened = notifyDo;
    }

    /**
     * 返回报警门限
     * @return 报警门限
     */
    public static long getAlarmResponseTime(){
        return alarmResponseTime;
    }

    /**
     * 设置报警门限
     * @param notifyInterval 报警门限长度
     */
    public static void setAlarmResponseTime(long notifyInterval){
        // Because the field is static, a new threshold applies to every TableService at once.
        alarmResponseTime = notifyInterval;
    }

    /**
     * 获取访问信息
     * @return 访问信息对象
     */
    public AccessInfo getAccessInfo() {
        // Returns the field itself, so callers see the same AccessInfo that newAccess and
        // endAccess update.
        return accessInfo;
    }

    /**
     * 初始化函数
     */
    public void initialize() {
    }

    /**
     * 新的访问开始，调用AccessInfo 的newAccess()来更新访问信息。
     */
    public void newAccess(){
        // Marks the start of an access; endAccess should follow with the elapsed time.
        accessInfo.newAccess();
    }

    /**
     * 本次访问结束，调用AccessInfo 的endAccess()来更新访问信息。
     * @param endTime 处理的耗时
     */
    public void endAccess(long endTime){
        // Passes the time taken to AccessInfo to close the access opened by newAccess.
        accessInfo.endAccess(endTime);
    }
}
