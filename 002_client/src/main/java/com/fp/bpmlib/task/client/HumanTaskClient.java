package com.fp.bpmlib.task.client;

import com.fp.bpmlib.Common;
import com.fp.bpmlib.ejb.local.JbpmBeanLocal;
import com.fp.bpmlib.query.monitor.FlowActivitySave;
import com.fp.bpmlib.task.MaiaWorkItemHandler;
import com.fp.common.logger.APPLogger;
import com.fp.persistence.commondb.PersistenceHelper;
import com.fp.persistence.commondb.PersistenceManager;
import com.fp.persistence.pbpm.gene.TbpmGroupsUsers;
import com.fp.simple.dto.TaskInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jbpm.process.instance.event.listeners.TriggerRulesEventListener;
import org.jbpm.services.task.impl.model.CommentImpl;
import org.jbpm.services.task.impl.model.DeadlinesImpl;
import org.jbpm.services.task.impl.model.DelegationImpl;
import org.jbpm.services.task.impl.model.PeopleAssignmentsImpl;
import org.jbpm.services.task.impl.model.TaskDataImpl;
import org.jbpm.services.task.impl.model.TaskImpl;
import org.jbpm.services.task.impl.model.UserImpl;
import org.jbpm.services.task.lifecycle.listeners.BAMTaskEventListener;
import org.jbpm.services.task.lifecycle.listeners.TaskLifeCycleEventListener;
import org.jbpm.services.task.utils.ContentMarshallerHelper;
import org.kie.api.event.rule.AgendaEventListener;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.manager.RuntimeEngine;
import org.kie.api.runtime.manager.RuntimeManager;
import org.kie.api.task.TaskService;
import org.kie.api.task.model.Content;
import org.kie.api.task.model.Status;
import org.kie.api.task.model.Task;
import org.kie.api.task.model.TaskData;
import org.kie.api.task.model.TaskSummary;
import org.kie.internal.task.api.EventService;
import org.kie.internal.task.api.InternalTaskService;
import org.kie.internal.task.api.model.AccessType;
import org.kie.internal.task.api.model.AllowedToDelegate;
import org.kie.internal.task.api.model.SubTasksStrategy;

/**
 * Cliente para el manejo de tareas humanas
 *
 */
public class HumanTaskClient {

	/**
	 * Lenguaje por defecto del sistema
	 */
	private String language = "en-UK";

	/**
	 * Servicio local de tareas
	 */
	private final TaskService taskService;

	/**
	 * Sesion actual
	 */
	private final KieSession kiesession;

	/**
	 * Tareas por grupo
	 */
	private static final String TAREAS_GRUPO = "SELECT t.id as taskId, t.archived , t.allowedtodelegate , t.description , t.formname , t.NAME , t.taskinitiator_id "
			+ ", t.priority , t.subtaskstrategy , t.subject , t.activationtime , t.actualowner_id , t.createdby_id , t.createdon , t.deploymentid , t.documentaccesstype , t.documentcontentid , t.documenttype ,"
			+ " t.expirationtime , t.faultaccesstype , t.faultcontentid , t.faultname , t.faulttype , t.outputaccesstype , t.outputcontentid , t.outputtype , t.parentid , t.previousstatus , t.processid "
			+ ", t.processinstanceid , t.processsessionid , t.skipable , t.status , t.workitemid , t.tasktype , t.optlock , o.id as orgId FROM jbpm6.task t CROSS JOIN jbpm6.organizationalentity o "
			+ "INNER JOIN jbpm6.peopleassignments_potowners po ON po.task_id = t.id AND po.entity_id = o.id WHERE(o.id IN (:groupIds)) AND "
			+ "t.archived = 0 AND (t.actualowner_id IS NULL) AND (t.status IN ( 'Created', 'Ready', 'Reserved', 'InProgress','Suspended')) order by t.id";

