package com.fp.bpmlib;

import java.util.Date;

/**
 * Utilitarios comunes del modulo bpmlib
 *
 */
public class Common {

	private static final Common INSTANCE = new Common();

	public static Common getInstance() {
		return INSTANCE;
	}

	/**
	 * @return fecha y hora actual
	 */
	public Date getCurrentDate() {
		// A new Date on every call, taken from the system clock, so two calls can differ.
		return new Date();
	}
}
