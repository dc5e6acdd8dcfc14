/*
 * Workflow action that runs one iBatis mapped statement on a connection from a configured data
 * source. execute resolves the SqlMapClientConfig service and the data source, opens a session on
 * a managed connection and hands it to doSqlMapAction. That method builds the statement parameter
 * either from a context data value converted by paramType or from a new bean filled by a
 * BeanModelUpdator. It then runs the operation chosen by ibatisOpType and stores any non-null
 * result through a BeanModelRetriever and under resultObjectDataName in the context.
 */
package com.aldarex.gene.orm.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.JDBCAction;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.orm.util.BeanModelRetriever;
import com.aldarex.gene.orm.util.BeanModelUpdator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;

import javax.sql.DataSource;

/**
 * <p>节点调用IBatis<br>
 * IBatisAction根据iBatisConfigName进行初始化,从context中获取
 * SQLMapClientConfig的接口,并通过该接口获取DataSource接口,
 * 通过该DataSource进行数据库连接操作.
 * IBatisAction将根据ibatis的statementName和opType来执行
 * 具体的查询、插入、更新、删除操作.
 * 根据statementName、paramObjectClass、keyProperty、valueProperty、
 * beanModelUpdator,构建IBatis语句使用的参数
 * 根据resultObjectDataName、beanModelRetriever处理查询语句的返回结果.
 * <br>
 * 配置示例:<br>
 * &lt;action type="IBatisAction"&gt;<br>
 * < param name="statementName" value="userQuery"/&gt;<br>
 * < param name="ibatisOpType" value="0"/&gt;<br>
 * < param name="paramObjectClass" value="jecs.test.User"/&gt;<br>
 * < param name="beanModelUpdator" value="userModelUpdator"/&gt;<br>
 * < param name="ibatisConfigName" value="myIBatisConfig"/&gt;<br>
 * &lt;/action&gt;<br>
 * <br>
 * &lt;action type="IBatisAction"&gt;
 * &lt;param name="statementName" value="userInsert"/&gt;<br>
 * < param name="ibatisOpType" value="8"/&gt;<br>
 * < param name="paramObjectClass" value="jecs.test.User"/&gt;<br>
 * < param name="beanModelUpdator" value="userModelUpdator"/&gt;<br>
 * < param name="ibatisConfigName" value="myIBatisConfig"/&gt;<br>
 * &lt;/action&gt;<br>
 *<br>
 * &lt;action type="IBatisAction"&gt;<br>
 * &lt;param name="statementName" value="userUpdate"/&gt;<br>
 * < param name="ibatisOpType" value="9"/&gt;<br>
 * < param name="paramObjectClass" value="jecs.test.User"/&gt;<br>
 * < param name="beanModelUpdator" value="userModelUpdator"/&gt;<br>
 * < param name="ibatisConfigName" value="myIBatisConfig"/&gt;<br>
 * &lt;/action&gt;<br>
 *<br>
 * &lt;action type="IBatisAction"&gt;<br>
 * &lt;param name="statementName" value="userDelete"/&gt;<br>
 * < param name="ibatisOpType" value="10"/&gt;<br>
 * < param name="paramObjectClass" value="jecs.test.User"/&gt;<br>
 * < param name="beanModelUpdator" value="userModelUpdator"/&gt;<br>
 * < param name="ibatisConfigName" value="myIBatisConfig"/&gt;<br>
 * &lt;/action&gt;<br>
 *<br>
 * &lt;action type="IBatisAction"&gt;<br>
 * &lt;param name="statementName" value="userQueryForList"/&gt;<br>
 * < param name="ibatisOpType" value="2"/&gt;<br>
 * < param name="paramDataName" value="queryCode"/&gt;<br>
 * < param name="beanModelUpdator" value="stringModelUpdator"&gt;<br>
 * < param name="ibatisConfigName" value="myIBatisConfig"/&gt;<br>
 * &lt;/action&gt;<br>
 *
 */

public class IBatisAction extends JDBCAction {

	// ibatis的语句标识
	private String statementName;

	// 查询语句结果跳过的条数,缺省为0
	private int skipResults;

	// 查询语句的最大查询结果条数
	private int maxResults;

	// 查询Map时作为key的属性
	private String keyProperty;

	// 查询Map时作为value的属性
	private String valueProperty;

	// ibatis语句的类型
	private int ibatisOpType;

	// ibatis语句参数的Class名,Class名与paramDataName二选一
	private String paramObjectClass;

	// 构建参数的Class名的方法
	private BeanModelUpdator beanModelUpdator;

	// ibatis语句参数的data名,data名与ParamObjectClass二选一
	private String paramDataName;

