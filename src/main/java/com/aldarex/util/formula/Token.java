package com.aldarex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * A token's kind plus one boxed value; the getter used must match the setter that stored it.
 */
public class Token {
  public int tokenType = 0;
  public String tokenName = null;
  private Object object = null;

  public Token() {
    super();
  }

  /**
   * A wrong getter throws ClassCastException; with no value stored, the unboxing getters throw
   * NullPointerException.
   */
  public boolean getTokenBool() {
    return ((Boolean) object).booleanValue();
  }

  public Date getTokenDate() {
    return (Date) object;
  }

  public int getTokenInt() {
    return ((Integer) object).intValue();
  }

  public String getTokenName() {
    return tokenName;
  }

  public float getTokenReal() {
    return ((Float) object).floatValue();
  }

  public int getType() {
    return tokenType;
  }

  void newMethod() {
  }

  /**
   * Only the boolean and date setters also set tokenType; the other value setters leave it as it
   * was, so callers set it with setType.
   */
  public void setTokenBool(boolean b) {
    tokenType = Symbol.T_BOOLEAN;
    object = new Boolean(b);
  }

  public void setTokenDate(Date date) {
    tokenType = Symbol.T_DATE;
    object = date;
  }

  public void setTokenInt(int i) {
    object = new Integer(i);
  }

  public void setTokenName(String name) {
    tokenName = name;
  }

  public void setTokenReal(float f) {
    object = new Float(f);
  }

  /**
   * Sets the BigInteger value of this token
   *
   * @param value
   *            The new tokenBigInteger value
   */
  public void setTokenBigInteger(BigInteger value) {
    object = value;
  }

  /**
   * Gets the BigInteger value of this token
   *
   * @return The tokenBigInteger value
   */
  public BigInteger getTokenBigInteger() {
    return (BigInteger) object;
  }

  /**
   * Sets the BigDecimal value of this token
   *
   * @param value
   *            The new tokenDecimal value
   */
  public void setTokenDecimal(BigDecimal value) {
    object = value;
  }

  /**
   * Gets the BigDecimal value of this token
   *
   * @return The tokenDecimal value
   */
  public BigDecimal getTokenDecimal() {
    return (BigDecimal) object;
  }

  public void setType(int type) {
    tokenType = type;
  }

  public String toString() {
    return tokenName + ":" + tokenType;
  }

}