	/**
	 * Constructor del cliente
	 *
	 *
	 * @throws Exception
	 */
	public HumanTaskClient() throws Exception {

		// obtenemos el manager para obtener las sesiones a usar
		final JbpmBeanLocal local = (JbpmBeanLocal) new InitialContext().lookup(JbpmBeanLocal.JNDI);

		final RuntimeManager manager = local.getRuntimeManager();
		// A null context asks the manager for its default engine. The session and task service
		// below both come from this one engine, so tasks and work items stay in step.
		RuntimeEngine runtime = manager.getRuntimeEngine(null);

		// obtenemos la session y el servicio
		kiesession = runtime.getKieSession();
		taskService = runtime.getTaskService();

		// The session is shared by every client: as with the BAM listener, the rules listener is
		// added only if it is not present. The "Human Task" handler is re-registered, replacing the last.
		boolean hasRulesListener = false;
		for (AgendaEventListener listener : kiesession.getAgendaEventListeners()) {
			hasRulesListener |= listener instanceof TriggerRulesEventListener;
		}
		if (!hasRulesListener) {
			kiesession.addEventListener(new TriggerRulesEventListener(kiesession));
		}
		kiesession.getWorkItemManager().registerWorkItemHandler("Human Task", new MaiaWorkItemHandler());

		addListeners(runtime);
	}

	/**
	 * Agregamos los eventListener solo si no estan presentes
	 *
	 * @param engine
	 */
	private void addListeners(RuntimeEngine engine) {

		// The task service is cast to EventService so its registered listeners can be listed. The
		// check keeps a second BAMTaskEventListener off the shared service when more clients are
		// created against the same runtime.
		EventService<TaskLifeCycleEventListener> eventService = (EventService<TaskLifeCycleEventListener>) engine
				.getTaskService();
		boolean hasBamEventListener = false;
		for (TaskLifeCycleEventListener listener : eventService.getTaskEventListeners()) {
			if (listener instanceof BAMTaskEventListener) {
				hasBamEventListener = true;
				break;
			}
		}
		if (!hasBamEventListener) {
			BAMTaskEventListener bamTaskEventListener = new BAMTaskEventListener();
			eventService.registerTaskEventListener(bamTaskEventListener);
		}
	}

	/**
	 * Metodo para activar una tarea
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error al activar la tarea
	 */
	public void activateTask(long pTask, String pUserId) throws Exception {

		taskService.activate(pTask, pUserId);

	}

	/**
	 * Metodo para reclamar una tarea. En este caso la tarea queda disponible solo
	 * para el que la reclama
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante el claim porque
	 *             el que reclama la tarea debe estar como potential owner
	 */
	public void claimTask(long pTask, String pUserId) throws Exception {

		taskService.claim(pTask, pUserId);

		// The tracking record is updated only after the engine accepts the claim, so a claim that
		// is refused leaves the tracking data unchanged.
		FlowActivitySave.actualizarActividadClaim(pTask, pUserId);
	}

	/**
	 * Metodo para hallar los grupos de un usuario
	 *
	 * @param pUser
	 *            identificador del usuario
	 * @return Lista con la informacion de un grupo al que pertenece un usuario
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante la consulta a
	 *             base de datos
	 */
	public static List<String> groupsByUser(String pUser) throws Exception {

		final List<TbpmGroupsUsers> groups = TbpmGroupsUsers
				.findGroupsByUser(PersistenceHelper.getEntityManager(), pUser);

		final List<String> data = new ArrayList<String>();

		for (final TbpmGroupsUsers tbpmGroupsUsers : groups) {

			data.add(tbpmGroupsUsers.getPk().getGroupcode());
		}
		return data;
	}

	/**
	 * Cierre del servicio. No realiza ninguna accion
	 */
	public void close() throws Exception {

	}

	/**
	 * Completamos una tarea
	 *
	 * @param pTask
	 *            identificador de la tarea
	 * @param pJournalId
	 *            identificador de negocio de la actividad
	 * @param data
	 *            datos adicionales de la tarea
	 * @param pResultado
	 *            resultado de la tarea
	 * @param pObs
	 *            comentario de la tarea
	 * @return nombre de la tarea para la creacionn efectiva del registro en la
	 *         bitacora
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error al completar una tarea
	 */
	public String completeTask(long pTask, String pJournalId, Map<String, Object> data, String pResultado, String pObs)
			throws Exception {

		final Task t = getTaskById(pTask);

		final TaskData td = t.getTaskData();
		// The actual owner must be set, or this throws NullPointerException. The owner check
		// further down comes too late to prevent it.
		this.addComment(pTask, td.getActualOwner().getId(), pObs);

		final Map<String, Object> input = getInputData(t);

		// The task input must carry a TaskInfo under "taskMetaData". If that key is missing, the
		// setters below throw NullPointerException.
		final TaskInfo ti = (TaskInfo) input.get("taskMetaData");

		ti.setResponse(pResultado);

		ti.setTaskId(pTask);

		ti.setJournalId(pJournalId);

		if ((ti.getUserId() == null) && (t.getTaskData().getActualOwner() != null)) {
			ti.setUserId(t.getTaskData().getActualOwner().getId());
		}

		// The caller's data is merged over the extra data, so equal keys from the caller replace
		// the existing values. A null map throws NullPointerException.
		ti.getAditionalData().putAll(data);

		// completamos la tarea
		taskService.complete(pTask, td.getActualOwner().getId(), input);

		// Activity tracking is updated only after the engine completes the task. If complete
		// throws, no tracking record is written.
		FlowActivitySave.actualizarActividadComplete(pTask, ti);

		return ti.getTname();
	}

