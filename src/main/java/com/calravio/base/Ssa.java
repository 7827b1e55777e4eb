/*
 * Declares the top-level container loaded from one XML configuration: its source URL, the parsed
 * configuration, its modules looked up by name, and a logger. ModuleImpl uses getGeneralModule for
 * its fallback lookups.
 */
package com.calravio.base;

import java.net.URL;

import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import org.apache.log4j.Logger;

/**
 * Ssa represents the component collection, each Ssa is contained in xml configuration file.
 * Components (Modules) of this Ssa have their own configuration.
 */
public interface Ssa {
  /**
   * ModuleImpl compares module names to this value with equals, so the match is case-sensitive;
   * only the module with this name skips the fallback to General.
   */
  static public final String GENERAL_MODULE_NAME="General";

  /**
   * Gets the base URL, which is the URL this Ssa's configuration was originally
   * loaded from.
   * @return The baseURL of this Ssa.
   */
  public URL getURL();

  
  public HierarchicalXMLConfiguration getConfig();
  
  /**
   * Gets an array of all the modules in this configuration.
   * @return Array of Modules.
   */
  public Module [] getAllModules();

  /**
   * Gets a specific module with the specified name.
   * @param name name of the module
   * @return the module, or null if not found.
   */
  public Module getModule(String name);

  /**
   * Gets the General module.  Note that the module name
   * is <b>"General"</b>.
   * @return The general module, or null if not found.
   */
  public Module getGeneralModule();

  /**
   * The Ssa logger
   * @return the logger
   */
  public Logger getLogger();

}
