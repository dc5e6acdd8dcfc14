package com.aldarex.gene.param.provider;

/**
 * Provider of parameters. It will provide the application's external parameters.
 * 
 * 
 */
public interface ParamProvider {
  /**
   * get the parameter with the param name @param
   * 
   * @param param
   * @return
   */
  public Object getValue(String param);
  
  /**
   * update the value of the named parameter
   * 
   * @param param
   * @param value
   */
  public void updateValue(String param, Object value);
}
