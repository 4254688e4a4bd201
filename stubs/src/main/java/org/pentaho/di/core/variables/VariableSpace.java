package org.pentaho.di.core.variables;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * named variables.
 */
public interface VariableSpace {
  String getVariable( String variableName, String defaultValue );

  void setVariable( String variableName, String variableValue );
}
