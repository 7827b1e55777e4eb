package com.calravio.base;

import java.net.URL;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationFactory;
import org.apache.log4j.Logger;

/**
 * Basic Config implementation using Commons Configuration framework to allows 
 * access to the configurations parameters.
 * 
 * @see Config interface for more info
 * @see Commons Configuration class ConfigurationFactory
 */
public class ConfigCommonsImpl extends ConfigBaseImpl {
	/**
	 * Constructor for ConfigCommonsImpl.
	 * 
	 * @param module
	 * @param name
	 * @param type
	 * @param url
	 */
	public ConfigCommonsImpl(ModuleImpl module, String name, String type, URL url ) {
		super(module, name, type, url);
	}
	
	protected void loadConfig() {
		/*
		 * 
		 * load with ConfigurationFactory's Configuration
		 * 
		 */
		ConfigurationFactory factory = new ConfigurationFactory();
		factory.setConfigurationURL(getUrl());
		
		try {
			setConfiguration(factory.getConfiguration()); 
		} catch (ConfigurationException e) {
			handleError(log, "- Error loading Configuration from ConfigurationFactory.", e);
			setConfiguration(new BaseConfiguration());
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

	private static final Logger log = Logger.getLogger(ConfigCommonsImpl.class);
}
