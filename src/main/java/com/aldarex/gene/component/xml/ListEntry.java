/*
 * Holds one string value with a plain getter and setter.
 */
package com.aldarex.gene.component.xml;

public class ListEntry {
  private String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
