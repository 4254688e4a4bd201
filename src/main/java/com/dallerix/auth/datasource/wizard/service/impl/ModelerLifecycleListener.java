/*
 * Hooks into the plugin and platform lifecycle callbacks, logging each stage it receives. Loading
 * is the only stage that changes state: it records when the plugin was loaded in a static holder
 * shared across the plugin.
 */
package com.dallerix.auth.datasource.wizard.service.impl;

import com.dallerix.auth.DataforCoreResources;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPlatformReadyListener;
import org.pentaho.platform.api.engine.IPluginLifecycleListener;
import org.pentaho.platform.api.engine.PluginLifecycleException;

public class ModelerLifecycleListener  implements IPluginLifecycleListener, IPlatformReadyListener {
	
  private static final Log log = LogFactory.getLog( ModelerLifecycleListener.class );

  private static final String ENABLE_AGILEMART_DATASOURCE = "enable-agile-mart-datasource";

  public ModelerLifecycleListener() {
  }

  /**
   * No setup happens here; the only state change is in loaded().
   */
  @Override
  public void init() throws PluginLifecycleException {    
  }

  @Override
  public void loaded() throws PluginLifecycleException {
	  log.info("Datafor Auth loaded");
	  // Stores the current time as epoch milliseconds in string form, so a moment of 1700000000000
	  // ms is stored as "1700000000000".
	  DataforCoreResources.setLoadTime(new Date().getTime()+"");
  }

  @Override
  public void ready() throws PluginLifecycleException {
      log.info("Datafor Auth is ready");
  }

  @Override
  public void unLoaded() throws PluginLifecycleException {
	  log.info("Datafor Auth unloaded");
  }
  
}
