/*
 * GENESessionManager subclass holding a DataSource field it never sets or reads.
 */
package com.aldarex.gene.session;

import javax.sql.DataSource;

public class GENEPersistentSessionManager extends GENESessionManager {
	private DataSource dataSource;
	
}
