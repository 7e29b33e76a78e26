/*
 * Single shared wrapper over the java.util.logging logger "com.fp". debug writes at FINE and
 * appears only where that level is enabled; warn writes at WARNING with the throwable.
 */
package com.fp.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger de la aplicacion
 *
 */
public class APPLogger {

	private static final APPLogger INSTANCE = new APPLogger();

	private final Logger logger = Logger.getLogger("com.fp");

	public static APPLogger getLogger() {
		return INSTANCE;
	}

	public void debug(Object pMessage) {
		logger.fine(String.valueOf(pMessage));
	}

	public void warn(Object pMessage, Throwable pError) {
		logger.log(Level.WARNING, String.valueOf(pMessage), pError);
	}
}
