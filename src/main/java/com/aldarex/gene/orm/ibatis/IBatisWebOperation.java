/*
 * Runs one configured iBATIS mapped statement for each web request and puts its result into the
 * request model. doWebAction gets a connection for the configured dataSource from
 * ConnectionManager. It opens an SqlMapSession from ibatisConfig's client on that connection and
 * passes the session to doSqlMapAction. doSqlMapAction builds the statement parameter with
 * getParamObject, then calls the session method selected by ibatisOpType. A non-null result is
 * stored under retModelName. dataSource, ibatisConfig, statementName and ibatisOpType must be set
 * through their setters before doWebAction runs, and the session and connection are released after
 * every call.
 */
package com.aldarex.gene.orm.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.orm.util.BeanPropertyAccessor;
import com.aldarex.gene.web.servlet.GENEServletContext;
import com.aldarex.gene.web.servlet.mvc.simpleFlow.WebOperation;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.util.Enumeration;

import javax.sql.DataSource;

public class IBatisWebOperation implements WebOperation
{
    /**
     * Mapped statement id passed to every session call.
     */
    private String statementName;
    /**
     * skipResults and maxResults are read only by operation type 3.
     */
    private int skipResults;
    private int maxResults;
    /**
     * keyProperty is read by operation types 6 and 7, and valueProperty only by type 7.
     */
    private String keyProperty;
    private String valueProperty;
    /**
     * Operation codes: 0 queryForObject, 2 queryForList, 3 paged queryForList, 6 queryForMap by
     * key, 7 queryForMap by key and value, 8 insert, 9 update, 10 delete. Any other value runs no
     * statement.
     */
    private int ibatisOpType;
    /**
     * Fully qualified class name that is instantiated and filled from all request parameters, used
     * only when paramDataName is null.
     */
    private String paramObjectClass;
    private String paramDataName;
    /**
     * Conversion code for the single parameter named by paramDataName, 0 to 6. Any other value
     * passes the raw parameter through unchanged.
     */
    private int paramType;
    private String   ibatisConfigName = "ibatisConfig";

    private SqlMapClientConfig ibatisConfig = null;
    private DataSource dataSource;
    
    /**
     * When null, the statement result is dropped and not put into the model.
     */
    private String retModelName;
    
    public String doWebAction(GENEServletContext context) throws Exception
    {
    	// Fails before any connection is taken.
    	if(dataSource == null)
    		throw new GENEException("dataSource not set for:" + this.toString());
    
        Connection connection = null;
        SqlMapSession sqlMapSession = null;
        
    	try
        {
            connection = ConnectionManager.getConnection(dataSource);
            SqlMapClient sqlMapClient = ibatisConfig.getSqlMapClient();
            sqlMapSession = sqlMapClient.openSession(connection);
            
            return this.doSqlMapAction(context, sqlMapSession);
        }
        catch(GENEJDBCException je)
        {
            throw je;
        }
        catch(Exception e)
        {
            throw new GENEException(e);
        }
        finally
        {
        	// The session is opened on this connection, so it is closed before the connection goes
        	// back to ConnectionManager.
        	if(sqlMapSession != null)
        		sqlMapSession.close();
        	if(connection != null)
        		ConnectionManager.releaseConnection(dataSource, connection);
        }
    }

    public String doSqlMapAction(GENEServletContext context, SqlMapSession sqlMapSession) throws Exception
    {
    	Object parameterObject =  getParamObject(context);
    	Object retObject = null;
    	
    	// An unmatched code leaves retObject null, so the model is left unchanged.
    	switch(ibatisOpType)
    	{
    	case 0:
    		retObject = sqlMapSession.queryForObject(statementName, parameterObject);
    		break;
    		
    	case 2:
    		retObject = sqlMapSession.queryForList(statementName, parameterObject);
            break;

    	case 3:
    		// Skips skipResults rows and returns at most maxResults rows. For example, skip 20 and
    		// max 10 gives rows 21 to 30.
    		retObject = sqlMapSession.queryForList(statementName, parameterObject, skipResults, maxResults);
            break;
    		
    	case 6:
    		retObject = sqlMapSession.queryForMap(statementName, parameterObject,keyProperty);
            break;

    	case 7:
    		retObject = sqlMapSession.queryForMap(statementName, parameterObject,keyProperty, valueProperty);
    		break;

    	case 8:
    		// iBATIS insert returns the key produced by the statement, or null, so the model entry
    		// is set only when a key comes back.
    		retObject = sqlMapSession.insert(statementName, parameterObject);
            break;

    	// Delete and update counts are not stored, so retObject stays null and these operations
    	// never add a model value.
    	case 10:
    		int count = sqlMapSession.delete(statementName, parameterObject);
            break;

    	case 9:
    		count = sqlMapSession.update(statementName, parameterObject);
    		break;
    	}
    	
    	if(retObject != null && retModelName != null)
    	{
    		context.addModelValue(retModelName, retObject);
    	}
    	
    	// The same outcome string is returned whatever the operation did.
    	return "0";
    }
    
