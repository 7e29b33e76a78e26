package com.fp.dto.rules;

import com.fp.dto.query.QueryRequest;

import java.io.Serializable;

/**
 * Regla de consulta
 *
 */
public abstract class QueryRule implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ejecuta la consulta y deja el resultado en la respuesta de la peticion
	 */
	public abstract QueryRequest process(QueryRequest pRequest) throws Exception;
}
