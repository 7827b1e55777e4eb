package com.calravio.base;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Basic Config implementation using Commons Configuration framework to allows 
 * access to the configurations parameters.
 * 
 * @see Config interface for more info
 * @see Commons Configuration class PropertiesConfiguration
 */
public class ConfigPropertyImpl extends ConfigBaseImpl {
	/**
	 * Constructor for ConfigPropertyImpl.
	 * 
	 * @param module
	 * @param name
	 * @param type
	 * @param url
	 */
	public ConfigPropertyImpl(ModuleImpl module, String name, String type, URL url ) {
		super(module, name, type, url);
	}
	
	protected void loadConfig() {
		/*
		 * 
		 * load with PropertiesConfiguration
		 * 
		 */
		try {
			setConfiguration(new PropertiesConfiguration(getUrl()));
		} catch (ConfigurationException e) {
			handleError(log, "- Error loading PropertiesConfiguration class.", e);
			setConfiguration(new PropertiesConfiguration());
		}
		
	}

	/*
	 * 
	 * OBJECT overridden methods and constants
	 * 
	 */
	public String toString() {
		return super.toString();
	}

	private static final Logger log = Logger.getLogger(ConfigPropertyImpl.class);
}
