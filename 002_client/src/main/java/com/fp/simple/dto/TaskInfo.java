/*
 * Serializable metadata of one human task. The work item handler sets only tname before the task
 * is created. The client test reads response, task id, journal id, user id and extra data back
 * from the completed task's output.
 */
package com.fp.simple.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Metadatos de una tarea humana, viajan en el contenido de la tarea
 *
 */
public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String response;

	private Long taskId;

	private String journalId;

	private String userId;

	/**
	 * Starts empty and has no setter, so callers add entries through the returned map.
	 */
	private Map<String, Object> aditionalData = new HashMap<String, Object>();

	private String tname;

	public String getResponse() {
		return response;
	}

	public void setResponse(String pResponse) {
		response = pResponse;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long pTaskId) {
		taskId = pTaskId;
	}

	public String getJournalId() {
		return journalId;
	}

	public void setJournalId(String pJournalId) {
		journalId = pJournalId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String pUserId) {
		userId = pUserId;
	}

	public Map<String, Object> getAditionalData() {
		return aditionalData;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String pTname) {
		tname = pTname;
	}
}
