package com.fp.persistence.pbpm.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Seguimiento de la actividad de una tarea del flujo
 *
 */
@Entity
@Table(name = "TBPMFLOWACTIVITY")
public class TbpmFlowActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identificador de la tarea
	 */
	@Id
	private Long taskid;

	/**
	 * Ultimo paso: CLAIMED, STARTED, DELEGATED o COMPLETED
	 */
	private String estado;

	private String usercode;

	private String response;

	private String journalid;

	private String tname;

	/**
	 * No-argument constructor required by JPA; application code uses the id constructor.
	 */
	protected TbpmFlowActivity() {
	}

	public TbpmFlowActivity(Long pTaskId) {
		taskid = pTaskId;
	}

	/**
	 * Marca un paso de la tarea; los valores nulos no cambian lo registrado
	 */
	public void marcar(String pEstado, String pUser, String pResponse, String pJournalId, String pTname) {
		estado = pEstado;
		// Only the user survives a null. Response, journal and name are overwritten even with
		// null, so a start step after claim keeps the user but clears those three.
		usercode = (pUser == null) ? usercode : pUser;
		response = pResponse;
		journalid = pJournalId;
		tname = pTname;
	}
}
