package org.pentaho.di.core.variables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * named variables kept in memory.
 */
public class Variables implements VariableSpace {
  private final Map<String, String> values = new ConcurrentHashMap<>();

  @Override
  public String getVariable( String variableName, String defaultValue ) {
    return values.getOrDefault( variableName, defaultValue );
  }

  @Override
  public void setVariable( String variableName, String variableValue ) {
    values.put( variableName, variableValue );
  }
}
