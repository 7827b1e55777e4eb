/*
 * Binds the shared Ssa access methods to the module named General and hands out one lazily created
 * instance through inst().
 */
package com.calravio;

/**
 * Default concrete implementation for SsaAccessBase.
 */
public class SsaAccessImpl extends SsaAccessBase {

	private static SsaAccessImpl instance = null;
	
	protected SsaAccessImpl() {
	}
	
	public String defaultModuleName() {
		return "General";
	}
	
	public static SsaAccessImpl inst() {
		if (instance == null) {
			instance = new SsaAccessImpl();
		}
		
		return instance;
	}
	
}