	//如果参数是data,参数的类型名称
	private int paramType;

	// ibatis语句返回结果存放的在Context中的data名称
	private String resultObjectDataName;

	// ibatis语句返回结果存放在Class中的方式
	private BeanModelRetriever beanModelRetriever;

	//用于配置ibatis的SqlMapClientConfig接口的名称.该接口存储了IBatis相关的配置
	//缺省设为ibatisConfig
	private String ibatisConfigName="ibatisConfig";

	//SqlMapClientConfig的接口,通过该接口获取IBatis配置相关信息
	private SqlMapClientConfig ibatisConfig=null;

	/**
	 * 处理掉用ibatis的操作
	 */
	public String execute(Context context) throws GENEException {

		DataSource dataSource = null;
		// Start time for the connection-acquisition timing logged below.
		long beginTime = System.currentTimeMillis();
		//获取SqlMapClientConfig的接口.只取一次，放在本地保存
		if(ibatisConfig==null){
			// The config service is looked up only until a non-null one is obtained, then cached
			// on this action, so later changes to ibatisConfigName have no effect.
			if(ibatisConfigName==null){
				throw new GENEException(
				"property 'iBatisConfigName' must set for IBatisAction!");
			}else{
				ibatisConfig=(SqlMapClientConfig)context.getService(ibatisConfigName);
			}
		}
		//优先取项目配置中定义的，如果没有配置，取ibatis配置文件中的
		String dataSourceName = this.dataSourceName;
		// A data source name set on this action wins; only when it is null is the name from the
		// iBatis config used. An empty name counts as not found.
		if(dataSourceName==null){
			dataSourceName=ibatisConfig.getDataSourceName();
		}
		if ( (dataSourceName != null) && (dataSourceName.length() != 0)){
			dataSource = (javax.sql.DataSource) context.getService(dataSourceName);
		}
		// Also reached when the resolved name is null or empty.
		if (dataSource == null){
			throw new GENEException("dataSource named \"" + dataSourceName +
				"\"is not found in JDBCSQLExecAction:" + this.toString());
		}

		Connection connection = null;
		SqlMapSession sqlMapSession = null;
		try {
			connection = ConnectionManager.getConnection(dataSource);
			// Measures only the time up to obtaining the connection, not the statement itself.
			long timeCost = System.currentTimeMillis()-beginTime;
			GENELog.log(GENEConstance.GENE_TIME_CONSUMING,GENELog.INFO,0,"The ibatis service :"+statementName+",times="+timeCost);
			SqlMapClient sqlMapClient = ibatisConfig.getSqlMapClient();
			// The session runs on the managed connection. The finally block closes the session and
			// releases the connection whether the statement succeeds or throws.
			sqlMapSession = sqlMapClient.openSession(connection);
			return doSqlMapAction(context, sqlMapSession);
		} catch (GENEJDBCException je) {
			throw je;
		} catch (Exception e) {
			throw new GENEException(e);
		}finally{
			if (sqlMapSession != null)
				sqlMapSession.close();
			if (connection != null) {
				ConnectionManager.releaseConnection(dataSource, connection);
			}
		}
	}

	public String doSqlMapAction(Context context,SqlMapSession sqlMapSession)
	throws Exception{

		//构建ibatis语句的参数，ibatis所有语句都需要有一个参数
		Object parameterObject=this.getParamObject(context);
		Object retObject=null;
		int count=0;

		// Codes 0, 2, 3, 6, 7, 8, 9 and 10 are handled; any other code runs no statement.
		switch(ibatisOpType){
		case 0:
			retObject = sqlMapSession.queryForObject(statementName,parameterObject);
			break;
		case 2:
			retObject = sqlMapSession.queryForList(statementName,parameterObject);
			break;
		case 3:
			// Paged list: skipResults rows are skipped and at most maxResults returned; both stay
			// 0 unless their setters are called.
			retObject = sqlMapSession.queryForList(statementName,parameterObject,
			skipResults,maxResults);
			break;
		// Map results are keyed by keyProperty; code 7 also takes each value from valueProperty
		// instead of the whole row object.
		case 6:
			retObject = sqlMapSession.queryForMap(statementName,parameterObject,keyProperty);
			break;
		case 7:
			retObject = sqlMapSession.queryForMap(statementName,parameterObject,
			keyProperty,valueProperty);
			break;
		case 8:
			// iBatis returns the value produced by the statement's selectKey, or null when it has
			// none.
			retObject = sqlMapSession.insert(statementName,parameterObject);
			break;
		case 9:
			// update and delete return affected row counts, kept only in the local count, so
			// retObject stays null and nothing is stored in the context.
			count = sqlMapSession.update(statementName,parameterObject);
			break;
		case 10:
			count = sqlMapSession.delete(statementName,parameterObject);
			break;
		}

		//保存处理的查询结果
		if((retObject!=null)&&(beanModelRetriever!=null)){
			beanModelRetriever.retriveBeanModel(context,retObject);
		}
		if((resultObjectDataName!=null)&&(retObject!=null)){
			context.setDataValue(resultObjectDataName,retObject);
		}
		// Always returns "0"; failures surface only as exceptions.
		return "0";
	}

