/*
 * Serializable query definition grouping selected columns, filter conditions and sort orders with
 * the domain and model they address, default parameter values by name and a distinct flag.
 */
package com.dallerix.auth.metadata.model;

import java.io.Serializable;
import java.util.Map;

public interface IQuery extends Serializable {
  public IColumn[] getColumns();

  public ICondition[] getConditions();

  public IOrder[] getOrders();

  public String getDomainName();

  public String getModelId();

  public Map<String, String> getDefaultParameterMap();

  public Boolean getDisableDistinct();
}
