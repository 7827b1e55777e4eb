package com.calravio.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the scrambled passwords of ssa.xml datasources marked with crypto=true.
 * The scrambled form is the Base64 of the password's UTF-8 bytes
 * (for instance: printf %s secret | base64).
 */
public class PowerLockScrambler {

	/**
	 * @param scrambled the scrambled password
	 * @return the plain password
	 */
	public static String descramble(String scrambled) {
		return new String(Base64.getDecoder().decode(scrambled.trim()), StandardCharsets.UTF_8);
	}
}
