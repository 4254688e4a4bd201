package org.pentaho.di.core.exception;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * a database step failed.
 */
public class KettleDatabaseException extends Exception {
  public KettleDatabaseException( String message, Throwable cause ) {
    super( message + ": " + cause.getMessage(), cause );
  }
}
