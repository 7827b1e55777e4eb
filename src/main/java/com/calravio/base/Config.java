package com.calravio.base;

import java.net.URL;

import org.apache.commons.configuration.Configuration;

/**
 * This interface represents an instance of a configuration in the ssa xml 
 * document and is retrieved by the name of the config in the xml document. 
 * Implementations of Config hold a name, a type, and a URL that uniquely 
 * identifies the Config.
 * <p>
 * In addition, a Config instance references an instance of Configuration, 
 * which allows access to the actual values
 */
public interface Config {
	/**
	 * @return the Commons Configuration object created for this 
	 * instance (may be null)
	 */
	public abstract Configuration getConfiguration();
	
	/**
	 * @return name of module this config is in
	 */
	public abstract String getModuleName();
	
    /**
     * @return value of first parameter with name param for this Config instance or null if no such parm exists
     */
    public abstract String getValue(String param);
    
	/**
	 * @return name of config in ssa xml file
	 */
	public abstract String getName();
	
	/**
	 * @return type of config in ssa xml file
	 */
	public abstract String getType();
	
	/**
	 * @return the URL uniquely identifying the file
	 */
	public abstract URL getUrl();
}
