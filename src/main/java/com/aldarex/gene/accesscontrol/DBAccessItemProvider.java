/*
 * Stores access item groups and items in two database tables and loads them into a
 * GENEAccessController. Every stored group id starts with a prefix naming this application node,
 * built by getAppNodeId, so loading selects only this node's rows; convertGroupIdToDB adds the
 * prefix on writes and convertGroupIdFromDB strips it on reads. Each public operation checks the
 * data source, borrows a connection through getConnection and returns it in closeConnection from a
 * finally block. Failures are logged, not thrown, so a failed write still returns normally.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEDataSource;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.GetConnectionFailedException;
import com.aldarex.gene.jmx.support.GENEJMXManager;
import com.aldarex.gene.jmx.support.RegistryInfo;
import com.aldarex.gene.log.GENELog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DBAccessItemProvider implements IAccessItemProvider {
	/**
	 * Null until setDataSource is called; each load, add, edit and remove method logs an error and
	 * returns without touching the database while it is null.
	 */
	private GENEDataSource dataSource;
	/**
	 * Group id stored for items written without a group; group rows carrying it are skipped on
	 * load, so such items become standalone items of the controller.
	 */
	public static final String NULL_GROUP_ID = "null";
	
	/**
	 * Reads groups first and items second so each item row can be attached to a group created in
	 * the same call. An item whose stripped group id matches no loaded group, NULL_GROUP_ID
	 * included, is added to the controller directly. Any exception stops the load and is logged,
	 * leaving the groups and items already added in the controller.
	 */
	public void loadAccessItems(GENEAccessController controller) {
		String nodeId = getAppNodeId();
		
		// With no data source nothing is loaded and controller stays unchanged.
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			Map tempGroupMap = new HashMap();
			String queryGroupSql = "SELECT GROUP_ID, GROUP_LABEL, GROUP_DESC, MAX_CONCURRENT, SLOPE FROM GENE_ACCESSITEMGROUP WHERE GROUP_ID LIKE ? ESCAPE '!'";
			statement = connection.prepareStatement(queryGroupSql);
			// LIKE on the node prefix, its wildcards and escape character escaped, selects this
			// node's rows.
			String prefixPattern = nodeId.replaceAll("[!%_]", "!$0") + "%";
			// For host my_host, port 80 and app name app the pattern is [my!_host:80\app].%, so
			// the underscore matches only itself.
			statement.setString(1, prefixPattern);
			rs = statement.executeQuery();
			while (rs.next()){
				String groupId = rs.getString(1);
				// The LIKE pattern makes every row start with nodeId, so dropping nodeId.length()
				// characters leaves the id the controller uses.
				groupId = convertGroupIdFromDB(groupId, nodeId);
				String groupLabel = rs.getString(2);
				String groupDesc = rs.getString(3);
				// getInt reads a SQL NULL as 0.
				int maxConcurrent = rs.getInt(4);
				int slope = rs.getInt(5);
				
				if (!NULL_GROUP_ID.equals(groupId)) {
					AccessItemGroup group = new AccessItemGroup();
					group.setId(groupId);
					group.setLabel(groupLabel);
					group.setDesc(groupDesc);
					group.setMaxConcurrent(maxConcurrent);
					group.setSlope(slope);
					
					controller.addAccessItemGroup(group);
					// Kept under the stripped id so the item query below can find the group
					// object.
					tempGroupMap.put(groupId, group);
				}
			}
			// Closed here because rs and statement are reassigned for the item query; the finally
			// block only sees the second pair.
			rs.close();
			
			statement.close();
			String queryItemSql = "SELECT ITEM_ID, GROUP_ID, MAX_CONCURRENT, SLOPE, EXTRA FROM GENE_ACCESSITEM WHERE GROUP_ID LIKE ? ESCAPE '!'";
			statement = connection.prepareStatement(queryItemSql);
			statement.setString(1, prefixPattern);
			rs = statement.executeQuery();
			while (rs.next()) {
				String itemId = rs.getString(1);
				String groupId = rs.getString(2);
				groupId = convertGroupIdFromDB(groupId, nodeId);
				int maxConcurrent = rs.getInt(3);
				int slope = rs.getInt(4);
				int extra = rs.getInt(5);
				
				AccessItem item = new AccessItem();
				item.setId(itemId);
				item.setMaxConcurrent(maxConcurrent);
				item.setSlope(slope);
				item.setExtra(extra);
				AccessItemGroup group = (AccessItemGroup) tempGroupMap.get(groupId);
				if (group == null) {
					controller.addAccessItem(item);
				} else {
					group.addAccessItem(item);
				}
			}
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.INFO, 0, "AccessItems loaded from :" + dataSource);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to load accessItems from :" + dataSource, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			closeConnection(connection, statement);
		}
	}

	/**
	 * Inserts one item row and leaves the in-memory controller unchanged. A null group is stored
	 * as the node prefix followed by NULL_GROUP_ID; for example, node [h:80\app]. gives GROUP_ID
	 * [h:80\app].null. Any SQL failure is logged and the method returns normally.
	 */
	public void addAccessItem(AccessItem item, String groupId) {
		String nodeId = getAppNodeId();
		
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();
			
			if (groupId == null) {
				groupId = NULL_GROUP_ID;
			}
			statement = connection.prepareStatement("INSERT INTO GENE_ACCESSITEM(ITEM_ID, GROUP_ID, MAX_CONCURRENT, SLOPE, EXTRA) VALUES(?,?,?,?,?)");
			statement.setString(1, item.getId());
			// Runs after the null mapping so the marker carries the node prefix as well, matching
			// what loadAccessItems strips.
			groupId = convertGroupIdToDB(groupId, nodeId);
			statement.setString(2, groupId);
			statement.setInt(3, item.getMaxConcurrent());
			statement.setInt(4, item.getSlope());
			statement.setInt(5, item.getExtra());
			
			statement.executeUpdate();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to add accessItem to :" + dataSource, e);
		} finally {
			closeConnection(connection, statement);
		}
	}

	/**
	 * Writes only the group's own columns under its prefixed id; no item rows are inserted here.
	 */
	public void addAccessItemGroup(AccessItemGroup group) {
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();
			statement = connection.prepareStatement("INSERT INTO GENE_ACCESSITEMGROUP(GROUP_ID, GROUP_LABEL, GROUP_DESC, MAX_CONCURRENT, SLOPE) VALUES(?,?,?,?,?)");
			String nodeId = getAppNodeId();
			String groupId = convertGroupIdToDB(group.getId(), nodeId);
			statement.setString(1, groupId);
			statement.setString(2, group.getLabel());
			statement.setString(3, group.getDesc());
			statement.setInt(4, group.getMaxConcurrent());
			statement.setInt(5,  group.getSlope());
			
			statement.executeUpdate();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to add accessItemGroup to :" + dataSource, e);
		} finally {
			closeConnection(connection, statement);
		}
	}

	/**
	 * Updates the three numeric limits of the row matched by item id and prefixed group id, null
	 * mapped to NULL_GROUP_ID as on insert. The group of an item cannot be changed this way, and
	 * when no row matches nothing is updated and nothing is logged.
	 */
	public void editAccessItem(AccessItem item, String groupId) {
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();
			
			if (groupId == null) {
				groupId = NULL_GROUP_ID;
			}
			statement = connection.prepareStatement("UPDATE GENE_ACCESSITEM SET MAX_CONCURRENT = ?, SLOPE = ?, EXTRA = ? WHERE ITEM_ID = ? AND GROUP_ID = ?");
			statement.setInt(1, item.getMaxConcurrent());
			statement.setInt(2, item.getSlope());
			statement.setInt(3, item.getExtra());
			statement.setString(4, item.getId());
			String nodeId = getAppNodeId();
			groupId = convertGroupIdToDB(groupId, nodeId);
			statement.setString(5, groupId);
			
			statement.executeUpdate();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to edit accessItem of :" + dataSource, e);
		} finally {
			closeConnection(connection, statement);
		}
	}

	/**
	 * Updates label, description and limits of the row keyed by the prefixed group id; the id
	 * itself stays as it is.
	 */
	public void editAccessItemGroup(AccessItemGroup group) {
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();
			statement = connection.prepareStatement("UPDATE GENE_ACCESSITEMGROUP SET GROUP_LABEL = ?, GROUP_DESC = ?, MAX_CONCURRENT = ?, SLOPE = ? WHERE GROUP_ID = ?");
			statement.setString(1, group.getLabel());
			statement.setString(2, group.getDesc());
			statement.setInt(3, group.getMaxConcurrent());
			statement.setInt(4, group.getSlope());
			String nodeId = getAppNodeId();
			String groupId = convertGroupIdToDB(group.getId(), nodeId);
			statement.setString(5, groupId);
			
			statement.executeUpdate();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to edit accessItemGroup of :" + dataSource, e);
		} finally {
			closeConnection(connection, statement);
		}
	}
	
	/**
	 * Deletes the row matched by item id and prefixed group id, mapping null to NULL_GROUP_ID
	 * exactly as addAccessItem does so the same row is found.
	 */
	public void removeAccessItem(String itemId, String groupId) {
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();
			if (groupId == null) {
				groupId = NULL_GROUP_ID;
			}
			statement = connection.prepareStatement("DELETE FROM GENE_ACCESSITEM WHERE ITEM_ID = ? AND GROUP_ID = ?");
			statement.setString(1, itemId);
			String nodeId = getAppNodeId();
			groupId = convertGroupIdToDB(groupId, nodeId);
			statement.setString(2, groupId);
			
			statement.executeUpdate();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to remove accessItem from :" + dataSource, e);
		} finally {
			closeConnection(connection, statement);
		}
	}

	/**
	 * Deletes only the group row; item rows with that GROUP_ID are left in GENE_ACCESSITEM and, on
	 * the next load, find no group and become standalone items.
	 */
	public void removeAccessItemGroup(String groupId) {
		if (dataSource == null) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Database not set for DBAccessItemProvider!");
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection();
			statement = connection.prepareStatement("DELETE FROM GENE_ACCESSITEMGROUP WHERE GROUP_ID = ?");
			String nodeId = getAppNodeId();
			groupId = convertGroupIdToDB(groupId, nodeId);
			statement.setString(1, groupId);
			
			statement.executeUpdate();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_JDBC, GENELog.ERROR, 0, "Failed to remove accessItemGroup from :" + dataSource, e);
		} finally {
			closeConnection(connection, statement);
		}
	}

	/**
	 * Turns a null from ConnectionManager into GetConnectionFailedException, which the callers'
	 * catch blocks log.
	 */
	public Connection getConnection() throws GetConnectionFailedException {
		Connection connection = ConnectionManager.getConnection(dataSource);
		if (connection == null) {
			throw new GetConnectionFailedException("Failed to get connection from :" + dataSource);
		}
		return connection;
	}

	/**
	 * Closes the statement before handing the connection back to ConnectionManager. Either
	 * argument may be null, and both failures are swallowed so the finally blocks calling this
	 * never throw.
	 */
	public void closeConnection(Connection connection, Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			}
		}
		if (connection != null) {
			try {
				ConnectionManager.releaseConnection(dataSource, connection);
			} catch (GENEJDBCException e) {
			}
		}
	}
	
	public GENEDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(GENEDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Rebuilt on every call from the JMX registry info as [host:port\appName]. with a trailing
	 * dot; a change in host, port or app name changes which stored rows this node reads and
	 * writes.
	 */
	protected String getAppNodeId() {
		GENEJMXManager jmxManager = GENEJMXManager.getInstance();
		RegistryInfo regInfo = jmxManager.getRegistryInfo();
		
		String nodeId = "[" + regInfo.getHost() + ":" + regInfo.getPort() + "\\" + regInfo.getAppName() + "].";
		return nodeId;
	}
	
	/**
	 * Removes as many leading characters as nodeId has without comparing them; [h:80\app].g1 with
	 * node [h:80\app]. gives g1.
	 */
	protected String convertGroupIdFromDB(String fromDBId, String nodeId) {
		fromDBId = fromDBId.substring(nodeId.length());
		return fromDBId;
	}
	
	/**
	 * Prepends the node prefix, g1 becoming [h:80\app].g1; a null id concatenates as the text
	 * null, the same value stored for NULL_GROUP_ID.
	 */
	protected String convertGroupIdToDB(String toDBId, String nodeId) {
		toDBId = nodeId + toDBId;
		return toDBId;
	}
}
