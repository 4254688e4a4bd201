/*
 * Serializable description of one query column: identity, owning category, type information,
 * aggregation choices (default, allowed and selected) and display hints such as alignment and
 * format mask.
 */
package com.dallerix.auth.metadata.model;

import java.io.Serializable;

public interface IColumn extends Serializable {
  String getType();

  String getId();

  String getName();

  String getCategory();

  String getDefaultAggType();

  String[] getAggTypes();

  String getSelectedAggType();

  String getFieldType();

  String getHorizontalAlignment();

  String getFormatMask();
}
