package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * called once the host serves requests.
 */
public interface IPlatformReadyListener {
  void ready() throws PluginLifecycleException;
}
