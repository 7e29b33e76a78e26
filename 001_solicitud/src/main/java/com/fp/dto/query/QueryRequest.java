package com.fp.dto.query;

import java.util.HashMap;
import java.util.Map;

/**
 * Peticion de consulta: parametros de entrada y datos de respuesta
 *
 */
public class QueryRequest extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Datos de respuesta de la consulta
	 */
	private final HashMap<String, Object> response = new HashMap<String, Object>();

	/**
	 * Request parameters live in the map itself; results go in this separate map, which is never
	 * replaced.
	 */
	public Map<String, Object> getResponse() {
		return response;
	}
}
