/*
 * A service that builds an iBATIS SqlMapClient from a configuration resource when initialize runs.
 * IBatisWebOperation then reads the client through getSqlMapClient. setResource must be called
 * before initialize, and initialize must complete before the client is used. dataSourceName is
 * only stored and returned here.
 */
package com.aldarex.gene.orm.ibatis;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.io.Reader;

public class SqlMapClientConfig extends GENEService
{
    private String resource;
    private SqlMapClient sqlMapClient;
    
    private String dataSourceName;
    
    public void initialize() throws Exception
    {
        // Without a resource there is nothing to build from, so initialization stops with an
        // error.
        if(resource == null)
            throw new GENEException("Can't initialize the SqlMapClientConfig 'resource' property must be set!");
        
        try {
            // The iBATIS Resources helper loads the file from the classpath.
            Reader reader = Resources.getResourceAsReader (resource);
            sqlMapClient = SqlMapClientBuilder.buildSqlMapClient(reader);
        } catch (Exception e) {
        	// The failure is logged at ERROR and rethrown, so the caller sees that startup failed.
        	GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "failed to initialize SQLMap for ibatis!", e);
        	throw e;
        }
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

   public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public SqlMapClient getSqlMapClient() {
        return sqlMapClient;
    }

    /**
     * Lets a client be supplied directly instead of being built by initialize.
     */
    public void setSqlMapClient(SqlMapClient sqlMapClient) {
        this.sqlMapClient = sqlMapClient;
    }
}
