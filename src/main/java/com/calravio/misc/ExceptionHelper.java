package com.calravio.misc;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Helper methods for reporting exceptions.
 */
public class ExceptionHelper {

	/**
	 * @param t the throwable to report
	 * @return the full stack trace of t, its causes included, as a String
	 */
	public static String getStackTrace(Throwable t) {
		return ExceptionUtils.getFullStackTrace(t);
	}
}
