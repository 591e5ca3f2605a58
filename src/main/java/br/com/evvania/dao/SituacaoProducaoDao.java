/*
 * Reads, updates and prunes SituacaoProducao rows per company (idEMP) through one shared DAO
 * instance. The lookup matches CODIGO with LIKE. It turns a missing row or a failed query into a
 * blank object, so this lookup never hands null to its caller.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.SituacaoProducao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class SituacaoProducaoDao extends GenericDao<SituacaoProducao> {

    /**
     * instância singleton
     */
    private static SituacaoProducaoDao INSTANCE;

    /**
     * construtor privado
     */
    private SituacaoProducaoDao(Context context) throws SQLException {
        super(context, SituacaoProducao.class);
    }

    /**
     * método singleton
     */
    public static synchronized SituacaoProducaoDao getInstance(Context context) throws SQLException {
        if(INSTANCE == null){
            INSTANCE = new SituacaoProducaoDao(context);
        }
        return INSTANCE;
    }

    public SituacaoProducao getSituacaoProducao(String codigo, String idEmp) {
        SituacaoProducao situacaoProducao = new SituacaoProducao();
        try {

            QueryBuilder<SituacaoProducao, Integer> queryBuilder = dao.queryBuilder();
            // LIKE acts as equality unless codigo holds % or _, which work as wildcards; for
            // example, 1% would match both 10 and 15. The first matching row is taken.
            queryBuilder.where().like("CODIGO", codigo).and().eq("idEMP", idEmp);
            situacaoProducao = dao.queryForFirst(queryBuilder.prepare());
            if (situacaoProducao == null) {
                return new SituacaoProducao();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return situacaoProducao;
    }

    /**
     * Copies only DESCRICAO into the row chosen by its id and company. Errors are printed and
     * ignored.
     */
    public void PostSituacaoProducao(int idSituacaoProducao, SituacaoProducao situacaoProducao, String idEmp) {
        try {
            UpdateBuilder<SituacaoProducao, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idSITUACAO_PRODUCAO", idSituacaoProducao).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("DESCRICAO", situacaoProducao.getDescricao());
            updateBuilder.update();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Boolean DeleteSituacaoProducao(String codigos, String idEmp){
        try {
            DeleteBuilder<SituacaoProducao, Integer> deleteBuilder = dao.deleteBuilder();
            // Keeps the company's rows whose CODIGO is in codigos and deletes the rest. It returns
            // false only if an exception occurs.
            deleteBuilder.where().notIn("CODIGO", codigos).and().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
