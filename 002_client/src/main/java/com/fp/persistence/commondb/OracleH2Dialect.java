package com.fp.persistence.commondb;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Dialecto Oracle sobre H2: H2 entrega como tipo NULL las columnas de texto vacio ('' es null en
 * Oracle), que Oracle entrega como texto
 *
 */
public class OracleH2Dialect extends Oracle10gDialect {

	public OracleH2Dialect() {
		// Columns that H2 reports with JDBC type NULL are read as String, the way Oracle returns
		// them.
		registerHibernateType(Types.NULL, StandardBasicTypes.STRING.getName());
	}
}
