/*
 * Exercises HumanTaskClient inside one embedded EJB container, started once for the whole class.
 * Each test that needs a task starts its own "ejemplo" process instance. Tests find their task by
 * id in group or user lists, since other tests leave tasks in the same database. Lifecycle checks
 * cover both the status jBPM keeps and the TBPMFLOWACTIVITY row the client writes, read back with
 * a native query.
 */
package com.fp.bpmlib.task.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fp.bpmlib.ejb.local.JbpmBeanLocal;
import com.fp.persistence.commondb.PersistenceHelper;
import com.fp.persistence.commondb.PersistenceManager;
import com.fp.simple.dto.TaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.InitialContext;

import org.jbpm.process.instance.event.listeners.TriggerRulesEventListener;
import org.jbpm.services.task.impl.model.PeopleAssignmentsImpl;
import org.jbpm.services.task.impl.model.TaskDataImpl;
import org.jbpm.services.task.impl.model.TaskImpl;
import org.jbpm.services.task.impl.model.UserImpl;
import org.jbpm.services.task.lifecycle.listeners.BAMTaskEventListener;
import org.junit.BeforeClass;
import org.junit.Test;
import org.kie.api.runtime.manager.RuntimeEngine;
import org.kie.api.task.model.Content;
import org.kie.api.task.model.OrganizationalEntity;
import org.kie.api.task.model.Status;
import org.kie.api.task.model.Task;
import org.kie.api.task.model.TaskSummary;
import org.kie.internal.task.api.EventService;
import org.kie.internal.task.api.InternalTaskService;

/**
 * Pruebas de HumanTaskClient sobre tareas del proceso de ejemplo, en el contenedor EJB embebido
 */
public class HumanTaskClientTest {

	/**
	 * Static because JUnit builds a new instance per test; both are set once in iniciarContenedor.
	 */
	private static HumanTaskClient cliente;

	private static RuntimeEngine motor;

	@BeforeClass
	public static void iniciarContenedor() throws Exception {
		System.getProperties().load(HumanTaskClientTest.class.getResourceAsStream("/ejemplo/contenedor.properties"));
		EJBContainer.createEJBContainer(System.getProperties());
		cliente = new HumanTaskClient();
		// The same singleton engine JbpmBean built, giving direct access to its KIE session and
		// task service.
		motor = ((JbpmBeanLocal) new InitialContext().lookup(JbpmBeanLocal.JNDI)).getRuntimeManager()
				.getRuntimeEngine(null);
	}

	/** Inicia el proceso de ejemplo y devuelve el id de su tarea */
	private static long iniciarTarea() {
		// Each call starts a fresh instance, so a test does not rely on tasks left by another;
		// get(0) takes its first task, named Revisar for group cajeros.
		final long proceso = motor.getKieSession().startProcess("ejemplo").getId();
		return motor.getTaskService().getTasksByProcessInstanceId(proceso).get(0);
	}

	/** Registro de seguimiento de la tarea, o null */
	private static String seguimiento(long pTask) {
		// A new EntityManager and a native query on each call, so the row read is what
		// FlowActivitySave committed in its own transaction.
		final List<?> filas = PersistenceManager.getInstance().getEntityManagerFactoryAuxiliar(PersistenceHelper.UNIDAD)
				.createEntityManager()
				.createNativeQuery("select estado, usercode, response, journalid, tname from TBPMFLOWACTIVITY where taskid = ?1")
				.setParameter(1, pTask).getResultList();
		// Columns come back as Object[], so a row prints like [STARTED, user, null, null, null];
		// no row gives null.
		return filas.isEmpty() ? null : Arrays.toString((Object[]) filas.get(0));
	}

	private static List<Long> ids(List<?> pTareas) {
		final List<Long> ids = new ArrayList<Long>();
		for (final Object t : pTareas) {
			// Group and assigned listings return Object[] rows with the Task first, while other
			// listings return TaskSummary; both are reduced to task ids.
			ids.add(t instanceof TaskSummary ? ((TaskSummary) t).getId() : ((Task) ((Object[]) t)[0]).getId());
		}
		return ids;
	}

	private Status estado(long pTask) throws Exception {
		return cliente.getTaskData(pTask).getStatus();
	}

