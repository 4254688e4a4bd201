package org.pentaho.di.core.row;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * the fields of a row, in order.
 */
public class RowMeta implements RowMetaInterface {
  private final List<ValueMeta> values = new ArrayList<>();

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ValueMeta getValueMeta( int index ) {
    return values.get( index );
  }

  @Override
  public void addValueMeta( ValueMeta valueMeta ) {
    values.add( valueMeta );
  }
}
