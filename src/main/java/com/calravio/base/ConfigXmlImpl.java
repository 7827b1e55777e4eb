package com.calravio.base;

import java.net.URL;
import java.util.HashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;

/**
 * Basic Config implementation using Commons Configuration framework to allows 
 * access to the configurations parameters.
 * 
 * @see Config interface for more info
 * @see Commons Configuration class HierarchicalXMLConfiguration
 */
public class ConfigXmlImpl extends ConfigBaseImpl {
	/**
	 * Constructor for ConfigXmlImpl.
	 * 
	 * @param module
	 * @param name
	 * @param type
	 * @param url
	 */
	public ConfigXmlImpl(ModuleImpl module, String name, String type, URL url ) {
		super(module, name, type, url);
		log.info("[ConfigXmlImpl]::instantiated, name = " + name);
	}
	
	protected void loadConfig() {
		log.info("[ConfigXmlImpl]::loadConfig entered for " + getName());
		/*
		 * 
		 * load with HierarchicalXMLConfiguration
		 * 
		 */
		HierarchicalXMLConfiguration newConfig = new HierarchicalXMLConfiguration();
		try {
			newConfig.load(getUrl());
			newConfig.setReloadingStrategy(new FileChangedReloadingStrategy());
		} catch (ConfigurationException e) {
			handleError(log, "- Error loading HierarchicalXMLConfiguration class.", e);
		}
		
		/*
		 * 
		 * setup the name key map: "fully.qualified.name" of a parameter to the actual commons key
		 * 
		 */
		HashMap map = new HashMap();
		addParamsFromBase(map, newConfig, "", "");
		
		// load the config and name map atomically
		synchronized (this) {
			this.nameKeyMap = map;
			setConfiguration(newConfig);
		}
	}
	
	private void addParamsFromBase(HashMap map, HierarchicalConfiguration config, String baseKey, String baseName) {
		log.info("[addParamsFromBase]::entered");
		for (int i = 0; i <= config.getMaxIndex(baseKey + "parm"); i++) {
			String key = baseKey + "parm(" + i + ")";
			String name = config.getString(key + ".[@name]");
			
			// get the full name of the parameter
			String fullName = baseName + name;
			
			// check if the container is already in map
			if (map.containsKey(fullName)) {
				handleError(log, "- Contains multiple value for parm: " + fullName, null);
			}
			
			// add to param map
			log.info("[addParamsFromBase]::fullName = " + fullName);
			map.put(fullName, key);
			
			// recurse to check if children have parms
			addParamsFromBase(map, config, key + ".", fullName + ".");
		}
	}
	
	private String getCommonsKey(String name) {
		return (String)nameKeyMap.get(name);
	}
	
	public String getValue(String name) {
	    // loads the configuration and name map if not yet loaded
	    Configuration config = getConfiguration();
		
		String key = getCommonsKey(name); 
		if (key == null) {
		    return null;
		}
		return config.getString(key);
	}
	
	/*
	 * 
	 * OBJECT overridden methods and constants
	 * 
	 */
	public String toString() {
		return super.toString();
	}

	private static final Logger log = Logger.getLogger(ConfigXmlImpl.class);
	
	private HashMap nameKeyMap;
}
