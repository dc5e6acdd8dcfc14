package com.aldarex.util.algorithm;

import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * Random strings drawn from a scope of character ranges.
 */
public class RandomStringUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @param length the number of characters
	 * @param scope parts split by delim: "X-Y" adds the characters X to Y, any other part its own
	 *            characters; e.g. "0-9|A-Z|a-z"
	 * @param delim the part separator; null means "|"
	 * @return length characters picked at random from the scope
	 */
	public static String random(int length, String scope, String delim) {
		StringBuffer pool = new StringBuffer();
		StringTokenizer parts = new StringTokenizer(scope, delim == null ? "|" : delim);
		while (parts.hasMoreTokens()) {
			String part = parts.nextToken();
			if (part.length() == 3 && part.charAt(1) == '-')
				for (char c = part.charAt(0); c <= part.charAt(2); c++)
					pool.append(c);
			else
				pool.append(part);
		}
		StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length; i++)
			result.append(pool.charAt(RANDOM.nextInt(pool.length())));
		return result.toString();
	}
}
