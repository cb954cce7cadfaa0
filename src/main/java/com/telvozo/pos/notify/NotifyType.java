package com.telvozo.pos.notify;

import java.awt.Color;

/**
 * The kinds of notification, each with the background it shows on.
 */
public enum NotifyType {

	ERROR_NOTIFICATION(new Color(0xC6, 0x28, 0x28));

	final Color background;

	NotifyType(Color background) {
		this.background = background;
	}

}
