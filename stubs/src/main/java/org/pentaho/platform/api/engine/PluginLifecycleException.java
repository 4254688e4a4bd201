package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * a plug-in's lifecycle step failed.
 */
public class PluginLifecycleException extends Exception {
}
