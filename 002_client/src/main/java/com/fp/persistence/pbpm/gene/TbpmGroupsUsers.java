package com.fp.persistence.pbpm.gene;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

/**
 * Usuarios que pertenecen a cada grupo del flujo
 *
 */
@Entity
@Table(name = "TBPMGROUPSUSERS")
public class TbpmGroupsUsers implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Clave primaria: grupo y usuario
	 */
	@EmbeddedId
	private TbpmGroupsUsersKey pk;

	public TbpmGroupsUsersKey getPk() {
		return pk;
	}

	/**
	 * Busca los grupos a los que pertenece un usuario
	 *
	 * @param pEntityManager
	 *            EntityManager de la aplicacion
	 * @param pUser
	 *            identificador del usuario
	 * @return registros del usuario
	 */
	public static List<TbpmGroupsUsers> findGroupsByUser(EntityManager pEntityManager, String pUser) {
		// Matches on the user half of the composite key; an unknown user yields an empty list.
		return pEntityManager
				.createQuery("SELECT t FROM TbpmGroupsUsers t WHERE t.pk.usercode = :usercode", TbpmGroupsUsers.class)
				.setParameter("usercode", pUser).getResultList();
	}

	/**
	 * Clave primaria de TbpmGroupsUsers
	 */
	@Embeddable
	public static class TbpmGroupsUsersKey implements Serializable {

		private static final long serialVersionUID = 1L;

		private String groupcode;

		private String usercode;

		public String getGroupcode() {
			return groupcode;
		}

		@Override
		public boolean equals(Object pOther) {
			// equals and hashCode use the same two fields in the same order, as a composite key
			// requires. Null fields compare equal to null.
			return (pOther instanceof TbpmGroupsUsersKey) && Arrays.equals(valores(), ((TbpmGroupsUsersKey) pOther).valores());
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(valores());
		}

		private Object[] valores() {
			return new Object[] { groupcode, usercode };
		}
	}
}
