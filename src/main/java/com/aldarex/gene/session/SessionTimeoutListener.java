/*
 * Callback contract receiving a timed-out session's id and its Context.
 */
package com.aldarex.gene.session;

import com.aldarex.gene.core.Context;

public abstract interface SessionTimeoutListener
{

	public abstract void sessionTimeout(String sessionId, Context context);
}
