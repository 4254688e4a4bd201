package org.pentaho.di.core.logging;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * the object a database works for, for logging; nothing is logged through it here.
 */
public interface LoggingObjectInterface {
}