	/**
	 * Agregamos un comentario a una tarea determinada
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @param pComment
	 *            comentario a agregar
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error al agregar un comentario
	 */
	public void addComment(long pTask, String pUserId, String pComment) throws Exception {

		final InternalTaskService its = (InternalTaskService) taskService;

		final CommentImpl comentario = new CommentImpl();

		comentario.setText(pComment);
		comentario.setAddedAt(Common.getInstance().getCurrentDate());
		comentario.setAddedBy(new UserImpl(pUserId));

		its.addComment(pTask, comentario);
	}

	/**
	 * Delegamos una tarea determinada
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @param pTargetUserId
	 *            usuario destino
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error al delegar una tarea
	 */
	public void delegateTask(long pTask, String pUserId, String pTargetUserId) throws Exception {

		taskService.delegate(pTask, pUserId, pTargetUserId);

		FlowActivitySave.actualizarActividadDelegate(pTask, pTargetUserId);

	}

	/**
	 * Metodo para hallar las tareas asignadas como potential owner
	 *
	 * @return List con los resumenes de tarea (TaskSummary)
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en las consultas a BD
	 *             por tareas asignadas
	 */
	public List<TaskSummary> getAssignedTasks() throws Exception {

		// A null user id is passed, so the result depends on how the task service treats a missing
		// user.
		return taskService.getTasksAssignedAsPotentialOwner(null, language);
	}

	/**
	 * Metodo para hallar las tareas de las que es propietario un usuario
	 *
	 * @param pUserId
	 *            usuario del cual se obtendran las tareas que le fueron asignadas
	 * @return List con los resumenes de tarea (TaskSummary)
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en las consultas a BD
	 *             por tareas asignadas a un usuario
	 */
	public List<TaskSummary> getAssignedTasks(String pUserId) throws Exception {

		return taskService.getTasksOwned(pUserId, language);
	}

	/**
	 * Obtiene un objeto de tipo contenido por su identificador
	 *
	 * @param pId
	 *            identificador del contenido
	 * @return contenido especificado
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en la consulta a base de
	 *             datos
	 */
	public Content getContentById(long pId) throws Exception {

		return taskService.getContentById(pId);
	}

	/**
	 * Obtiene la informacion de entrada de una tarea
	 *
	 * @param pTask
	 *            tarea de la cual se obtendra el content
	 * @return Informacion de entrada (Inputdata)
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en la consulta a base de
	 *             datos
	 */
	public Map<String, Object> getInputData(Task pTask) throws Exception {
		final Content c = getContentById(pTask.getTaskData().getDocumentContentId());
		return getContenido(c);
	}

	/**
	 * Obtiene la informacion de salida de una tarea
	 *
	 * @param pTask
	 *            tarea de la cual se obtendra el content
	 * @return Informacion de salida (Outputdata)
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en la consulta a base de
	 *             datos
	 */
	public Map<String, Object> getOutputData(Task pTask) throws Exception {
		final Content c = getContentById(pTask.getTaskData().getOutputContentId());
		return getContenido(c);
	}

	/**
	 * Obtenemos el mapa contenido en un objeto Content
	 *
	 * @return Mapa con informacion
	 * @throws Exception
	 */
	public static Map<String, Object> getContenido(Content content) throws Exception {
		Map<String, Object> maia = new HashMap<String, Object>();
		// Content that does not unmarshal to a Map yields an empty mutable map instead of null. A
		// null content throws.
		final Object obj = ContentMarshallerHelper.unmarshall(content.getContent(), null);
		if (obj instanceof Map) {
			maia = (Map<String, Object>) obj;
		}
		return maia;
	}

