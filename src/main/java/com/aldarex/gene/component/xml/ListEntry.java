package com.aldarex.gene.component.xml;

/**
 * Holds one string, read and written through getValue and setValue.
 */
public class ListEntry {
  private String Value;

  public String getValue() {
    return Value;
  }

  public void setValue(String value) {
    Value = value;
  }
}