	@Test
	public void unSegundoClienteNoRepiteOyentes() throws Exception {
		// With the client from iniciarContenedor, two clients now exist, yet each listener must
		// still be registered once.
		new HumanTaskClient();
		int bam = 0;
		for (final Object listener : ((EventService<?>) motor.getTaskService()).getTaskEventListeners()) {
			bam += (listener instanceof BAMTaskEventListener) ? 1 : 0;
		}
		assertEquals(1, bam);
		int reglas = 0;
		for (final Object listener : motor.getKieSession().getAgendaEventListeners()) {
			reglas += (listener instanceof TriggerRulesEventListener) ? 1 : 0;
		}
		assertEquals(1, reglas);
	}

	@Test
	public void tareaDelProcesoLlevaTaskInfo() throws Exception {
		final long id = iniciarTarea();
		// The TaskInfo put in by MaiaWorkItemHandler travels in the task input and keeps the
		// TaskName.
		assertEquals("Revisar", ((TaskInfo) cliente.getInputData(cliente.getTaskById(id)).get("taskMetaData")).getTname());
	}

	@Test
	public void tareasDelGrupoSinReclamar() throws Exception {
		final long id = iniciarTarea();
		final List<Object[]> cajeros = cliente.getTasksByGroup("cajeros", null);
		// Other tests leave tasks in the same group, so the row is found by id rather than by
		// position.
		final Object[] fila = cajeros.get(ids(cajeros).indexOf(id));
		assertEquals("Revisar", ((Task) fila[0]).getName());
		assertEquals(Status.Ready, ((Task) fila[0]).getTaskData().getStatus());
		assertEquals("cajeros", fila[1]);
		assertTrue(!ids(cliente.getTasksByGroup("revisores", null)).contains(id));
		cliente.claimTask(id, "mlopez");
		// Once claimed, the task is Reserved and no longer appears in the group's list.
		assertTrue(!ids(cliente.getTasksByGroup("cajeros", null)).contains(id));
	}

	@Test
	public void gruposDeUnUsuario() throws Exception {
		// Groups come back in this order; a user with no membership rows gives an empty list,
		// which JbpmBean turns into null for jBPM.
		assertEquals(Arrays.asList("cajeros", "revisores"), HumanTaskClient.groupsByUser("jperez"));
		assertTrue(HumanTaskClient.groupsByUser("nadie").isEmpty());
	}

	@Test
	public void cicloDeVidaDeLaTarea() throws Exception {
		final long id = iniciarTarea();
		try {
			// A user outside the task's groups is not a potential owner, so the claim throws and
			// no tracking row is written.
			cliente.claimTask(id, "intruso");
			fail();
		} catch (final RuntimeException e) {
			assertNull(seguimiento(id));
		}
		cliente.claimTask(id, "jperez");
		assertEquals("[CLAIMED, jperez, null, null, null]", seguimiento(id));
		cliente.startTask(id);
		assertEquals(Status.InProgress, estado(id));
		// Start passes no user, and marcar keeps the stored one, so the claiming user stays in the
		// row.
		assertEquals("[STARTED, jperez, null, null, null]", seguimiento(id));
		cliente.stopTask(id, "jperez");
		assertEquals(Status.Reserved, estado(id));
		// Suspend followed by resume returns the task to the status it had before, here Reserved.
		cliente.suspendTask(id, "jperez");
		assertEquals(Status.Suspended, estado(id));
		cliente.resumeTask(id, "jperez");
		assertEquals(Status.Reserved, estado(id));
		cliente.delegateTask(id, "jperez", "mlopez");
		assertEquals("mlopez", cliente.getTaskData(id).getActualOwner().getId());
		// Delegation changes both the actual owner and the user kept in the tracking row.
		assertEquals("[DELEGATED, mlopez, null, null, null]", seguimiento(id));
		cliente.releaseTask(id, "mlopez");
		assertEquals(Status.Ready, estado(id));

		// una tarea sin dueños potenciales queda creada hasta que su administrador la activa
		final TaskImpl tarea = new TaskImpl();
		final PeopleAssignmentsImpl personas = new PeopleAssignmentsImpl();
		personas.setBusinessAdministrators(Arrays.<OrganizationalEntity> asList(new UserImpl("Administrator")));
		tarea.setPeopleAssignments(personas);
		tarea.setTaskData(new TaskDataImpl());
		// Added straight to the task service with an empty parameter map, outside any process.
		final long creada = ((InternalTaskService) motor.getTaskService()).addTask(tarea, new HashMap<String, Object>());
		assertEquals(Status.Created, estado(creada));
		cliente.activateTask(creada, "Administrator");
		assertEquals(Status.Ready, estado(creada));
	}

