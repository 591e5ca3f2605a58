/*
 * Reads, updates and deletes order item rows (PedidoItem) through the ORMLite dao inherited from
 * GenericDao. Callers share one instance obtained from getInstance. Each method builds a query,
 * update or delete builder, adds equality filters on column names, then runs it. Every exception
 * is caught and printed, so callers get an empty list, a default object, no effect or false rather
 * than an exception. Writes log their prepared SQL text at verbose level through Timber before
 * they run.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.PedidoItem;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PedidoItemDao extends GenericDao<PedidoItem> {

    /**
     * Lazily built instance shared by every caller; getInstance is synchronized, so two threads
     * cannot both see null and each build one.
     */
    private static PedidoItemDao INSTANCE = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private PedidoItemDao(Context context) throws SQLException {
        super(context, PedidoItem.class);
    }

    /**
     * Only the context passed on the first successful call is kept; later contexts are ignored. If
     * the super constructor throws SQLException, INSTANCE stays null and the next call tries
     * again.
     */
    public static synchronized PedidoItemDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new PedidoItemDao(context);
        }
        return INSTANCE;
    }

    /**
     * Returns every item whose NUMERO equals the given number. On failure the empty list created
     * here is returned, so an error looks the same as no match.
     */
    public List<PedidoItem> getItensPedidoByNumero(int numero) {
        List<PedidoItem> listPedidosItens = new ArrayList<PedidoItem>();
        try {
            QueryBuilder<PedidoItem, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItem, Integer> where = queryBuilder.where();
            where.eq("NUMERO", numero);
            PreparedQuery<PedidoItem> preparedQuery = queryBuilder.prepare();

            listPedidosItens = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedidosItens;
    }

    /**
     * Looks up one item by NUMERO, SEQUENCIA and idEMP combined with AND. When the query runs, the
     * result of queryForFirst is returned directly, which is null if no row matches. The blank
     * PedidoItem is returned only when an exception is thrown.
     */
    public PedidoItem getItemPedido(int numero, int sequencia, String idEmp) {
        PedidoItem pI = new PedidoItem();
        try {
            QueryBuilder<PedidoItem, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItem, Integer> where = queryBuilder.where();
            where.eq("NUMERO", numero).and().eq("SEQUENCIA", sequencia).and().eq("idEMP", idEmp);
            PreparedQuery<PedidoItem> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pI;
    }

    public PedidoItem getByCodigoEtiqueta(int etiquetaColetiva) {
        PedidoItem pI = new PedidoItem();
        try {
            QueryBuilder<PedidoItem, Integer> queryBuilder = dao.queryBuilder();
            Where<PedidoItem, Integer> where = queryBuilder.where();
            where.eq("CODIGO_ETIQUETA_COLETIVA", etiquetaColetiva);

            // pI is overwritten here, so it becomes null when no row has this
            // CODIGO_ETIQUETA_COLETIVA and stays a blank object only after an exception.
            pI = dao.queryForFirst(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pI;
    }

    /**
     * Overwrites seventeen columns of the row whose idPEDIDO_ITEM equals idPedidoItem with the
     * values read from pi. The key column and idEMP are not among the columns set, and the idEmp
     * argument takes no part in the statement. If no row has that id, nothing is written.
     */
    public void UpdatePedidoItem(int idPedidoItem, PedidoItem pi, String idEmp) {
        try {
            UpdateBuilder<PedidoItem, Integer> ub = dao.updateBuilder();
            ub.where().eq("idPEDIDO_ITEM", idPedidoItem);
            ub.updateColumnValue("NUMERO", pi.getNumero());
            ub.updateColumnValue("SEQUENCIA", pi.getSequencia());
            ub.updateColumnValue("MODELO", pi.getModelo());
            ub.updateColumnValue("VERSAO", pi.getVersao());
            ub.updateColumnValue("GRADE", pi.getGrade());
            ub.updateColumnValue("TIPO_GRADE", pi.getTipoGrade());
            ub.updateColumnValue("PARES_CAIXA", pi.getParesCaixa());
            ub.updateColumnValue("TOTAL_PARES", pi.getTotalPares());
            ub.updateColumnValue("QTE_CAIXAS", pi.getQteCaixas());
            ub.updateColumnValue("PRECO_UNIT", pi.getPrecoUnit());
            ub.updateColumnValue("COND_PAGTO", pi.getCondPagto());
            ub.updateColumnValue("SITUACAO", pi.getSituacao());
            ub.updateColumnValue("MODELO_REF", pi.getModeloRef());
            ub.updateColumnValue("MARCA", pi.getMarca());
            ub.updateColumnValue("OBS", pi.getObs());
            ub.updateColumnValue("QTE_VOLUMES", pi.getQteVolumes());
            ub.updateColumnValue("QTE_ORIGINAL_ALTERADO", pi.getQteOriginalAlterado());
            // prepareStatementString only renders the SQL text for the log; the update itself runs
            // on the next step.
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL UpdatePedidoItem > " + ub.prepareStatementString());

            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void DeletePedidoItem(int Id) {

        try {

            // Build our statement.
            DeleteBuilder<PedidoItem, Integer> db = dao.deleteBuilder();
            // The filter is on NUMERO, so Id is treated as an order number and every item of that
            // order is removed.
            db.where().eq("NUMERO", Id);

            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL DeletePedidoItem > " + db.prepareStatementString());

            // The statment is now ready to execute
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every item of the given idEMP. Returns true once delete has run, even if no row
     * matched, and false when an exception is caught.
     */
    public Boolean DeleteAllPedidoItem(String idEmp){
        try {

            // Build our statement.
            DeleteBuilder<PedidoItem, Integer> db = dao.deleteBuilder();
            db.where().eq("idEMP", idEmp);

            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL DeleteAllPedidoItem > " + db.prepareStatementString());

            // The statment is now ready to execute
            db.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
