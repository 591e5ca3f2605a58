/*
 * Reads and writes client-group rows through the inherited ORMLite dao, with most queries scoped
 * to a company by the idEMP column. A single lazily created instance serves every caller through
 * getInstance. The lookup returns an empty GrupoCliente rather than null when nothing matches.
 * Updates and deletes print and swallow exceptions, and the deletes report failure only as false.
 * The table can be rebuilt from scratch, and a sync-style delete removes rows of a company whose
 * CODIGO differs from a given value.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.GrupoCliente;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GrupoClienteDao extends GenericDao<GrupoCliente> {

	private static GrupoClienteDao INSTANCE = null;

	/**
	 * Construtor privado
	 * 
	 * @param context
	 * @throws SQLException
	 */
	private GrupoClienteDao(Context context) throws SQLException {
		super(context, GrupoCliente.class);
	}

	/**
	 * Busca a instancia sincronizada
	 * 
	 * @return GrupoClienteDao
	 */
	public static synchronized GrupoClienteDao getInstance(Context context)
			throws SQLException {
		// The first caller's context builds the instance and contexts passed later are ignored;
		// synchronized keeps two threads from building two instances.
		if (INSTANCE == null)
			INSTANCE = new GrupoClienteDao(context);
		return INSTANCE;
	}

	public void GrupoClienteDropAndCreateTable(Context mContext) {
		try {

			// With ignoreErrors true, a failing drop (such as a missing table) is ignored and the
			// create below still runs; other exceptions are only printed.
			TableUtils.dropTable(getConnectionSource(), GrupoCliente.class, true);
			// This runs after the drop, so the table comes back empty with the GrupoCliente
			// schema.
			TableUtils.createTable(getConnectionSource(), GrupoCliente.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GrupoCliente getGrupoClienteByCodigo(int codigo, String idEmp) {
		List<GrupoCliente> lstGrupoCliente = new ArrayList<GrupoCliente>();
		GrupoCliente grupoCliente = new GrupoCliente();
		try {
			QueryBuilder<GrupoCliente, Integer> qb = dao.queryBuilder();
			qb.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);
			PreparedQuery<GrupoCliente> query = qb.prepare();

			lstGrupoCliente = dao.query(query);

			// Each match is reloaded by its id and the last one wins, so with two rows sharing
			// CODIGO 5 in a company the second one listed is returned; with no match the blank
			// object built above comes back.
			for (int i = 0; i < lstGrupoCliente.size(); i++) {
				grupoCliente = dao.queryForId(lstGrupoCliente.get(i)
						.getIdGrupoCliente());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return grupoCliente;
	}

	public void GrupoClienteUpdate(int idGrupoCliente, GrupoCliente grupoCliente, String idEmp) {
		try {
			UpdateBuilder<GrupoCliente, Integer> ub = dao.updateBuilder();

			// Only NOME and REDE_CLIENTE change, and a missing id or a row of another company
			// leaves the table untouched without any error.
			ub.where().eq("idGRUPO_CLIENTE", idGrupoCliente).and().eq("idEMP", idEmp);
			ub.updateColumnValue("NOME", grupoCliente.getNome());
			ub.updateColumnValue("REDE_CLIENTE", grupoCliente.getRedeCliente());
			ub.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean GrupoClienteDeleteAllIdEmp(String idEmp) {

		try {
			DeleteBuilder<GrupoCliente, Integer> db = dao.deleteBuilder();

			db.where().eq("idEMP", idEmp);
			db.delete();
			// True means the delete ran, even when the company had no rows.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Boolean GrupoClienteDeleteNotInCodigo(String codigo, String idEmp) {
		try {
			DeleteBuilder<GrupoCliente, Integer> db = dao.deleteBuilder();

			// codigo is bound as one single value, so this removes every row of the company whose
			// CODIGO is not exactly that value; the SQL is logged before it runs.
			db.where().notIn("CODIGO", codigo).and().eq("idEMP", idEmp);
			Log.i("Info", "Delete GrupoCliente SQL: "
					+ db.prepareStatementString());
			db.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