	@Test
	public void completarTareaTerminaElProceso() throws Exception {
		final long id = iniciarTarea();
		final long proceso = cliente.getTaskById(id).getTaskData().getProcessInstanceId();
		cliente.claimTask(id, "jperez");
		cliente.startTask(id);
		final Map<String, Object> datos = new HashMap<String, Object>();
		datos.put("monto", 10);
		// completeTask returns the task name; the sample process has a single task, so completing
		// it ends the instance.
		assertEquals("Revisar", cliente.completeTask(id, "J-7", datos, "APROBADO", "Conforme"));
		assertNull(motor.getKieSession().getProcessInstance(proceso));
		final TaskInfo ti = (TaskInfo) cliente.getOutputData(cliente.getTaskById(id)).get("taskMetaData");
		// The output TaskInfo carries the response, the task id, the journal id, the completing
		// user and the extra data map.
		assertEquals(Arrays.asList("APROBADO", id, "J-7", "jperez", 10),
				Arrays.asList(ti.getResponse(), ti.getTaskId(), ti.getJournalId(), ti.getUserId(), ti.getAditionalData().get("monto")));
		assertEquals("[COMPLETED, jperez, APROBADO, J-7, Revisar]", seguimiento(id));
		// The last argument of completeTask is stored as the task's first comment.
		assertEquals("Conforme", cliente.getTaskById(id).getTaskData().getComments().get(0).getText());
	}

	@Test
	public void comentarTarea() throws Exception {
		final long id = iniciarTarea();
		cliente.addComment(id, "jperez", "Falta un documento");
		assertEquals("Falta un documento", cliente.getTaskById(id).getTaskData().getComments().get(0).getText());
		assertEquals("jperez", cliente.getTaskById(id).getTaskData().getComments().get(0).getAddedBy().getId());
	}

	@Test
	public void consultasYContenidoDeLaTarea() throws Exception {
		final long id = iniciarTarea();
		final Task tarea = cliente.getTaskById(id);
		assertEquals(id, (long) cliente.getTaskByWorkItemId(tarea.getTaskData().getWorkItemId()).getId());
		final Content contenido = cliente.getContentById(tarea.getTaskData().getDocumentContentId());
		final Map<String, Object> entrada = HumanTaskClient.getContenido(contenido);
		assertEquals("cajeros", entrada.get("GroupId"));
		final Map<String, Object> copia = cliente.getDatos(contenido);
		assertEquals("Revisar", ((TaskInfo) copia.get("taskMetaData")).getTname());
		// getDatos yields separate objects, so its TaskInfo is not the same instance as the one in
		// getContenido's map.
		assertNotSame(entrada.get("taskMetaData"), copia.get("taskMetaData"));
		final List<TaskSummary> resumenes = motor.getTaskService().getTasksAssignedAsPotentialOwner("jperez", "en-UK");
		// The summary's input content comes back as a map keyed by work item parameter, such as
		// TaskName.
		final Map<?, ?> objeto = (Map<?, ?>) cliente.getTaskContentInput(resumenes.get(ids(resumenes).indexOf(id)));
		assertEquals("Revisar", objeto.get("TaskName"));
	}

	@Test
	public void listasDeTareasDelUsuario() throws Exception {
		final long id = iniciarTarea();
		assertTrue(ids(cliente.getAssignedTasks()).isEmpty());
		cliente.claimTask(id, "mlopez");
		assertTrue(ids(cliente.getAssignedTasks("mlopez")).contains(id));
		final List<Object[]> reservadas = cliente.getAsignedTasks("mlopez");
		assertEquals(id, (long) ((Task) reservadas.get(0)[0]).getId());
		// Each reserved row pairs the Task with its document Content, matched by the content id.
		assertEquals(((Task) reservadas.get(0)[0]).getTaskData().getDocumentContentId(), ((Content) reservadas.get(0)[1]).getId());
		// For this user, the unfinished list must hold the same task ids, in the same order, as
		// the reserved list.
		assertEquals(ids(reservadas), ids(cliente.getUnfinishedTasksByUser("mlopez")));
	}
}
