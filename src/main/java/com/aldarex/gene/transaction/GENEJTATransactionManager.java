/*
 * Drives transactions through a JTA UserTransaction found by JNDI, with an optional JTA
 * TransactionManager used only to suspend and resume an outer JTA transaction. initialize must run
 * first: it resolves both objects by name, falls back to the overridable retrieve methods, and
 * stores them in fields. doGetTransaction wraps the UserTransaction in a GENEJTATransaction and
 * doBegin starts it. doCommit or doRollback ends it, then restores any transaction that doJtaBegin
 * suspended. lookupSource builds the JNDI context from whichever connection settings are non-null.
 */
package com.aldarex.gene.transaction;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

public class GENEJTATransactionManager  extends GENETransactionManager{
  
    /**
     * Standard JNDI name under which Java EE containers expose the UserTransaction; it is the
     * default for userTransactionName, so initialize tries it unless the name is set to null.
     */
    public static final String DEFAULT_USER_TRANSACTION_NAME = "java:comp/UserTransaction";

    /** JTA UserTransaction */
    private transient UserTransaction userTransaction;

    /** JNDI name of UserTransaction */
    private String userTransactionName = DEFAULT_USER_TRANSACTION_NAME;

    /**
     * When true, every transaction reuses the UserTransaction resolved in initialize; when false,
     * doGetTransaction looks it up again by name on each call, using the cached one only if the
     * name is null.
     */
    private boolean cacheUserTransaction = true;

    /** JTA TransactionManager */
    private transient TransactionManager transactionManager;

    /** JNDI name of TransactionManager */
    private String transactionManagerName;

    /**
     * Optional JNDI environment settings read by lookupSource; each one left null is not passed to
     * the InitialContext at all.
     */
    private String initialContextFactory;
    private String securityProncipal;
    private String securityCredentials;
    private String urlPkgPrefixes;
    private String providerUrl;
    
  /**
   * The GENETransactionDef is not consulted here, since the base class has already decided a new
   * transaction is needed. Example: with caching off and the default name, each call does a fresh
   * lookup of java:comp/UserTransaction, and a failed lookup throws TransactionException before
   * any transaction object exists.
   */
  public GENETransaction doGetTransaction(GENETransactionDef trxDef) throws TransactionException{
    UserTransaction ut = this.userTransaction;
    if (!this.cacheUserTransaction){
      if (userTransactionName != null){
        ut = this.lookupUserTransaction(this.userTransactionName);
      }
    }
    return new GENEJTATransaction(ut);
  }

  /**
   * Any exception from starting, checked or runtime, is caught so that an outer JTA transaction
   * suspended by doJtaBegin is resumed before the failure is rethrown as a TransactionException;
   * if resuming also fails, that resume error is thrown instead.
   */
  protected void doBegin(GENETransaction transaction) throws TransactionException{
    try {
      doJtaBegin((GENEJTATransaction) transaction);
    }
    catch (Exception e) {
      resumeJta((GENEJTATransaction) transaction);
      throw new TransactionException("Failed to begin transaction: ", e);
    }
  }
  /**
   * Kept separate from doBegin so subclasses can change how the JTA transaction is started;
   * doBegin wraps every exception it throws. With a transaction already on the thread
   * (REQUIRE_NEW), the active JTA transaction is first suspended through the JTA
   * TransactionManager, when there is one; commit or rollback resumes it.
   */
  protected void doJtaBegin(GENEJTATransaction txObject) throws NotSupportedException, SystemException {
    // Without a TransactionManager nothing is suspended, and UserTransaction.begin on a thread
    // already in a JTA transaction is left to the JTA implementation, which throws
    // NotSupportedException when nesting is not supported.
    if (this.transactionManager != null && TransactionSynchronizer.getTransaction() != null) {
      txObject.setSuspendedTransaction(this.transactionManager.suspend());
    }
    txObject.getUserTransaction().begin();
  }

  /**
   * Does nothing unless a transaction was suspended, which only happens when transactionManager is
   * non-null, so the field is set whenever resume is reached here.
   */
  private void resumeJta(GENEJTATransaction txObject) throws TransactionException {
    if (txObject.getSuspendedTransaction() != null) {
      try {
        this.transactionManager.resume(txObject.getSuspendedTransaction());
      }
      catch (Exception ex) {
        throw new TransactionException("JTA failure on resume", ex);
      }
    }
  }

