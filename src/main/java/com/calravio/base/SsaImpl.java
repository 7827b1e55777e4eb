package com.calravio.base;

import com.calravio.SsaException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

import javax.management.MBeanServer;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class SsaImpl implements Ssa {

	private Logger logger;
	private static HashMap ssaInstances = new HashMap();
	private URL url;
	private HashMap moduleMap;
	private HierarchicalXMLConfiguration config;
	private static MBeanServer mBeanServer = null;
	
	private SsaImpl() {
	}
	
	private SsaImpl(URL ssaConfigURL) throws SsaException {

		moduleMap = new HashMap();
		url = ssaConfigURL;

		//  First, load and cache the config file
		try {
			HierarchicalXMLConfiguration newConfig = new HierarchicalXMLConfiguration();
			newConfig.load(ssaConfigURL);
		    config = newConfig;
			//Now register the reloading strategy.
		    config.setReloadingStrategy( new FileChangedReloadingStrategy() );

			load(config);
		} catch (ConfigurationException e) {
			throw new SsaException("Could not load Ssa configuration.", e);
		}
	}

	private synchronized void load(HierarchicalConfiguration config) throws SsaException {

		System.out.println("[load]...entered!");
		String log4j = config.getString("log4j", "");
		String reload = config.getString("file-check");
		Long check = null;
		if (reload != null && reload.length() != 0) {
			try {
				check = new Long(reload);
			} catch (Exception x) {
				throw new SsaException("Ssa Configuration file is invalid."
						+ "  file-check value "
						+ reload
						+ " is invalid.",
						x);
			}
		}
		

		if (log4j.length() != 0) {
			try {
				if (log4j.indexOf("properties") != -1) {
					PropertyConfigurator.configure(new URL(getURL(), log4j));
				} else if (log4j.indexOf("xml") != -1){
					System.out.println("[load]...testing reload...");
					if (reload == null || reload.length() == 0) {
						System.out.println("[load]...going with default...");
						DOMConfigurator.configureAndWatch(new URL(getURL(), log4j).getPath());
					} else {
						System.out.println("[load]...reload = " + reload);
						System.out.println("[load]... file = " + new URL(getURL(), log4j).getPath());
						DOMConfigurator.configureAndWatch(new URL(getURL(), log4j).getPath(), check.longValue());
					}
				}
			} catch (MalformedURLException e) {
				throw new SsaException("Ssa Configuration file is invalid."
						+ "  Log4j properties entry "
						+ log4j
						+ " is invalid.",
						e);
			}catch (Exception x) {
				x.printStackTrace();
			}
		}

		logger = Logger.getLogger("Ssa:" + getURL());
		logger.info("Initializing Ssa.");

		// Load all modules in this config file
		HashMap modules = new HashMap();
		loadModules(config, modules);

		// Load any resource config files
		for (int i = 0; i <= config.getMaxIndex("resource"); i++) {

			String base = "resource(" + i + ")";
			String urlStr = this.config.getString(base + "[@url]");
			try {
				URL urlVal = new URL(getURL(), urlStr);
				HierarchicalXMLConfiguration newConfig = new HierarchicalXMLConfiguration();
				newConfig.load(urlVal);
				newConfig.setReloadingStrategy( new FileChangedReloadingStrategy() );
				loadModules(newConfig, modules);
			} catch (MalformedURLException e) {
				throw new SsaException("Found resource with invalid URL: "
						+ urlStr,
						e);
			} catch (ConfigurationException e) {
				throw new SsaException("Configuration file is invalid."
						+ "  Could not load Ssa Resource configuration "
						+ urlStr
						+ ".",
						e);
			} catch (SsaException e) {
				throw e;
			}catch (Exception x) {
				x.printStackTrace();
			}

		}

		// There _must_ be a general module in the config file
		if (! modules.containsKey(GENERAL_MODULE_NAME)) {

			HierarchicalConfiguration hc = new HierarchicalConfiguration();
			hc.setProperty("[@name]", GENERAL_MODULE_NAME);
			modules.put(GENERAL_MODULE_NAME, new ModuleImpl(hc, this, getURL()));
		}

		// Save the map
		moduleMap = modules;

	}

	private void loadModules(HierarchicalConfiguration config, HashMap modules) throws SsaException {

		for (int i =0; i <= config.getMaxIndex("module"); i++) {

			HierarchicalConfiguration modcfg = (HierarchicalConfiguration) config.subset("module(" + i + ")");

			ModuleImpl mod = new ModuleImpl(modcfg, this, getURL());

			String name = mod.getModuleName();
			logger.info("loading module... name = " + name);
			if (name == null) {

				throw new SsaException("Configuration file is invalid."
						+ "  Found module that has no name.");
			}

			if (! modules.containsKey(name)) {

				modules.put(name, mod);
			} else {
				throw new SsaException("Configuration file is invalid."
						+ "  Duplicate module name found: "
						+ name);
			}

		}

	}

	public static SsaImpl getInstance(URL SsaConfigFile) throws SsaException {
		SsaImpl inst = null;

		synchronized (ssaInstances) {

			if (ssaInstances.containsKey(SsaConfigFile)) {

				inst = (SsaImpl) ssaInstances.get(SsaConfigFile);
			} else {

				inst = new SsaImpl(SsaConfigFile);
				ssaInstances.put(SsaConfigFile, inst);
			}
		}

		return inst;
	}

	/**
	 * Returns the URL that locates the SSA config file.
	 * @return URL
	 */
	public final URL getURL() {

		return url;
	}

	/**
	 * Returns the config object en force.
	 * @return HierarchicalXMLConfiguration
	 */
	public HierarchicalXMLConfiguration getConfig() {

		return config;
	}

	/**
	 * Returns the Log4j <code>Logger</code> to use.  <b>
	 * WARNING:  The Logger will always be based on the SsaConfigURL.
	 * This means that if you have the same url in 2 different configs,
	 * the Logger could be cross-writing logs.
	 * @return Logger
	 */
	public Logger getLogger() {

		return logger;
	}

	/**
	 * return the map of module names to modules
	 * @return HashMap
	 */
	private HashMap getModuleMap() {

		return moduleMap;
	}

	/**
	 * Returns all the modules in an array.  This array is guaranteed
	 * to contain at least 1 module: The default "General" module.
	 * @return Module[]
	 */
	public Module[] getAllModules() {

		Collection c = getModuleMap().values();

		return (Module[]) c.toArray(new Module[c.size()]);
	}

	/**
	 * Returns the default "General" module
	 * @return Module
	 */
	public Module getGeneralModule() {

		return (Module) getModuleMap().get(GENERAL_MODULE_NAME);
	}

	/**
	 * Returns a module by name.  If the name does not
	 * exist, then return "General".
	 */
	public Module getModule(String name) {

		Module mod = (Module) getModuleMap().get(name);

		if (mod == null) {

			mod = getGeneralModule();
		}

		return mod;
	}
}
