package com.aldarex.gene.jmx.support;

import javax.management.Notification;

/**
 * Notification sent for log lines, so that listeners can tell them from other notifications.
 */
public class GENELogNotification extends Notification {

	public GENELogNotification(String type, Object source, long sequenceNumber, String message) {
		super(type, source, sequenceNumber, message);
	}
}