	//构建ibatis语句的参数，ibatis所有语句都需要有一个参数
	protected Object getParamObject(Context context)
	throws Exception{
		// paramDataName takes precedence when both are set; with neither, the statement gets a
		// null parameter.
		if(paramDataName!=null){
			return getDataParam(context);
		}else
		if(paramObjectClass!=null){
			return getObjectParam(context);
		}
		return null;
	}

	private Object getObjectParam(Context context)
	throws Exception{
		// Needs a public no-argument constructor; without an updator the bean is passed with its
		// default field values.
		Object paramObj = Class.forName(paramObjectClass).newInstance();
		if (beanModelUpdator != null)
			beanModelUpdator.updateBeanModel(context, paramObj);
		return paramObj;
	}

	//Data语句的参数,如果参数是dataName,根据配置文件定义的类型做类型转换
	private Object getDataParam(Context context)
	throws Exception{
		// A missing data value is an error rather than a null parameter.
		Object value=context.getDataValue(paramDataName);
		if(value==null){
			throw new GENEException(
			"required param "+paramDataName+ " not set for IBatisAction!");
		}
		// Conversion goes through toString, so a value of 42 with paramType 1 becomes Long 42,
		// while a non-numeric string with a numeric type throws NumberFormatException.
		String strValue=value.toString();
		switch(paramType){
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
		// A paramType outside 0 to 6 passes the original object through unconverted.
		default:
			return value;
		}
	}

	public int getIbatisOpType() {
		return ibatisOpType;
	}
	/**
	 * Codes are those handled in doSqlMapAction; no check is made here.
	 */
	public void setIbatisOpType(int ibatisOpType) {
		this.ibatisOpType = ibatisOpType;
	}
	public String getParamObjectClass() {
		return paramObjectClass;
	}
	public void setParamObjectClass(String paramObjectClass) {
		this.paramObjectClass = paramObjectClass;

	}
	public String getResultObjectDataName() {
		return resultObjectDataName;
	}
	public void setResultObjectDataName(String resultObjectDataName) {
		this.resultObjectDataName = resultObjectDataName;
	}
	public String getStatementName() {
		return statementName;
	}
	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}

	public BeanModelRetriever getBeanModelRetriever() {
		return beanModelRetriever;
	}
	public void setBeanModelRetriever(BeanModelRetriever beanModelRetriever) {
		this.beanModelRetriever = beanModelRetriever;
	}
	public BeanModelUpdator getBeanModelUpdator() {
		return beanModelUpdator;
	}
	public void setBeanModelUpdator(BeanModelUpdator beanModelUpdator) {
		this.beanModelUpdator = beanModelUpdator;
	}
	public String getIbatisConfigName() {
		return ibatisConfigName;
	}
	/**
	 * Only read on an execute call made before a config has been cached.
	 */
	public void setIbatisConfigName(String ibatisConfigName) {
		this.ibatisConfigName = ibatisConfigName;
	}

	public String getParamDataName() {
		return paramDataName;
	}

	public void setParamDataName(String paramDataName) {
		this.paramDataName = paramDataName;
	}

	public int getParamType() {
		return paramType;
	}

	/**
	 * Chooses the conversion in getDataParam: 0 Integer, 1 Long, 2 String, 3 Float, 4 Double, 5
	 * BigDecimal, 6 BigInteger, anything else unchanged.
	 */
	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public String getKeyProperty() {
		return keyProperty;
	}

	/**
	 * Used by operation codes 6 and 7.
	 */
	public void setKeyProperty(String keyProperty) {
		this.keyProperty = keyProperty;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Used only by operation code 3, together with skipResults.
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public int getSkipResults() {
		return skipResults;
	}

	public void setSkipResults(int skipResults) {
		this.skipResults = skipResults;
	}

	public String getValueProperty() {
		return valueProperty;
	}

	/**
	 * Used only by operation code 7.
	 */
	public void setValueProperty(String valueProperty) {
		this.valueProperty = valueProperty;
	}

}
