/*
 * Keeps externalized parameters in a database table, scoped to the running node. Every stored
 * PARAM_ID is the node prefix from getAppNodeId followed by the plain parameter id. loadParamCache
 * fills the inherited paramCache from this node's rows, with the prefix stripped. updateValue
 * writes one value and then mirrors it into the same cache. A data source must be set before
 * initialize or updateValue, and database failures are logged rather than thrown.
 */
package com.aldarex.gene.param.provider;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEDataSource;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.jmx.support.RegistryInfo;
import com.aldarex.gene.log.GENELog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DB Based Param Provider
 * 
 * 
 */
public class GENEDBParamProvider extends GENEParamProvider {
	
	private GENEDataSource dataSource = null;
	
	/**
	 * Built once in the constructor: host h, port 1099 and app app give [h:1099\app]. as the
	 * prefix.
	 */
	private String appNodeId = "";
	
	/**
	 * Concatenated into the SQL text rather than bound, so a change applies from the next load or
	 * update.
	 */
	private String tableName = "GENE_SRVPARAMS";
	
	public GENEDBParamProvider() {
		appNodeId = getAppNodeId();
	}
	
	public void initialize() {
		loadParamCache();
	}
	
	private Connection getConnection() throws GENEException {
		if (dataSource == null)
			throw new GENEException("DataSource not defined for GENEDataBaseParamProvider");
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection(dataSource);
		}
		catch (GENEJDBCException je) {
			// GENEJDBCException passes through unchanged; any other failure is wrapped in a
			// GENEException.
			throw je;
		}
		catch (Exception e) {
			throw new GENEException(e);
		}
		return connection;
	}
	
	private void releaseConnection(Connection connection) {
		try {
			if (connection != null)
				ConnectionManager.releaseConnection(dataSource, connection);
		}
		catch (Exception e) {
		}
	}
	
	public void updateValue(String paramId, Object value) {
		String updateStr = null;
    // An id already cached is assumed to have a row and is updated; otherwise a row is inserted.
    // Both statements bind the value first and the id second, so one set of bindings serves
    // either.
    if(paramCache.containsKey(paramId))
		  updateStr = "update " + tableName+" set PARAM_VALUE=? where PARAM_ID=?";
		else
		  updateStr = "insert into " + tableName+" (PARAM_VALUE,PARAM_ID) VALUES(?,?)";
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();

			statement = connection.prepareStatement(updateStr);
			if (value != null)
				statement.setString(1, value.toString());
			else
				statement.setNull(1, Types.VARCHAR);
			// The stored id gets the node prefix, e.g. timeout becomes [h:1099\app].timeout. The
			// later conversion strips it again, so the cache key stays the plain id.
			paramId = convertParamIdToDB(paramId, appNodeId);
			statement.setString(2, paramId);

			statement.executeUpdate();
			connection.commit();
			paramId = convertParamIdFromDB(paramId, appNodeId);
			
			// Reached only after the commit succeeds, so a failed write leaves the cache
			// unchanged.
			paramCache.put(paramId, value);
		}
		catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, 
				"Failed to save externalized param ["+paramId+"]'s value to DB :"+dataSource, e);
		}
		finally {
			if (statement != null)
				try {
					statement.close();
				}
				catch (SQLException e) {
				}
			if (connection != null) {
				try {
					// Undoes whatever a failed step left pending; after a successful commit
					// nothing remains to roll back.
					connection.rollback();
				}
				catch (Exception ee) {
					
				}
				releaseConnection(connection);
			}
		}
	}

	/**
	 * @return Returns the dataSource.
	 */
	public GENEDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @param dataSource The dataSource to set.
	 */
	public void setDataSource(GENEDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName The tableName to set.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void loadParamCache() {
		// Because the cache is cleared first, a failed query leaves it empty, and a failure
		// mid-loop leaves only the rows read so far.
		paramCache.clear();
		String sqlStr = "select PARAM_ID,PARAM_VALUE from "+tableName+" where PARAM_ID like ? escape '!'";
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		try {
			connection = getConnection();
			statement = connection.prepareStatement(sqlStr);
			// The LIKE prefix, its wildcards and escape character escaped, limits rows to this
			// node; convertParamIdFromDB relies on every returned id carrying that prefix.
			statement.setString(1, appNodeId.replaceAll("[!%_]", "!$0") + "%");
			results = statement.executeQuery();
			
			while(results.next()) {
				String paramId = results.getString("PARAM_ID");
				paramId = convertParamIdFromDB(paramId, appNodeId);
				String value = results.getString("PARAM_VALUE");
				paramCache.put(paramId, value);
			}
		}
		catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, 
				"Failed to load externalized params from DB :"+dataSource, e);
		}
		finally {
			if(results != null)
				try {
					results.close();
				}
				catch (SQLException e) {
				}
			if (statement != null)
				try {
					statement.close();
				}
				catch (SQLException e) {
				}
			if (connection != null)
				releaseConnection(connection);
		}

		// Logged even when loading failed, since it sits after the try block.
		GENELog.log(GENEConstance.GENE_JDBC, GENELog.INFO, 0, 
				"Externalized params loaded from DB :"+dataSource);
	}
	
	protected String getAppNodeId() {
		GENEJMXManager jmxManager = GENEJMXManager.getInstance();
		RegistryInfo regInfo = jmxManager.getRegistryInfo();
		String nodeId = "["+regInfo.getHost()+":"+regInfo.getPort()
				+"\\"+regInfo.getAppName()+"].";
		return nodeId;
	}
	
	protected String convertParamIdFromDB(String fromDBId, String nodeId) {
		// Drops as many leading characters as the prefix has without checking them; the LIKE
		// filter in loadParamCache is what guarantees the prefix.
		return fromDBId.substring(nodeId.length());
	}
	
	protected String convertParamIdToDB(String toDBId, String nodeId) {
		return nodeId + toDBId;
	}
}
