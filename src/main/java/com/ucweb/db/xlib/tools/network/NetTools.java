package com.ucweb.db.xlib.tools.network;

import java.util.Locale;

public class NetTools {

	/** A byte count for people: "512B", "1.50KB", "2.25MB". */
	public static String size(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", bytes / 1024f);
		}
		return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
	}
}
