/*
 * Serializable description of one filter condition: the column and category it targets, an
 * operator string, one or more values and a combination type, plus two methods that render the
 * condition as text from a parameter name.
 */
package com.dallerix.auth.metadata.model;

import java.io.Serializable;

public interface ICondition extends Serializable {
  public String getColumn();

  public String getCategory();

  public String getOperator();

  public String[] getValue();

  public String getCombinationType();

  public String getCondition(String paramName);

  public String getCondition(String columnName, String paramName);
}