	/**
	 * Obtenemos el mapa contenido en un objeto Content
	 *
	 * @return datos de contenido
	 * @throws Exception
	 */
	@Deprecated
	public Map<String, Object> getDatos(Content c) throws Exception {

		if (c != null) {
			final Object obj = ContentMarshallerHelper.unmarshall(c.getContent(), null);

			if (obj != null) {

				ByteArrayOutputStream bos = null;
				ObjectOutputStream out = null;

				try {

					// The object is written out and read back to give a deep copy detached from
					// the marshalled instance. Every nested value must be Serializable.
					bos = new ByteArrayOutputStream();
					out = new ObjectOutputStream(bos);
					out.writeObject(obj);

					final ObjectInputStream bin = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));

					return (Map<String, Object>) bin.readObject();
				} finally {
					bos.close();
					out.close();
				}

			}
		}

		// This raw-deserialization path is reached when the content unmarshals to null. Null content
		// has no data.
		if (c == null) {
			return null;
		}
		final ObjectInputStream bin = new ObjectInputStream(new ByteArrayInputStream(c.getContent()));

		try {
			return (Map<String, Object>) bin.readObject();
		} finally {
			bin.close();
		}
	}

	/**
	 * Obtiene una tarea por identificador
	 *
	 * @param pId
	 *            identificador de la tara a obtener
	 * @return tarea encontrada
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en la consulta a BD por
	 *             la tarea
	 */
	public Task getTaskById(long pId) throws Exception {

		return taskService.getTaskById(pId);

	}

	/**
	 * Obtenemos una tarea por WorkItemId
	 *
	 * @param pWorkId
	 *            identificador de la actividad a la que pertenece el workItem
	 * @return Actividad a la que pertenece el WorkItemId
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en la consulta a BD por
	 *             la actividad a la que pertenece el workId
	 */

	public Task getTaskByWorkItemId(long pWorkId) throws Exception {

		return taskService.getTaskByWorkItemId(pWorkId);

	}

	/**
	 * Dado un resumen de tarea obtenemos el objeto de entrada deserializado de su
	 * contenido
	 *
	 * @param taskSum
	 *            resumen de la tarea de la cual se obtendra la info.
	 * @return Objeto de entrada de la tarea, o null si no se pudo leer
	 */
	public Object getTaskContentInput(TaskSummary taskSum) {

		final Task task = taskService.getTaskById(taskSum.getId());
		final TaskData taskData = task.getTaskData();
		final Content content = taskService.getContentById(taskData.getDocumentContentId());
		try {

			// Any read failure is logged and returns null instead of throwing.
			Object obj = ContentMarshallerHelper.unmarshall(content.getContent(), null);

			if (obj == null) {
				return null;
			}

			APPLogger.getLogger().debug("OBJECT: " + obj);
			return obj;

		} catch (final Exception e) {
			APPLogger.getLogger().warn(e, e);
			return null;
		}
	}

	/**
	 * Obtenemos la TaskData de una tarea
	 *
	 * @param pTask
	 *            identificador de la tarea
	 * @return TaskData asociada a la tarea
	 * @throws Exception
	 */
	public TaskData getTaskData(long pTask) throws Exception {

		final Task task = getTaskById(pTask);

		return task.getTaskData();
	}

	/**
	 * Obtiene las actividades asignadas para lo que puede realizar el usuario sobre
	 * una tarea
	 *
	 * @param pUserCri
	 *            identificador dl usuario actual
	 * @return Lista con las tarea asignadas al usuario a ser procesadas qu no hayan
	 *         sido asignadas a grupo
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error en la consulta a BD por
	 *             tareas asignadas a un usuario
	 */
	public List<Object[]> getAsignedTasks(String pUserCri) throws Exception {
		final List<Status> lestatus = new ArrayList<Status>();
		final List<Object[]> lresp = new ArrayList<Object[]>();
		lestatus.add(Status.Reserved);
		lestatus.add(Status.InProgress);
		try {
			final List<TaskSummary> list = taskService.getTasksOwnedByStatus(pUserCri, lestatus, language);

			for (final TaskSummary obj : list) {
				// Each entry holds the Task at index 0 and its input Content at index 1. Each
				// listed task costs two extra lookups.
				final Object[] o = new Object[2];
				final Task task = getTaskById(obj.getId());
				final Content c = getContentById(task.getTaskData().getDocumentContentId());
				o[0] = task;
				o[1] = c;
				lresp.add(o);
			}
			return lresp;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Obtenemos las actividades no finalizadas del usuario
	 *
	 *
	 * @return Lista de actividades reservadas o en progreso con su contenido
	 * @throws Exception
	 */
	public List<Object[]> getUnfinishedTasksByUser(String pUserId) throws Exception {
		final List<Status> lestatus = new ArrayList<Status>();
		final List<Object[]> lresp = new ArrayList<Object[]>();

		lestatus.add(Status.Reserved);
		lestatus.add(Status.InProgress);

		// The tasks are queried once here and then again inside the try. Only the second result is
		// used, and it is the only call whose failure is wrapped in a RuntimeException.
		List<TaskSummary> list = taskService.getTasksOwnedByStatus(pUserId, lestatus, language);

		try {

			list = taskService.getTasksOwnedByStatus(pUserId, lestatus, language);

			for (final TaskSummary obj : list) {
				final Object[] o = new Object[2];
				final Task task = getTaskById(obj.getId());
				final Content c = getContentById(task.getTaskData().getDocumentContentId());
				o[0] = task;
				o[1] = c;
				lresp.add(o);

			}
			return lresp;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Tareas segun el id del grupo
	 *
	 * @throws Exception
	 */
	public List<Object[]> getTasksByGroup(String pGroupId, String pCri) throws Exception {

		final List<Object[]> ldatos = new ArrayList<Object[]>();
		EntityManager em = null;
		try {

			em = PersistenceManager.getInstance().getEntityManagerFactoryAuxiliar("org.jbpm.domain")
					.createEntityManager();

			final Query qry = em.createNativeQuery(TAREAS_GRUPO);

			// A single group id is bound to the IN list, so the query matches only that one group.
			// The pCri argument is never used.
			qry.setParameter("groupIds", pGroupId);

			final List<Fila> data = ejecutarConsultaNativaList(qry);

			for (final Fila row : data) {
				// Index 36 is the trailing "o.id as orgId" column of TAREAS_GRUPO, placed after
				// the 36 task columns read by mapTask. Adding or reordering columns in the query
				// shifts this index and every index in mapTask.
				ldatos.add(new Object[] { mapTask(row), row.get(36) });
			}

		} catch (final Exception e) {
			throw new RuntimeException(e);
		} finally {
			if ((em != null) && em.isOpen()) {
				em.close();
			}
		}
		return ldatos;

	}

	/**
	 * Ejecutamos la consulta nativa y devolvemos el resultado
	 *
	 * @param query
	 * @return
	 */
	public List<Fila> ejecutarConsultaNativaList(Query query) {

		final List<Fila> resultado = new ArrayList<Fila>();

		final List datos = query.getResultList();
		Fila fila;
		if ((datos != null) && !datos.isEmpty()) {

			for (final Object row : datos) {
				fila = new Fila();

				// Native queries with several columns return Object[] rows, which are flattened
				// into the Fila. A single-column query returns bare values, which become a
				// one-element Fila.
				if (row.getClass().isArray()) {

					final Object[] orow = (Object[]) row;

					for (final Object val : orow) {
						fila.add(val);
					}
				} else {

					fila.add(row);
				}

				resultado.add(fila);
			}

			return resultado;

		}

		return resultado;

	}

	class Fila extends ArrayList<Object> {

	}

	/**
	 * Mapeamos una Fila a una tarea
	 *
	 * @return
	 */
	public TaskImpl mapTask(Fila row) {
		final TaskImpl ti = new TaskImpl();
		final PeopleAssignmentsImpl pa = new PeopleAssignmentsImpl();
		final DelegationImpl di = new DelegationImpl();
		final TaskDataImpl tdi = new TaskDataImpl();
		final DeadlinesImpl dli = new DeadlinesImpl();

		/*
		 * , t.allowedtodelegate, t.description , t.formname , t.NAME ,
		 * t.taskinitiator_id , t.priority , t.subtaskstrategy , t.subject
		 */

		ti.setId(evalLong(row.get(0)));
		// A task counts as archived only when the column value is exactly 1. A null value throws
		// here, because the Integer is unboxed for the comparison.
		ti.setArchived(evalInt(row.get(1)) == 1);
		di.setAllowed(evaluateATD(row.get(2)));
		ti.setDescription((String) row.get(3));
		ti.setFormName((String) row.get(4));
		ti.setName((String) row.get(5));
		pa.setTaskInitiator(new UserImpl((String) row.get(6)));
		ti.setPriority(evalInt(row.get(7)));
		ti.setSubTaskStrategy(evaluateSub(row.get(8)));
		ti.setSubject((String) row.get(9));

		/*
		 * t.activationtime , t.actualowner_id , t.createdby_id , t.createdon ,
		 * t.deploymentid , t.documentaccesstype , t.documentcontentid
		 */

		tdi.setActivationTime(evaluateDate(row.get(10)));
		// The group query keeps only rows whose actualowner_id is null, so this UserImpl is always
		// built with a null id.
		tdi.setActualOwner(new UserImpl((String) row.get(11)));
		tdi.setCreatedBy(new UserImpl((String) row.get(12)));
		tdi.setCreatedOn(evaluateDate(row.get(13)));
		tdi.setDeploymentId((String) row.get(14));
		tdi.setDocumentAccessType(evaluateAT(row.get(15)));
		tdi.setDocumentContentId(evalLong(row.get(16)));
		tdi.setDocumentType((String) row.get(17));
		/*
		 * , t.expirationtime , t.faultaccesstype , t.faultcontentid , t.faultname ,
		 * t.faulttype , t.outputaccesstype
		 */

		tdi.setExpirationTime(evaluateDate(row.get(18)));
		tdi.setFaultAccessType(evaluateAT(row.get(19)));
		tdi.setFaultContentId(evalLong(row.get(20)));
		tdi.setFaultName((String) row.get(21));
		tdi.setFaultType((String) row.get(22));
		tdi.setOutputAccessType(evaluateAT(row.get(23)));

		/*
		 * , t.outputcontentid , t.outputtype , t.parentid , t.previousstatus ,
		 * t.processid , t.processinstanceid
		 */

		tdi.setOutputContentId(evalLong(row.get(24)));
		tdi.setOutputType((String) row.get(25));
		tdi.setParentId(evalLong(row.get(26)));
		tdi.setPreviousStatus(evaluateStatus(row.get(27)));
		tdi.setProcessId((String) row.get(28));
		tdi.setProcessInstanceId(evalLong(row.get(29)));

		/*
		 * t.processsessionid , t.skipable , t.status , t.workitemid , t.tasktype ,
		 * t.optlock
		 */

		tdi.setProcessSessionId(evalInt(row.get(30)));
		tdi.setSkipable(evalInt(row.get(31)) == 1);
		tdi.setStatus(evaluateStatus(row.get(32)));
		tdi.setWorkItemId(evalLong(row.get(33)));
		// Column 35 (optlock) is read by the query but never mapped.
		ti.setTaskType((String) row.get(34));

		ti.setPeopleAssignments(pa);
		ti.setDelegation(di);
		ti.setTaskData(tdi);
		ti.setDeadlines(dli);
		return ti;
	}

	/**
	 * Convertimos un BigDecimal a entero
	 *
	 * @param data
	 * @return
	 */
	public Integer evalInt(Object data) {

		Integer result = null;

		if (data != null) {

			// Numeric columns are assumed to come back from the native query as BigDecimal. Other
			// Number types throw ClassCastException. Values beyond the int range are truncated, as
			// intValue always does.
			result = ((BigDecimal) data).intValue();
		}

		return result;
	}

	/**
	 * Convertimos un BigDecimal a long
	 *
	 * @param data
	 * @return
	 */
	public Long evalLong(Object data) {

		Long result = null;

		if (data != null) {

			result = ((BigDecimal) data).longValue();
		}

		return result;

	}

	/**
	 * Evaluamos estado
	 *
	 * @param data
	 * @return
	 */
	public static Status evaluateStatus(Object data) {

		Status at = null;

		if (data != null) {

			if (data instanceof Status) {
				at = (Status) data;
			} else {
				try {
					// Text must match an enum constant name exactly, for example "Ready". Any
					// other value becomes null instead of failing the whole row.
					at = Status.valueOf(data.toString());
				} catch (final RuntimeException ex) {
					at = null;
				}
			}
		}

		return at;
	}

	/**
	 * Evaluamos el tipo de acceso
	 *
	 * @param data
	 * @return
	 */
	public static AccessType evaluateAT(Object data) {

		AccessType at = null;

		if (data != null) {

			if (data instanceof AccessType) {
				at = (AccessType) data;
			} else {
				try {
					at = AccessType.valueOf(data.toString());
				} catch (final RuntimeException ex) {
					at = null;
				}
			}
		}

		return at;
	}

	/**
	 * tipo de estrategia
	 *
	 * @param data
	 * @return
	 */
	public static SubTasksStrategy evaluateSub(Object data) {

		SubTasksStrategy st = null;

		if (data != null) {

			if (data instanceof SubTasksStrategy) {
				st = (SubTasksStrategy) data;
			} else {
				try {
					st = SubTasksStrategy.valueOf(data.toString());
				} catch (final RuntimeException ex) {
					st = null;
				}
			}
		}

		return st;
	}

	/**
	 * Esta tarea puede ser delegada o no
	 *
	 * @param data
	 * @return
	 */
	public static AllowedToDelegate evaluateATD(Object data) {

		AllowedToDelegate del = null;

		if (data != null) {

			if (data instanceof AllowedToDelegate) {
				del = (AllowedToDelegate) data;
			} else {
				try {
					del = AllowedToDelegate.valueOf(data.toString());
				} catch (final RuntimeException ex) {
					del = null;
				}
			}
		}

		return del;

	}

	/**
	 * Convertimos la fecha de acuerdo al formato dado
	 *
	 * @param date
	 * @return
	 */
	public static Date evaluateDate(Object date) {

		// Text dates must look like "2020-01-31 13:45:00.123". A parse failure yields null, and a
		// new format object is made per call because SimpleDateFormat is not thread-safe.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date fecha = null;

		if (date != null) {

			if (date instanceof Date) {
				fecha = (Date) date;

			} else {
				try {
					fecha = df.parse(date.toString());
				} catch (final ParseException ex) {
					fecha = null;
				}
			}
		}

		return fecha;
	}

	/**
	 * Metodo para liberar una tarea. Procedimiento para dejar la tarea disponible a
	 * otros usuarios
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante la liberacion de
	 *             una tarea
	 */
	public void releaseTask(long pTask, String pUserId) throws Exception {

		taskService.release(pTask, pUserId);

	}

	/**
	 * Metodo para resumir una tarea. Reanuda una tarea previamente suspendida
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante la reanudacion
	 *             de la tarea
	 */
	public void resumeTask(long pTask, String pUserId) throws Exception {

		taskService.resume(pTask, pUserId);

	}

	/**
	 * Metodo para iniciar una tarea. Se marca el inicio de ejecucion de la tarea
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante el inicio de la
	 *             tarea
	 */
	public void startTask(long pTask) throws Exception {

		final Task task = getTaskById(pTask);

		APPLogger.getLogger().debug("Starting task " + pTask);

		// The input content is loaded and discarded, so a task with unreadable or missing input
		// fails here before it is started.
		getInputData(task);

		// The task is started on behalf of its current actual owner, not the caller. An unowned
		// task throws NullPointerException.
		taskService.start(pTask, task.getTaskData().getActualOwner().getId());

		FlowActivitySave.actualizarActividadStart(pTask);

		APPLogger.getLogger().debug("Started task " + pTask);

	}

	/**
	 * Metodo para detener una tarea. Detiene una tarea previamente iniciada
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante la detencion de
	 *             la tarea
	 */
	public void stopTask(long pTask, String pUserId) throws Exception {

		taskService.stop(pTask, pUserId);
	}

	/**
	 * Metodo para suspender una tarea. Suspende temporalmente la tarea. Puede ser
	 * resumida posteriormente
	 *
	 * @param pTask
	 *            identificador local de la tarea
	 * @param pUserId
	 *            usuario que ejecuta la operacion
	 * @throws Exception
	 *             Se lanza en caso de presentarse un error durante la suspension
	 *             de la tarea
	 */
	public void suspendTask(long pTask, String pUserId) throws Exception {

		taskService.suspend(pTask, pUserId);
	}

}
