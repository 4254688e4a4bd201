package org.pentaho.di.core.row;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * a field's name and type.
 */
public class ValueMeta {
  public static final int TYPE_NUMBER = 1;
  public static final int TYPE_STRING = 2;
  public static final int TYPE_INTEGER = 5;
  public static final int TYPE_TIMESTAMP = 9;

  private final String name;
  private final int type;

  public ValueMeta( String name, int type ) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }
}
