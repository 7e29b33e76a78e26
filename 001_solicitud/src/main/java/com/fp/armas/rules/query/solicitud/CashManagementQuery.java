/*
 * Builds a cash-management collection list by running one native SQL query over registered, unpaid
 * procedure requests that are not yet in a cash report, filtered by a requirement-verification
 * date range. The raw rows are stored in the response under "CASHMANAGEMENTLIST".
 */
package com.fp.armas.rules.query.solicitud;

import com.fp.dto.query.QueryRequest;
import com.fp.dto.rules.QueryRule;
import com.fp.persistence.commondb.PersistenceHelper;

import java.util.List;

import javax.persistence.Query;

public class CashManagementQuery extends QueryRule{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each row has thirteen columns in select order. The identification type CED/RUC/PAS becomes
	 * C/R/P, and any other type becomes N. Person details join only on the open 2999-12-31 record,
	 * and the left joins keep requests with no matching person or procedure type. Both date bounds
	 * are inclusive.
	 */
	String sql = "select 'CO' AS codigoServicio, sol.numerosolicitud as contrato, 'USD' AS moneda, soltra.valorapagar AS valorapagar, 'REC' AS formaCobro, '' as tipoCuenta, '' as numeroCuenta, tipaut.description as referencia, (case perdet.identificationcatalog when 'CED' then 'C' WHEN 'RUC' THEN 'R' WHEN 'PAS' THEN 'P' ELSE 'N' END) as tipoIDCliente, perdet.identification as numeroIDCliente, perdet.name as nombreCliente,'1' as baseImponible, sol.csolicitud as csolicitud from tarmsolicitud sol inner join tarmsolicitudtramite soltra on sol.csolicitud = soltra.csolicitud left join tcustpersondetail perdet on sol.personcode = perdet.personcode and perdet.dateto = to_date('2999-12-31', 'YYYY-MM-DD') left join tarmtramite tra on tra.ctramite = sol.ctramite left join tgenecatalogdetail tipaut on tra.tipoautorizacion = tipaut.catalog and tra.tipoautorizacioncodigo = tipaut.catalogcode where soltra.INCASHREPORT is null and soltra.numerocomprobante is null and soltra.estadotramite='REG' and soltra.valorapagar>0 and sol.fverificarequisitos >= to_date(?1,'DD/MM/YYYY') and sol.fverificarequisitos <= to_date(?2,'DD/MM/YYYY')";
	
	@SuppressWarnings("unchecked")
	public QueryRequest process(QueryRequest pRequest) throws Exception {
		// Both dates must be DD/MM/YYYY strings to match the to_date masks in the query.
		String fechaInicialStr = pRequest.get("fechaInicialStr").toString();
		String fechaFinalStr = pRequest.get("fechaFinalStr").toString();
		Query qry = PersistenceHelper.getEntityManager().createNativeQuery(sql);
		// Dates are bound as parameters instead of being spliced into the SQL text
		qry.setParameter(1, fechaInicialStr);
		qry.setParameter(2, fechaFinalStr);
		List<Object[]> lCashManagement =  (List<Object[]>)  qry.getResultList(); 
		// The rows stay untyped Object arrays, so callers read the columns by position.
		pRequest.getResponse().put("CASHMANAGEMENTLIST", lCashManagement);
		return pRequest;
	}
	

}
