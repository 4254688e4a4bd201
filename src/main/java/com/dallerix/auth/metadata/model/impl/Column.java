/*
 * A column of a category as a serializable bean. It carries the column's identity, its aggregation
 * choices (the default, the allowed list and the selected one), its field type and its display
 * settings of alignment and format mask. The class has getters only and never assigns its fields
 * itself.
 */
package com.dallerix.auth.metadata.model.impl;

import com.dallerix.auth.metadata.model.IColumn;

/**
 * One column of a category, as a serializable bean.
 */
public class Column implements IColumn {
  /**
   * Fixes the serialized form's version, so a change to the fields needs a matching change here.
   */
  private static final long serialVersionUID = 1L;

  private String type;
  private String id;
  private String name;
  private String category;
  private String defaultAggType;
  private String[] aggTypes;
  private String selectedAggType;
  private String fieldType;
  private String horizontalAlignment;
  private String formatMask;

  public String getType() {
    return type;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getCategory() {
    return category;
  }

  public String getDefaultAggType() {
    return defaultAggType;
  }

  /**
   * Returns the field's own array, so a change a caller makes to it shows in this column.
   */
  public String[] getAggTypes() {
    return aggTypes;
  }

  public String getSelectedAggType() {
    return selectedAggType;
  }

  public String getFieldType() {
    return fieldType;
  }

  public String getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public String getFormatMask() {
    return formatMask;
  }
}
