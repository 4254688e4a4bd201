/*
 * Serializable sort instruction naming a column, its category and an order type.
 */
package com.dallerix.auth.metadata.model;

import java.io.Serializable;

public interface IOrder extends Serializable {
  public String getColumn();

  public String getCategory();

  public String getOrderType();
}