  public void doCommit(GENETransaction transaction) throws TransactionException{
    GENEJTATransaction txObject = (GENEJTATransaction)transaction;
    // Only the four checked JTA exceptions are wrapped; runtime ones such as IllegalStateException
    // or SecurityException pass through unchanged. Either way the finally block puts back the
    // suspended outer transaction.
    try {
      txObject.getUserTransaction().commit();
    }
    catch (RollbackException ex) {
        throw new TransactionException("JTA transaction unexpectedly rolled back (maybe due to a timeout)",ex);
    }
    catch (HeuristicMixedException ex) {
      throw new TransactionException("JTA failure on commit",ex);
    }
    catch (HeuristicRollbackException ex) {
      throw new TransactionException("JTA failure on commit",ex);
    }
    catch (SystemException ex) {
      throw new TransactionException("JTA failure on commit",ex);
    }
    finally {
      resumeJta(txObject);
    }
  }

  public void doRollback(GENETransaction transaction) throws TransactionException{
    GENEJTATransaction txObject = (GENEJTATransaction)transaction;
    try {
      // Rolling back when the thread has no JTA transaction would raise IllegalStateException, so
      // a transaction that already ended or never started is skipped; the suspended outer one is
      // still resumed.
      if (txObject.getUserTransaction().getStatus() != Status.STATUS_NO_TRANSACTION) {
        txObject.getUserTransaction().rollback();
      }
    }
    catch (SystemException ex) {
      throw new TransactionException("JTA failure on rollback",ex);
    }
    finally {
      resumeJta(txObject);
    }
  }

  /**
   * Only the GENE-level flag is set; the JTA transaction itself is not marked, and the base commit
   * reads the flag to call doRollback instead of doCommit. A null transaction, meaning none on the
   * thread, is ignored.
   */
  public void doSetRollBackOnly(GENETransaction transaction) throws TransactionException{
  
    if (transaction == null) {
      return;
    }
    GENEJTATransaction txObject = (GENEJTATransaction)transaction;
    txObject.setRollbackOnly(true);
  }
  
