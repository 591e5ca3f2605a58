/*
 * Looks up, renames and prunes RedeCliente rows through a lazily created shared DAO. Each
 * operation is scoped to one company by the idEMP column. Reads and updates match on CODIGO or
 * idREDE_CLIENTE together with idEMP. The delete keeps only the codes the caller passes and
 * reports the outcome as a Boolean.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.RedeCliente;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class RedeClienteDao extends GenericDao<RedeCliente> {

    /**
     * instância singleton
     */
    private static RedeClienteDao INSTANCE;

    /**
     * construtor privado
     */
    private RedeClienteDao(Context context) throws SQLException {
        super(context, RedeCliente.class);
    }

    /**
     * método singleton
     */
    public static synchronized RedeClienteDao getInstance(Context context) throws SQLException {
        if(INSTANCE == null){
            INSTANCE = new RedeClienteDao(context);
        }
        return INSTANCE;
    }

    /**
     * queryForFirst yields null when no row has this CODIGO for the company. The blank RedeCliente
     * is returned only when the query throws.
     */
    public RedeCliente getRedeCliente(int codigo, String idEmp) {
        RedeCliente redeCliente = new RedeCliente();
        try {

            QueryBuilder<RedeCliente, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            ex.printStackTrace();
            return redeCliente;
        }
    }

    /**
     * Only NOME is copied from redeCliente, into the row chosen by its id and company. Errors are
     * printed and ignored.
     */
    public void PostRedeCliente(int idRedeCliente, RedeCliente redeCliente, String idEmp) {
        try {
            UpdateBuilder<RedeCliente, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idREDE_CLIENTE", idRedeCliente).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("NOME", redeCliente.getNome());

            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Boolean DeleteRedeCliente(String codigos, String idEmp){
        try {
            DeleteBuilder<RedeCliente, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes the company's rows whose CODIGO is not among codigos, logging the generated
            // SQL before running it. True means the delete ran without an exception, not that any
            // row was removed.
            deleteBuilder.where().notIn("CODIGO", codigos).and().eq("idEMP", idEmp);
            Log.i("Info", "Delete RedeCliente SQL: "+deleteBuilder.prepareStatementString());
            deleteBuilder.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
