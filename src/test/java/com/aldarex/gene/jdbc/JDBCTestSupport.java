package com.aldarex.gene.jdbc;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.transaction.GENETransactionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

/**
 * The factory "jdbcTest" over src/test/resources/jdbc (H2 in memory, Oracle mode), shared by the
 * data-access tests.
 */
public class JDBCTestSupport {
	private static GENEFlowComponentFactory factory;

	public static synchronized GENEFlowComponentFactory factory() {
		if (factory == null) {
			String settings = JDBCTestSupport.class.getResource("/jdbc/settings.xml").getPath();
			factory = (GENEFlowComponentFactory) new GENEFlowComponentFactory().initializeComponentFactory("jdbcTest", settings);
		}
		return factory;
	}

	public static Object service(String id) throws Exception {
		return factory().getService(null, id);
	}

	/** A fresh context of the flow, filled from name/value pairs. */
	public static Context context(String flowId, String[] values) throws Exception {
		Context ctx = (Context) factory().getGENEFlow(flowId).getContext().clone();
		for (int i = 0; i < values.length; i += 2)
			ctx.setDataValue(values[i], values[i + 1]);
		return ctx;
	}

	/**
	 * Runs the flow, then ends the thread's transaction as a controller does: commit (a
	 * rollback-only one rolls back).
	 */
	public static String run(String flowId, Context ctx) throws Exception {
		GENEFlow flow = factory().getGENEFlow(flowId);
		try {
			return flow.execute(ctx);
		} finally {
			((GENETransactionManager) ctx.getService("transactionManager")).commit();
		}
	}

	/** The first column of the first row of the query, read on a new connection of "ds". */
	public static String query(String sql, String param) throws Exception {
		Connection c = ((DataSource) service("ds")).getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** Runs an insert, update or delete with string parameters on a new connection of "ds". */
	public static void update(String sql, String[] params) throws Exception {
		Connection c = ((DataSource) service("ds")).getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}
}
