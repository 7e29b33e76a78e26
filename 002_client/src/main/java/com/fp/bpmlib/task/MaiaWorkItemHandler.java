/*
 * Human Task work item handler that puts a new TaskInfo, holding the work item's TaskName, into
 * the "taskMetaData" parameter. It then lets the inherited jBPM handler create the task, so that
 * object reaches the task's input content.
 */
package com.fp.bpmlib.task;

import com.fp.bpmlib.ejb.local.JbpmBeanLocal;
import com.fp.simple.dto.TaskInfo;

import javax.naming.InitialContext;

import org.drools.core.process.instance.impl.WorkItemImpl;
import org.jbpm.services.task.wih.LocalHTWorkItemHandler;
import org.kie.api.runtime.process.WorkItem;
import org.kie.api.runtime.process.WorkItemManager;

/**
 * Manejador "Human Task": crea la tarea humana con sus metadatos (TaskInfo) en "taskMetaData"
 *
 */
public class MaiaWorkItemHandler extends LocalHTWorkItemHandler {

	public MaiaWorkItemHandler() throws Exception {
		// Needs the JbpmBean singleton to be deployed already.
		setRuntimeManager(((JbpmBeanLocal) new InitialContext().lookup(JbpmBeanLocal.JNDI)).getRuntimeManager());
	}

	@Override
	public void executeWorkItem(WorkItem pWorkItem, WorkItemManager pManager) {
		final TaskInfo ti = new TaskInfo();
		ti.setTname((String) pWorkItem.getParameter("TaskName"));
		((WorkItemImpl) pWorkItem).setParameter("taskMetaData", ti);
		super.executeWorkItem(pWorkItem, pManager);
	}
}
