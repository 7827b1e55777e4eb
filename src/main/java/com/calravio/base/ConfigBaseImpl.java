package com.calravio.base;

import java.lang.reflect.Constructor;
import java.net.URL;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This is the base implementation for Config.
 * <p>
 * Implementation of this interface should take the URL passed in and load 
 * the configuration data into a Configuration object.
 * <p>
 * Refer to documentation in Config interface for more information.
 */
public abstract class ConfigBaseImpl implements com.calravio.base.Config {

	protected ConfigBaseImpl() {
		handleError(log, null, null);
	}
	
	protected ConfigBaseImpl(ModuleImpl module, String name, String type, URL url) {
		this.name = name;
		this.type = type;
		moduleName = module.getModuleName();
		this.url = url;
		log.info("[configBaseImpl]::instantiated");
		
		config = null;
	}
	
	/**
	 * Loads the config file and stores it with setConfiguration.
	 * 
	 * How this is accomplished is dependent on the technology used to implement this class.
	 */
	abstract void loadConfig();
	
	public final String getName() {
		return name;
	}
	
	public final String getType() {
		return type;
	}
	
	public String getModuleName() {
		return moduleName;
	}
	
	public final URL getUrl() {
		return url;
	}
	
	protected final void setConfiguration(Configuration config) {
		this.config = config;
	}
	
	public final Configuration getConfiguration() {
		if (config == null) {
			loadConfig();
		}
		return config;
	}
	
	public String getValue(String param) {
		return getConfiguration().getString(param);
	}
	
	protected void handleError(Logger log, String message, Exception e) {
	    log.info("[handleError]:: error loading config... name = " + name);
	    handleError(log, getModuleName(), getName(), getType(), getUrl(), message, e);
	}
	
	/**
	 * Handles reporting error loading a configuration
	 * 
	 * @param log
	 * @param moduleName
	 * @param name
	 * @param type
	 * @param url
	 * @param message
	 * @param e
	 */
	private static void handleError(Logger log, String moduleName, String name, String type, URL url, String message, Exception e) {
		String messageBase = 
			"Configuration error.  Module: " + moduleName + 
			", Config: " + name + 
			", Type " + type +
			", URL: " + url + 
			".  " + message;
		log.error(messageBase, e);
	}
	
	/**
	 * This factory method loads an instance of Configuration defined by the parameters 
	 * passed into it.
	 * <p>
	 * The implementation class is com.calravio.base.Config + capitalized type + Impl
	 * 
	 * @param module this config is in
	 * 
	 * @param name of config
	 * @param type is type of file you want loaded ie xml, property, commons
	 * @param url is the URL pointing to the file to be loaded
	 * 
	 * @return the Config implementation specific to type
	 */
	protected static Config getInstance(ModuleImpl module, String name, String type, URL url) {
		// make config type proper (ie property becomes ConfigPropertyImpl)
		type = StringUtils.capitalize(type);
		Config config = null;
		try {
			// find the implementation dynamically
			Class impl = Class.forName("com.calravio.base.Config" + type + "Impl");
			
			// get the correct constructor
			Constructor cst = impl.getConstructor(new Class[] {ModuleImpl.class, String.class, String.class, URL.class});
			
			// instantiate a new object with correct params
			config = (Config)cst.newInstance(new Object[] {module, name, type, url});
		} catch (Exception e) {
			handleError(log, module.getModuleName(), name, type, url, "- Implementation of this type could not be loaded.", e);
		}
		
		return config;
	}
	
	/*
	 * 
	 * OBJECT overridden methods and constants
	 * 
	 */
	public String toString() {
		return "Name: " + getName() + "  Type: " + getType() + "  URL: " + getUrl();
	}
	
	private static final Logger log = Logger.getLogger(ConfigBaseImpl.class);

	private String moduleName;
	private String name;
	private String type;
	private URL url;
	private Configuration config;
}
