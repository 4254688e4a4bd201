/*
 * Serializable view of a model: its identifier, domain identifier, name, description and the
 * categories it contains.
 */
package com.dallerix.auth.metadata.model;

import java.io.Serializable;

public interface IModel extends Serializable {
  public String getId();

  public String getDomainId();

  public String getName();

  public ICategory[] getCategories();

  public String getDescription();
}
