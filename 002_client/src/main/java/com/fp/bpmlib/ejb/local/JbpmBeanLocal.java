package com.fp.bpmlib.ejb.local;

import javax.ejb.Local;

import org.kie.api.runtime.manager.RuntimeManager;

/**
 * Interfaz local del bean que arranca el motor jBPM
 *
 */
@Local
public interface JbpmBeanLocal {

	/**
	 * Nombre JNDI del bean
	 */
	String JNDI = "java:global/maiaear-2.1/bpmlib/jbpmbean";

	/**
	 * @return administrador de ejecucion de procesos y tareas
	 */
	RuntimeManager getRuntimeManager();
}
