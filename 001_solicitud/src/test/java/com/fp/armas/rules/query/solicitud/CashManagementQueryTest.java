package com.fp.armas.rules.query.solicitud;

import static org.junit.Assert.assertEquals;

import com.fp.dto.query.QueryRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Reporte de cash management sobre las filas de ejemplo (ejemplo/filas.sql)
 */
public class CashManagementQueryTest {

	@SuppressWarnings("unchecked")
	@Test
	public void soloTramitesPorCobrarDelRango() throws Exception {
		final QueryRequest pedido = new QueryRequest();
		pedido.put("fechaInicialStr", "01/03/2026");
		pedido.put("fechaFinalStr", "31/03/2026");
		final List<String> filas = new ArrayList<String>();
		for (final Object[] fila : (List<Object[]>) new CashManagementQuery().process(pedido).getResponse()
				.get("CASHMANAGEMENTLIST")) {
			// Each row is reduced to the checked columns, with index 12 first, so the sort orders
			// rows by that column as text.
			filas.add(fila[12] + " " + fila[1] + " " + fila[3] + " " + fila[7] + " " + fila[8] + " " + fila[9] + " " + fila[10]);
		}
		// Sorting keeps the assertion independent of the order in which the query returns rows.
		Collections.sort(filas);
		// 5 y 6 caen fuera del rango; 7 no esta en REG; 8 tiene comprobante; 9 ya esta en el reporte; 10 vale 0
		assertEquals("[1 S-1 25.50 Porte de armas C 1700000001 Juan Perez, 2 S-2 10 Porte de armas R 1790000001001 Armeria SA, "
				+ "3 S-3 5 Porte de armas P P123 Ann Smith, 4 S-4 7 Porte de armas N X9 Otro]", filas.toString());
	}
}
