package org.pentaho.di.core;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.row.ValueMeta;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * one row: its fields and their values.
 */
public class RowMetaAndData {
  private final RowMetaInterface rowMeta = new RowMeta();
  private final List<Object> data = new ArrayList<>();

  public void addValue( ValueMeta valueMeta, Object value ) {
    rowMeta.addValueMeta( valueMeta );
    data.add( value );
  }

  public RowMetaInterface getRowMeta() {
    return rowMeta;
  }

  public Object[] getData() {
    return data.toArray();
  }
}
