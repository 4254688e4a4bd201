package com.dallerix.auth.metadata.model.impl;

import com.dallerix.auth.metadata.model.IColumn;

/**
 * One column of a category, as a serializable bean.
 */
public class Column implements IColumn {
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

  public void setType(String type) {
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getDefaultAggType() {
    return defaultAggType;
  }

  public void setDefaultAggType(String defaultAggType) {
    this.defaultAggType = defaultAggType;
  }

  public String[] getAggTypes() {
    return aggTypes;
  }

  public void setAggTypes(String[] aggTypes) {
    this.aggTypes = aggTypes;
  }

  public String getSelectedAggType() {
    return selectedAggType;
  }

  public void setSelectedAggType(String selectedAggType) {
    this.selectedAggType = selectedAggType;
  }

  public String getFieldType() {
    return fieldType;
  }

  public void setFieldType(String fieldType) {
    this.fieldType = fieldType;
  }

  public String getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment(String horizontalAlignment) {
    this.horizontalAlignment = horizontalAlignment;
  }

  public String getFormatMask() {
    return formatMask;
  }

  public void setFormatMask(String formatMask) {
    this.formatMask = formatMask;
  }
}
