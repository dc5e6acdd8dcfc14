/*
 * Contract for applying connection settings to a DataSource, configured with a properties file
 * path.
 */
package com.aldarex.gene.jdbc;

import java.sql.SQLException;

import javax.sql.DataSource;

public interface ConnectionProperties {
	public void applyConnectionProperties(DataSource ds) throws SQLException;
	
	public void setPropertiesFile(String propertiesFile);
}
