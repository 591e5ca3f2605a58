/*
 * Reads, updates and prunes GradePadrao rows of a company through the inherited ORMLite dao, using
 * one lazily created shared instance. DeleteGradePadrao first reads the rows it is about to
 * delete, so that after the delete it can return their idGRADE_PADRAO values as strings.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.GradePadrao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Objetivo: Regra de negocio da tabela GradePadrao
 */

public class GradePadraoDao extends GenericDao<GradePadrao> {

    /**
     * Created on the first getInstance call and reused, keeping the first Context.
     */
    private static GradePadraoDao INSTANCE;

    private GradePadraoDao(Context mcontext) throws SQLException {
        super(mcontext, GradePadrao.class);
    }

    /**
     * Obtem uma instancia unica de GradePadraoDao.
     */
    public static synchronized GradePadraoDao getInstance(Context context) throws SQLException {
        // Synchronized so concurrent first calls cannot create two instances.
        if (INSTANCE == null) {
            INSTANCE = new GradePadraoDao(context);
        }
        return INSTANCE;
    }

    public GradePadrao GetGradePadrao(int fkClassificaca, String cIdEmp) {
        GradePadrao objCondicaoPagamento = new GradePadrao();
        try {
            QueryBuilder<GradePadrao, Integer> query = (QueryBuilder<GradePadrao, Integer>) dao.queryBuilder();
            Where<GradePadrao, Integer> where = query.where();
            where.eq("CODIGO", fkClassificaca).and().eq("idEMP", cIdEmp);
            // Matches on CODIGO and returns null when no row matches; the empty object is returned
            // only if the query throws.
            objCondicaoPagamento = dao.queryForFirst(query.prepare());
        } catch (Exception e) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            e.printStackTrace();
        }
        return objCondicaoPagamento;
    }

    public List<GradePadrao> GetListGradePadrao(int iClassificacao, String cIdEmp) {
        List<GradePadrao> objCondicaoPagamento = new ArrayList<GradePadrao>();
        try {
            QueryBuilder<GradePadrao, Integer> query = (QueryBuilder<GradePadrao, Integer>) dao.queryBuilder();
            Where<GradePadrao, Integer> where = query.where();
            where.eq("FK_CLASSIFICACAO", iClassificacao).and().eq("idEMP", cIdEmp);
            // The query result is returned directly; the empty list above is only reached when the
            // query throws.
            return dao.query(query.prepare());
        } catch (Exception e) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            e.printStackTrace();
        }
        return objCondicaoPagamento;
    }

    public void PostGradePadrao(int idGradePadrao, GradePadrao GradeDestinoAtual, String cIdEmp) {
        try {
            UpdateBuilder<GradePadrao, Integer> updateBuilder = (UpdateBuilder<GradePadrao, Integer>) dao.updateBuilder();
            // Id and company must both match; the three listed columns are then overwritten from
            // the given object.
            updateBuilder.where().eq("idGRADE_PADRAO", idGradePadrao).and().eq("idEMP", cIdEmp);
            updateBuilder.updateColumnValue("FK_CLASSIFICACAO", GradeDestinoAtual.getFkClassificacao());
            updateBuilder.updateColumnValue("UNIDADES", GradeDestinoAtual.getUnidades());
            updateBuilder.updateColumnValue("DESCRICAO", GradeDestinoAtual.getDescricao());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> DeleteGradePadrao(String cStrCodigoPadrao, String cIdEmp) {
        List<GradePadrao> ListGrade1 = new ArrayList<GradePadrao>();
        List<String> ListReturn = new ArrayList<String>();
        try {
            QueryBuilder<GradePadrao, Integer> query = (QueryBuilder<GradePadrao, Integer>) dao.queryBuilder();
            // The string is the single NOT IN value, so this selects every row of the company
            // whose CODIGO differs from it, the same set the delete below removes.
            Where<GradePadrao, Integer> where = query.where();
            where.notIn("CODIGO", cStrCodigoPadrao).and().eq("idEMP", cIdEmp);
            // The query must run before the delete, since afterwards the rows and their ids are
            // gone.
            ListGrade1 = dao.query(query.prepare());

            DeleteBuilder<GradePadrao, Integer> objDeleteQuery = (DeleteBuilder<GradePadrao, Integer>) dao.deleteBuilder();
            objDeleteQuery.where().notIn("CODIGO", cStrCodigoPadrao).and().eq("idEMP", cIdEmp);
            // Logs the DELETE statement at info level before running it.
            Log.i("Info", "Delete GradePadrao SQL: " + objDeleteQuery.prepareStatementString());
            objDeleteQuery.delete();

            // The ids are collected only after the delete succeeds, so a failed delete returns an
            // empty list even if the query found rows.
            for (int o = 0; o < ListGrade1.size(); o++) {
                ListReturn.add(Integer.toString(ListGrade1.get(o).getIdGradePadrao()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ListReturn;
    }
}
