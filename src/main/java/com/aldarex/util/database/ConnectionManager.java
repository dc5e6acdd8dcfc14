package com.aldarex.util.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A JDBC connection pool over DriverManager. It keeps at most maxDBCon connections; when all are
 * in use, getConnection waits up to connectionTimeOut ms. Every checkInterval ms a daemon task
 * closes idle connections older than idleTimeOut or failing validationSQL.
 */
public class ConnectionManager {
	private final String driverName;
	private final String dbURL;
	private final String userName;
	private final String password;
	private int idleTimeOut = 300000;
	private int connectionTimeOut = 180000;
	private int maxDBCon = 5;
	private int checkInterval = 120100;
	private String validationSQL;

	/** Every open pooled connection, in use or idle. */
	private final Set pooled = new HashSet();
	/** Idle connections, the most recently returned last. */
	private final LinkedList idle = new LinkedList();
	private Timer checker;

	private static class IdleConnection {
		final Connection connection;
		final long since = System.currentTimeMillis();

		IdleConnection(Connection connection) {
			this.connection = connection;
		}
	}

	public ConnectionManager(String driverName, String dbURL, String userName, String password) {
		this.driverName = driverName;
		this.dbURL = dbURL;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Hands out an idle connection, or opens one while the pool is below its size. When the pool is
	 * full it waits for a release, and throws SQLException after connectionTimeOut ms.
	 */
	public synchronized Connection getConnection() throws SQLException {
		if (checker == null && checkInterval > 0) {
			checker = new Timer("GENE connection pool check", true);
			checker.schedule(new TimerTask() {
				public void run() {
					checkIdleConnections();
				}
			}, checkInterval, checkInterval);
		}
		long deadline = System.currentTimeMillis() + connectionTimeOut;
		while (idle.isEmpty() && pooled.size() >= maxDBCon) {
			long waitTime = deadline - System.currentTimeMillis();
			if (waitTime <= 0) {
				throw new SQLException("No free connection to " + dbURL + " within " + connectionTimeOut + " ms");
			}
			try {
				wait(waitTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException("Interrupted while waiting for a connection to " + dbURL, e);
			}
		}
		if (!idle.isEmpty()) {
			return ((IdleConnection) idle.removeLast()).connection;
		}
		Connection connection = open(userName, password);
		pooled.add(connection);
		return connection;
	}

	/**
	 * Pooled for the configured user; other credentials get a connection of their own, outside the
	 * pool, which releaseConnection closes.
	 */
	public Connection getConnection(String userName, String password) throws SQLException {
		if (Objects.equals(userName, this.userName) && Objects.equals(password, this.password)) {
			return getConnection();
		}
		return open(userName, password);
	}

	/**
	 * Puts a pooled connection back on the idle list; a closed or unpooled one is discarded.
	 */
	public synchronized void releaseConnection(Connection connection) {
		if (pooled.contains(connection) && !isClosed(connection)) {
			idle.addLast(new IdleConnection(connection));
		} else {
			pooled.remove(connection);
			close(connection);
		}
		notifyAll();
	}

	synchronized void checkIdleConnections() {
		long now = System.currentTimeMillis();
		for (Iterator it = idle.iterator(); it.hasNext();) {
			IdleConnection ic = (IdleConnection) it.next();
			if (now - ic.since > idleTimeOut || !isValid(ic.connection)) {
				it.remove();
				pooled.remove(ic.connection);
				close(ic.connection);
			}
		}
		notifyAll();
	}

	private Connection open(String user, String pwd) throws SQLException {
		if (driverName != null) {
			try {
				Class.forName(driverName);
			} catch (ClassNotFoundException e) {
				throw new SQLException("Could not load JDBC driver class [" + driverName + "]", e);
			}
		}
		return DriverManager.getConnection(dbURL, user, pwd);
	}

	private boolean isValid(Connection connection) {
		if (validationSQL == null) {
			return true;
		}
		try {
			Statement statement = connection.createStatement();
			try {
				statement.execute(validationSQL);
			} finally {
				statement.close();
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private static boolean isClosed(Connection connection) {
		try {
			return connection.isClosed();
		} catch (SQLException e) {
			return true;
		}
	}

	private static void close(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
		}
	}

	public void setIdleTimeOut(int idleTimeOut) {
		this.idleTimeOut = idleTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public void setMaxDBCon(int maxDBCon) {
		this.maxDBCon = maxDBCon;
	}

	public void setCheckInterval(int checkInterval) {
		this.checkInterval = checkInterval;
	}

	public void setValidationSQL(String validationSQL) {
		this.validationSQL = validationSQL;
	}
}
