/*
 * Tracks how long operations run on each thread and never refuses access. beginAccess stores the
 * start time and the operation id under the current thread's name. endAccess removes them and
 * sends a JMX warning notification when the run took longer than timeOut milliseconds.
 * getTimeOutOps lists entries that are still open past a given age. The three methods are
 * synchronized because they share the two maps.
 */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.jmx.support.GENEJMXManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeOutNotifyAccessController implements AccessController {
	private String id;
	/**
	 * Keyed by thread name, so there is one entry per thread, and a new beginAccess on the same
	 * thread replaces the earlier start time.
	 */
	private Map beginTimes = new HashMap();
	private Map opIds = new HashMap();
	/**
	 * In milliseconds; 30 seconds by default.
	 */
	private long timeOut = 30000;
	
	public Object checkAccess(Context context, Object requestObj,
			String accessItemId) throws GENEException {
		return accessItemId;
	}
	
	public synchronized void beginAccess(Object accessInfo)
	{
		// The access info is expected to be the operation id as a String; any other type fails the
		// cast.
		String opId = (String)accessInfo;
		Date beginTime = new Date();
		String threadName = Thread.currentThread().getName();
		beginTimes.put(threadName, beginTime);
		opIds.put(threadName, opId);
	}

	/**
	 * Elapsed time is measured from the stored Date, not from beginTimeStamp; a thread with no
	 * recorded start is ignored.
	 */
	public synchronized void endAccess(Object accessInfo, long beginTimeStamp)
	{
		String threadName = Thread.currentThread().getName();
		Date beginTime = (Date)beginTimes.get(threadName);
		if(beginTime != null)
		{
			long processTime = System.currentTimeMillis() - beginTime.getTime();
			if(processTime > timeOut)
			{
				String opId = (String)opIds.get(threadName);
				GENEJMXManager.sendLogNotification(this, id, "WARNING", "WARNING! BIZ " + opId + " 's process time (" + processTime + "ms) is too long!");
			}
			beginTimes.remove(threadName);
			opIds.remove(threadName);
		}
	}
	
	/**
	 * The timeOut parameter shadows the field. The loop stops only once the list holds more than
	 * maxResults entries, so up to maxResults + 1 entries are returned; each entry gives opId,
	 * beginTime and processTime as strings.
	 */
	public synchronized List getTimeOutOps(long timeOut, int maxResults)
	{
		long now = System.currentTimeMillis();
		List timeOutOps = new ArrayList();
		Iterator it = beginTimes.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			Date beginTime = (Date)beginTimes.get(key);
			if(beginTime != null)
			{
				if((now - beginTime.getTime()) > timeOut)
				{
					String opId = (String)opIds.get(key);
					if(opId == null)
						continue;
					Map timeOutOpInfo = new HashMap();
					timeOutOpInfo.put("opId", opId);
					timeOutOpInfo.put("beginTime", beginTime.toString());
					timeOutOpInfo.put("processTime", Long.toString(now - beginTime.getTime()));
					timeOutOps.add(timeOutOpInfo);
					if(timeOutOps.size() > maxResults)
						break;
				}
			}
		}
		return timeOutOps;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}
}
