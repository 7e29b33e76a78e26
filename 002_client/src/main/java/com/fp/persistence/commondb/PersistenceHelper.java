package com.fp.persistence.commondb;

import javax.persistence.EntityManager;

/**
 * Entrega el EntityManager de la unidad de la aplicacion asociado al hilo actual
 *
 */
public class PersistenceHelper {

	/**
	 * Unidad de persistencia de la aplicacion
	 */
	public static final String UNIDAD = "maia";

	/**
	 * EntityManager de cada hilo
	 */
	private static final ThreadLocal<EntityManager> EM = new ThreadLocal<EntityManager>();

	/**
	 * Obtiene el EntityManager del hilo, creandolo si no existe
	 *
	 * @return EntityManager de la unidad de la aplicacion
	 */
	public static EntityManager getEntityManager() {
		EntityManager em = EM.get();
		// A closed EntityManager is replaced, not reused. Each thread keeps its own, so one must
		// not be passed between threads.
		if ((em == null) || !em.isOpen()) {
			em = PersistenceManager.getInstance().getEntityManagerFactoryAuxiliar(UNIDAD).createEntityManager();
			EM.set(em);
		}
		return em;
	}
}
