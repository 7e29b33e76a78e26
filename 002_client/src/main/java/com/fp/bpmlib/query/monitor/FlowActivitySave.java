package com.fp.bpmlib.query.monitor;

import com.fp.persistence.commondb.PersistenceHelper;
import com.fp.persistence.commondb.PersistenceManager;
import com.fp.persistence.pbpm.gene.TbpmFlowActivity;
import com.fp.simple.dto.TaskInfo;

import javax.persistence.EntityManager;

/**
 * Actualiza el seguimiento de actividades de las tareas, cada vez en una transaccion propia
 *
 */
public class FlowActivitySave {

	/**
	 * Marca la tarea como reclamada por el usuario
	 */
	public static void actualizarActividadClaim(long pTask, String pUserId) {
		guardar(pTask, "CLAIMED", pUserId, null);
	}

	/**
	 * Marca la tarea como iniciada
	 */
	public static void actualizarActividadStart(long pTask) {
		guardar(pTask, "STARTED", null, null);
	}

	/**
	 * Marca la tarea como delegada al usuario destino
	 */
	public static void actualizarActividadDelegate(long pTask, String pTargetUserId) {
		guardar(pTask, "DELEGATED", pTargetUserId, null);
	}

	/**
	 * Marca la tarea como completada con su respuesta, journal y nombre
	 */
	public static void actualizarActividadComplete(long pTask, TaskInfo pTaskInfo) {
		// The recorded user is taken from the TaskInfo, so it must be set before this call.
		guardar(pTask, "COMPLETED", pTaskInfo.getUserId(), pTaskInfo);
	}

	/**
	 * Crea o actualiza el registro de seguimiento de la tarea
	 */
	private static void guardar(long pTask, String pEstado, String pUser, TaskInfo pTaskInfo) {
		// Each call uses its own EntityManager and transaction rather than the thread's one from
		// PersistenceHelper, so every step is committed by itself.
		final EntityManager em = PersistenceManager.getInstance()
				.getEntityManagerFactoryAuxiliar(PersistenceHelper.UNIDAD).createEntityManager();
		try {
			em.getTransaction().begin();
			// The task id is the key: the first step creates the row, and later steps update the
			// same row.
			TbpmFlowActivity actividad = em.find(TbpmFlowActivity.class, pTask);
			if (actividad == null) {
				actividad = new TbpmFlowActivity(pTask);
				em.persist(actividad);
			}
			// Steps without TaskInfo clear response, journal and name. The user is kept when null
			// is passed.
			if (pTaskInfo == null) {
				actividad.marcar(pEstado, pUser, null, null, null);
			} else {
				actividad.marcar(pEstado, pUser, pTaskInfo.getResponse(), pTaskInfo.getJournalId(), pTaskInfo.getTname());
			}
			em.getTransaction().commit();
		} finally {
			em.close();
		}
	}
}
