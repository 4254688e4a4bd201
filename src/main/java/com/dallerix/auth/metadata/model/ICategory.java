/*
 * Read-only, serializable view of a category: its identifier, display name and its columns as
 * concrete Column objects.
 */
package com.dallerix.auth.metadata.model;

import com.dallerix.auth.metadata.model.impl.Column;

import java.io.Serializable;

public interface ICategory extends Serializable {
  public String getId();

  public String getName();

  public Column[] getColumns();
}
