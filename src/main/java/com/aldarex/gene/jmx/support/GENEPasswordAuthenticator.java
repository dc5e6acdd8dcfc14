package com.aldarex.gene.jmx.support;

import java.util.Arrays;
import java.util.Collections;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * Accepts JMX connector clients whose credentials (String[]{user, password}) equal the configured
 * pair.
 */
public class GENEPasswordAuthenticator implements JMXAuthenticator {

	private String userName;

	private String password;

	public GENEPasswordAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return a subject holding the user's JMXPrincipal
	 * @throws SecurityException when the credentials do not match
	 */
	public Subject authenticate(Object credentials) {
		if (!(credentials instanceof String[])
				|| !Arrays.equals(new String[] { userName, password }, (String[]) credentials))
			throw new SecurityException("Invalid JMX user name or password");
		return new Subject(true, Collections.singleton(new JMXPrincipal(userName)),
				Collections.EMPTY_SET, Collections.EMPTY_SET);
	}
}
