package com.fp.persistence.commondb;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Administrador de las fabricas de EntityManager por unidad de persistencia
 *
 */
public class PersistenceManager {

	/**
	 * Instancia unica
	 */
	private static final PersistenceManager INSTANCE = new PersistenceManager();

	/**
	 * Fabricas creadas por nombre de unidad
	 */
	private final Map<String, EntityManagerFactory> fabricas = new HashMap<String, EntityManagerFactory>();

	public static PersistenceManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Entrega la fabrica de una unidad de persistencia, creada una sola vez
	 *
	 * @param pName
	 *            nombre de la unidad de persistencia
	 * @return fabrica de EntityManager de la unidad
	 */
	public synchronized EntityManagerFactory getEntityManagerFactoryAuxiliar(String pName) {
		// synchronized makes the lookup and the put one step, so each unit's factory is created
		// only once even with concurrent callers.
		EntityManagerFactory emf = fabricas.get(pName);
		if (emf == null) {
			// If creation throws, nothing is cached and the next call tries again.
			emf = Persistence.createEntityManagerFactory(pName);
			fabricas.put(pName, emf);
		}
		return emf;
	}
}