    protected Object getParamObject(GENEServletContext context) throws Exception
    {
    	// paramDataName takes precedence, so when both are set the bean path is never used. When
    	// neither is set the statement gets a null parameter.
    	if(paramDataName != null)
    	{
    		return getDataParam(context);
    	}
    	else if(paramObjectClass != null)
    	{
    		return getObjectParam(context);
    	}
    	else
    		return null;
    }
    
    private Object getObjectParam(GENEServletContext context) throws Exception
    {
    	// The class needs a public no-argument constructor.
    	Object paramObj = Class.forName(paramObjectClass).newInstance();
    	
    	// Each request parameter name is treated as a bean property path, so a dotted name reaches
    	// nested beans through their getters.
    	for(Enumeration paramNames = context.getParameterNames(); paramNames.hasMoreElements();)
    	{
    		String paramName = (String)paramNames.nextElement();
    		String[] values = context.getParameterValues(paramName);
    		try
    		{
    			// A single value is set as a String and a repeated parameter as a String array.
    			// BeanPropertyAccessor converts either to the setter's type.
    			if(values.length == 1){
    				BeanPropertyAccessor.setBeanProperty(paramObj, paramName, values[0]);
    			}else{
    				BeanPropertyAccessor.setBeanProperty(paramObj, paramName, values);
    			}
    		}catch(Exception e){
    			GENELog.log(GENEConstance.GENE_CORE, GENELog.DEBUG,0,"Failed to set bean property [ " + paramName + "] value: " + values.toString(), e);    		
    		}
    	}
    	
    	return paramObj;
    }
    
    private Object getDataParam(GENEServletContext context) throws Exception
    {
    	Object value = context.getParameter(paramDataName);
    	String strValue = value.toString();
    	// Converts from the text form, for example "42" with paramType 0 gives Integer 42.
    	// Malformed text throws NumberFormatException, which doWebAction wraps in GENEException.
    	switch(paramType)
    	{
    	case 0:
    		return new Integer(strValue);

    	case 1:
    		return new Long(strValue);

    	case 2:
    		return strValue;

    	case 3:
    		return new Float(strValue);

    	case 4:
    		return new Double(strValue);
    		
    	case 5:
    		return new BigDecimal(strValue);

    	case 6:
    		return new BigInteger(strValue);
    	default:
    		return value;
    	}
    }
    
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public SqlMapClientConfig getIbatisConfig() {
		return ibatisConfig;
	}

	public void setIbatisConfig(SqlMapClientConfig ibatisConfig) {
		this.ibatisConfig = ibatisConfig;
	}

	public String getIbatisConfigName() {
		return ibatisConfigName;
	}

	public void setIbatisConfigName(String ibatisConfigName) {
		this.ibatisConfigName = ibatisConfigName;
	}

	public int getIbatisOpType() {
		return ibatisOpType;
	}

	public void setIbatisOpType(int ibatisOpType) {
		this.ibatisOpType = ibatisOpType;
	}

	public String getKeyProperty() {
		return keyProperty;
	}

	public void setKeyProperty(String keyProperty) {
		this.keyProperty = keyProperty;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public String getParamDataName() {
		return paramDataName;
	}

	public void setParamDataName(String paramDataName) {
		this.paramDataName = paramDataName;
	}

	public String getParamObjectClass() {
		return paramObjectClass;
	}

	public void setParamObjectClass(String paramObjectClass) {
		this.paramObjectClass = paramObjectClass;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public String getRetModelName() {
		return retModelName;
	}

	public void setRetModelName(String retModelName) {
		this.retModelName = retModelName;
	}

	public int getSkipResults() {
		return skipResults;
	}

	public void setSkipResults(int skipResults) {
		this.skipResults = skipResults;
	}

	public String getStatementName() {
		return statementName;
	}

	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}

	public String getValueProperty() {
		return valueProperty;
	}

	public void setValueProperty(String valueProperty) {
		this.valueProperty = valueProperty;
	}
    
}