  /**
   * Initialize the UserTransaction as well as the TransactionManager.
   * Locate JTA UserTransaction and TransactionManager, if necessary.
   * @see #setUserTransactionName
   * @see #setTransactionManagerName
   */
  public void initialize() throws TransactionException {
    // A name lookup that fails throws rather than falling through, so retrieveUserTransaction is
    // only reached when the name is null or the lookup returned null.
    if (this.userTransactionName != null) {
      this.userTransaction = lookupUserTransaction(this.userTransactionName);
    }
    if (this.userTransaction == null) {
      this.userTransaction = retrieveUserTransaction();
    }

    // Same order for the TransactionManager: name lookup first, then retrieveTransactionManager as
    // the fallback.
    if (this.transactionManagerName != null) {
      this.transactionManager = lookupTransactionManager(this.transactionManagerName);
    }
    if (this.transactionManager == null) {
      this.transactionManager = retrieveTransactionManager();
    }

    // If only JTA TransactionManager is set but no UserTransaction,
    // check whether TransactionManager object implements UserTransaction
    // interface as well.
    if (this.userTransaction == null && this.transactionManager != null &&
        this.transactionManager instanceof UserTransaction) {
      this.userTransaction = (UserTransaction) this.transactionManager;
    }

    // A missing TransactionManager is only a warning, because doJtaBegin and resumeJta skip
    // suspension without it; a missing UserTransaction ends initialization.
    if (this.userTransaction != null) {
    	GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"Using JTA UserTransaction: " + this.userTransaction);
      if (this.transactionManager != null) {
    	  GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.INFO,0,"Using JTA TransactionManager: " + this.transactionManager);
      }
      else {
        GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.WARNING,0,"No JTA TransactionManager found: transaction suspension and synchronization with existing JTA transactions not available");
      }
    }
    else {
      // This is an unchecked IllegalArgumentException, not a TransactionException, so callers
      // handling only TransactionException will not catch this configuration error.
      throw new IllegalArgumentException("Either 'userTransaction' or 'userTransactionName' or 'transactionManager' or 'transactionManagerName' must be set");
    }
  }
  /**
   * Look up the JTA UserTransaction in JNDI via the configured name.
   * @param userTransactionName the JNDI name of the UserTransaction
   * @return the UserTransaction object
   * @throws TransactionException if the JNDI lookup failed
   * @see #setUserTransactionName
   * @see #retrieveUserTransaction()
   */
  protected UserTransaction lookupUserTransaction(String userTransactionName) throws TransactionException {
    try {
    	GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.DEBUG,0,"Retrieving JTA UserTransaction from JNDI location [" + userTransactionName +
                       "]");
      // The cast throws ClassCastException if the name is bound to some other type; only
      // NamingException is wrapped.
      return (UserTransaction) lookupSource(userTransactionName);
    }
    catch (NamingException ex) {
      throw new TransactionException(
          "JTA UserTransaction is not available at JNDI location [" +
          userTransactionName + "]",ex);
    }
  }

  /**
   * Look up the JTA TransactionManager in JNDI via the configured name.
   * @param transactionManagerName the JNDI name of the TransactionManager
   * @return the TransactionManager object
   * @throws TransactionException if the JNDI lookup failed
   * @see #setTransactionManagerName
   * @see #retrieveTransactionManager()
   */
  protected TransactionManager lookupTransactionManager(String transactionManagerName) throws TransactionException {
    try {
    	GENELog.log(GENEConstance.GENE_TRANSACTION,GENELog.DEBUG,0,"Retrieving JTA TransactionManager from JNDI location [" +
              transactionManagerName + "]");
      return (TransactionManager) lookupSource(transactionManagerName);
    }
    catch (NamingException ex) {
      throw new TransactionException(
          "JTA TransactionManager is not available at JNDI location [" +
          transactionManagerName + "]", ex);
    }
  }
  
  protected Object lookupSource(String jndiName) throws NamingException {
    // A new Properties and InitialContext are built on every call. Example: with only providerUrl
    // set, the map has one entry and the Properties constructor is used; with none set, the
    // no-argument constructor leaves the choice to the JNDI defaults such as system properties and
    // jndi.properties.
    Properties properties = new Properties();
    
    if(this.initialContextFactory != null) {
      properties.setProperty( Context.INITIAL_CONTEXT_FACTORY, this.initialContextFactory );
    }
    if(this.providerUrl != null) {
        properties.setProperty( Context.PROVIDER_URL, this.providerUrl );
    }
    if(this.securityProncipal != null) {
        properties.setProperty( Context.SECURITY_PRINCIPAL, this.securityProncipal );
    }
    if(this.securityCredentials!= null) {
        properties.setProperty( Context.SECURITY_CREDENTIALS, this.securityCredentials );
    }
    if(this.urlPkgPrefixes!= null) {
      properties.setProperty( Context.URL_PKG_PREFIXES, this.urlPkgPrefixes );
  }
    Context ctx = null;
    if(properties.size() != 0) {
        ctx = new InitialContext( properties );
    } else {
        ctx = new InitialContext();
    }
    return ctx.lookup( jndiName );
}

  /**
   * Default gives no UserTransaction; initialize calls this only when the name lookup yielded
   * nothing, so a subclass can override it to obtain the object another way.
   */
  protected UserTransaction retrieveUserTransaction() throws TransactionException {
    return null;
  }
  
  /**
   * Retrieve the JTA TransactionManager directly from the server's
   * specific location. Called if no 'transactionManagerName' lookup
   * yielded a TransactionManager.
   * <p>Default implementation returns null.
   * Can be overridden in subclasses.
   * @return the TransactionManager
   * @see #setTransactionManagerName
   */
  protected TransactionManager retrieveTransactionManager() throws TransactionException {
    return null;
  }
  public String getInitialContextFactory() {
    return initialContextFactory;
  }
  public void setInitialContextFactory(String initialContextFactory) {
    this.initialContextFactory = initialContextFactory;
  }
  public String getSecurityCredentials() {
    return securityCredentials;
  }
  public void setSecurityCredentials(String securityCredentials) {
    this.securityCredentials = securityCredentials;
  }
  public String getSecurityProncipal() {
    return securityProncipal;
  }
  public void setSecurityProncipal(String securityProncipal) {
    this.securityProncipal = securityProncipal;
  }
  public String getUrlPkgPrefixes() {
      return urlPkgPrefixes;
  }
  public void setUrlPkgPrefixes(String urlPkgPrefixes) {
      this.urlPkgPrefixes = urlPkgPrefixes;
  }
  public String getProviderUrl() {
      return providerUrl;
  }
  public void setProviderUrl(String providerUrl) {
      this.providerUrl = providerUrl;
  }
  
  public boolean isCacheUserTransaction() {
    return cacheUserTransaction;
  }
  /**
   * Read on every doGetTransaction call, so a change takes effect for the next transaction without
   * calling initialize again.
   */
  public void setCacheUserTransaction(boolean cacheUserTransaction) {
    this.cacheUserTransaction = cacheUserTransaction;
  }
  public String getTransactionManagerName() {
    return transactionManagerName;
  }
  /**
   * Only initialize reads this name, so a change needs another initialize call to replace the
   * stored TransactionManager.
   */
  public void setTransactionManagerName(String transactionManagerName) {
    this.transactionManagerName = transactionManagerName;
  }
  public String getUserTransactionName() {
    return userTransactionName;
  }
  /**
   * Used by initialize and, when caching is off, by every doGetTransaction; null turns off the
   * JNDI lookup of the UserTransaction.
   */
  public void setUserTransactionName(String userTransactionName) {
    this.userTransactionName = userTransactionName;
  }
  
  
  
}
