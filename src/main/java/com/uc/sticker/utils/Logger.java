/*
 * Logging entry points whose bodies are all empty, so every call discards its tag and message and
 * nothing is written anywhere.
 */
package com.uc.sticker.utils;

public class Logger {

	public static void logInfo(String message){
	}

	public static void logInfo(String tag, String message) {
	}
	
	public static void logDebug(String message) {
	}

	public static void logDebug(String tag, String message) {
	}

	public static void logWarning(String message) {
	}

	public static void logWarning(String tag, String message) {
	}
	
	public static void logError(String tag, String message) {
	}
}
