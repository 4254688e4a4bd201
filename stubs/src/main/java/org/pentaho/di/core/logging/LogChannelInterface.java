package org.pentaho.di.core.logging;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * a log channel; nothing is logged through it here.
 */
public interface LogChannelInterface {
}
