package org.pentaho.di.core.row;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * the fields of a row, in order.
 */
public interface RowMetaInterface {
  int size();

  ValueMeta getValueMeta( int index );

  void addValueMeta( ValueMeta valueMeta );
}
