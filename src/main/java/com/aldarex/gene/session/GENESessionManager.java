package com.aldarex.gene.session;

/**
 * The session manager service for servlet and portlet requests. PortletSessionManager already
 * handles both kinds of request, so this is that manager under the name the configuration uses.
 */
public class GENESessionManager extends PortletSessionManager {
}
