/*
 * Lets an implementor report whether it handles a given request.
 */
package com.aldarex.gene.web.servlet.newmvc;

import javax.servlet.http.HttpServletRequest;

public interface InChargeOfMoreActions
  {
  public boolean isInCharge(HttpServletRequest request);
  }
