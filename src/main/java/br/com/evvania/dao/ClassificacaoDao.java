/*
 * Looks up, updates and prunes classification rows for a company through the ORMLite dao from
 * GenericDao, behind one lazily created shared instance. The query, update and delete methods each
 * catch their own exceptions. They print the stack trace and fall back to a default, so database
 * errors do not reach callers.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Classificacao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClassificacaoDao extends GenericDao<Classificacao> {

	private static ClassificacaoDao INSTANCE;

	private ClassificacaoDao(Context context) throws SQLException {
        super(context, Classificacao.class);
	}

    /**
     * Synchronized lazy creation; the context from the first call is the one the instance keeps.
     */
    public static synchronized ClassificacaoDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new ClassificacaoDao(context);
        }
        return INSTANCE;
    }

    /**
     * Lists rows matching CODIGO and company, then re-reads each by its idClassificacao and keeps
     * the last one, so with duplicates the final row wins. With no match, the empty Classificacao
     * created up front is returned.
     */
    public Classificacao getClassificacao(int codigo, String idEmp) {
		List<Classificacao> list = new ArrayList<Classificacao>();
		Classificacao classificacao = new Classificacao();
		try {
            QueryBuilder<Classificacao, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("CODIGO", codigo)
                    .and()
                    .eq("idEMP", idEmp);

			list = dao.query(queryBuilder.prepare());
			for(int i = 0; i<list.size(); i++) {
				classificacao = dao.queryForId(list.get(i).getIdClassificacao());
			}
		} catch (Exception e) {
			Log.i("Info","Erro ao recuperar objeto CondicaoPagamento");
			e.printStackTrace();
		}

		return classificacao;
	}

    /**
     * codigo is compared with the idClassificacao key, not with CODIGO; only DESCRICAO and
     * DENOMINACAO are rewritten.
     */
    public void PostClassificacao(int codigo, Classificacao classificacao, String idEmp) {
        try {
            UpdateBuilder<Classificacao, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where()
                    .eq("idClassificacao", codigo)
                    .and()
                    .eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("DESCRICAO", classificacao.getDescricao());
            updateBuilder.updateColumnValue("DENOMINACAO", classificacao.getDenominacao());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the company's rows whose CODIGO is not among stringCodigos, logging the SQL first.
     * Returns true after the delete runs and false on any exception.
     */
    public Boolean DeleteClassificacao(String stringCodigos, String idEmp) {
        try {
            DeleteBuilder<Classificacao, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .notIn("CODIGO", stringCodigos)
                    .and()
                    .eq("idEMP", idEmp);

            Log.i("Info", "Delete Classificacao SQL: " + deleteBuilder.prepareStatementString());
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
