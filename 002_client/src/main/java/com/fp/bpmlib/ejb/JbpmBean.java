/*
 * Builds, once at container startup, the singleton jBPM RuntimeManager that other code reaches
 * through JbpmBeanLocal.JNDI. Its environment takes the processes of the classpath kmodule and the
 * "org.jbpm.domain" persistence unit. A user/group callback reads group membership through
 * HumanTaskClient.groupsByUser.
 */
package com.fp.bpmlib.ejb;

import com.fp.bpmlib.ejb.local.JbpmBeanLocal;
import com.fp.bpmlib.task.client.HumanTaskClient;
import com.fp.persistence.commondb.PersistenceManager;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.kie.api.runtime.manager.RuntimeEnvironmentBuilder;
import org.kie.api.runtime.manager.RuntimeManager;
import org.kie.api.runtime.manager.RuntimeManagerFactory;
import org.kie.api.task.UserGroupCallback;

/**
 * Bean de arranque del modulo: construye una sola vez el motor jBPM
 *
 */
@Singleton(name = "jbpmbean")
@Startup
public class JbpmBean implements JbpmBeanLocal {

	private RuntimeManager manager;

	/**
	 * Crea el RuntimeManager singleton con persistencia y los procesos del kmodule
	 */
	@PostConstruct
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void iniciar() {
		manager = RuntimeManagerFactory.Factory.get().newSingletonRuntimeManager(RuntimeEnvironmentBuilder.Factory
				.get().newClasspathKmoduleDefaultBuilder()
				.entityManagerFactory(PersistenceManager.getInstance().getEntityManagerFactoryAuxiliar("org.jbpm.domain"))
				.userGroupCallback(new UserGroupCallback() {

					// Every user and group id counts as existing, so which tasks a user may act on
					// comes only from the groups returned below.
					public boolean existsUser(String pUserId) {
						return true;
					}

					public boolean existsGroup(String pGroupId) {
						return true;
					}

					/** Sin grupos devuelve null: jBPM arma "in ()" con una lista vacia */
					public List<String> getGroupsForUser(String pUserId, List<String> pGroupIds,
							List<String> pAllExistingGroupIds) {
						try {
							final List<String> grupos = HumanTaskClient.groupsByUser(pUserId);
							return grupos.isEmpty() ? null : grupos;
						} catch (final Exception e) {
							// The callback interface declares no checked exceptions, so lookup
							// failures are wrapped unchecked.
							throw new RuntimeException(e);
						}
					}
				}).get());
	}

	public RuntimeManager getRuntimeManager() {
		return manager;
	}
}
