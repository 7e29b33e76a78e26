/*
 * Boots an embedded EJB container from properties on the classpath, then runs the sample flow and
 * the report against it. It starts the "ejemplo" process on the KIE session of the jBPM runtime
 * manager found through JNDI. It then takes every task listed for group "cajeros" through claim,
 * start and complete with HumanTaskClient, printing the status after each call. Last, it runs
 * CashManagementQuery over a day/month/year date range put in the request map and prints each row
 * of CASHMANAGEMENTLIST. The container is closed in the finally block whether or not a step fails.
 */
package com.fp.armas.rules.query.solicitud;

import com.fp.bpmlib.ejb.local.JbpmBeanLocal;
import com.fp.bpmlib.task.client.HumanTaskClient;
import com.fp.dto.query.QueryRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.InitialContext;

import org.kie.api.runtime.KieSession;
import org.kie.api.task.model.Task;

/**
 * Ejemplo de arranque: levanta la aplicacion maiaear-2.1 en el contenedor EJB embebido, lleva la
 * tarea del proceso de ejemplo por HumanTaskClient y ejecuta el reporte de cash management
 *
 */
public class Ejemplo {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		// Loaded into the system properties first, because those are what createEJBContainer
		// receives.
		System.getProperties().load(Ejemplo.class.getResourceAsStream("/ejemplo/contenedor.properties"));
		final EJBContainer contenedor = EJBContainer.createEJBContainer(System.getProperties());
		try {
			final HumanTaskClient cliente = new HumanTaskClient();
			// JbpmBean builds a singleton runtime manager, so the null context yields the same
			// engine on every call.
			final KieSession sesion = ((JbpmBeanLocal) new InitialContext().lookup(JbpmBeanLocal.JNDI))
					.getRuntimeManager().getRuntimeEngine(null).getKieSession();
			final long proceso = sesion.startProcess("ejemplo").getId();
			System.out.println("Proceso iniciado: " + proceso);
			for (final Object[] fila : cliente.getTasksByGroup("cajeros", null)) {
				final long id = ((Task) fila[0]).getId();
				System.out.println("Tarea del grupo " + fila[1] + ": " + id + " " + ((Task) fila[0]).getName() + " "
						+ ((Task) fila[0]).getTaskData().getStatus());
				// Claim, start, complete is the order the jBPM task lifecycle requires: Ready
				// becomes Reserved, then InProgress, then Completed.
				cliente.claimTask(id, "jperez");
				System.out.println("Reclamada por jperez: " + cliente.getTaskData(id).getStatus());
				cliente.startTask(id);
				System.out.println("Iniciada: " + cliente.getTaskData(id).getStatus());
				final String nombre = cliente.completeTask(id, "J-1", new HashMap<String, Object>(), "APROBADO", "Revisado");
				System.out.println("Completada: " + nombre + " " + cliente.getTaskData(id).getStatus());
			}
			System.out.println("Proceso " + proceso + (sesion.getProcessInstance(proceso) == null ? " terminado" : " activo"));
			final QueryRequest pedido = new QueryRequest();
			pedido.put("fechaInicialStr", "01/03/2026");
			pedido.put("fechaFinalStr", "31/03/2026");
			System.out.println("CASHMANAGEMENTLIST del 01/03/2026 al 31/03/2026:");
			for (final Object[] fila : (List<Object[]>) new CashManagementQuery().process(pedido).getResponse()
					.get("CASHMANAGEMENTLIST")) {
				System.out.println(Arrays.toString(fila));
			}
		} finally {
			contenedor.close();
		}
	}
}
