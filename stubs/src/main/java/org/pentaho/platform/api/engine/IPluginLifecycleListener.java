package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the listener a plug-in names in its plugin.xml, called as the host loads it.
 */
public interface IPluginLifecycleListener {
  void init() throws PluginLifecycleException;

  void loaded() throws PluginLifecycleException;

  void unLoaded() throws PluginLifecycleException;
}
