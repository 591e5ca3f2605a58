/*
 * Reads, updates and prunes color rows per company through the ORMLite dao from GenericDao, using
 * one lazily created shared instance. Exceptions are printed and the method's preset default is
 * returned.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Cores;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class CoresDao extends GenericDao<Cores> {

	private static CoresDao INSTANCE;

	private CoresDao(Context context) throws SQLException {
        super(context, Cores.class);
	}

    public static synchronized CoresDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new CoresDao(context);
        }
        return INSTANCE;
    }

    /**
     * Matches on CODIGO and company; null when no row matches, the empty Cores only when the query
     * throws.
     */
    public Cores GetCores(int codigo, String idEmp) {
		Cores cores = new Cores();
		try {
			QueryBuilder<Cores, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.where()
			.eq("CODIGO", codigo)
			.and()
			.eq("idEMP", idEmp);

			cores = dao.queryForFirst(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cores;
	}

    /**
     * Matches the idCORES key and company and rewrites only DESCRICAO.
     */
    public void PostCores(int codigo, Cores cores, String idEmp) {
		try {
			UpdateBuilder<Cores, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("idCORES", codigo).and().eq("idEMP", idEmp);
			updateBuilder.updateColumnValue("DESCRICAO", cores.getDescricao());
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Deletes the company's rows whose CODIGO is not among stringCodigos, logging the SQL first.
     * Returns true once it runs and false on error.
     */
    public Boolean DeleteCores(String stringCodigos, String idEmp) {
        try {
            DeleteBuilder<Cores, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().notIn("CODIGO", stringCodigos).and().eq("idEMP", idEmp);

            Log.i("Info", "Delete Cores SQL: " + deleteBuilder.prepareStatementString());
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
