/*
 * Manages a temporary table of per-size order item rows (PedidoItemGradeTemp) through the
 * inherited ORMLite dao and one shared instance. It can empty the whole table, delete rows by
 * order and item or by item alone, and list rows by idEMP, by idEMP with order and item, or by
 * item. Failures are caught and printed, which leaves an empty list as the result or the table
 * unchanged.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.PedidoItemGradeTemp;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PedidoItemGradeTempDao extends GenericDao<PedidoItemGradeTemp> {

    /**
     * Single shared instance, created on demand by the synchronized getInstance.
     */
    private static PedidoItemGradeTempDao INSTANCE = null;

    private PedidoItemGradeTempDao(Context context) throws SQLException {
        super(context, PedidoItemGradeTemp.class);
    }

    public static synchronized PedidoItemGradeTempDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new PedidoItemGradeTempDao(context);
        }
        return INSTANCE;
    }

    public void DropAndCreateTable() {
        try {
            // clearTable deletes every row but leaves the table in place; it is neither dropped
            // nor recreated.
            TableUtils.clearTable(getConnectionSource(), PedidoItemGradeTemp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the rows of one item within one order, matching both PEDIDO and SEQUENCIA.
     */
    public void deletePedidoItemGradePedSeqTemp(int numero, int sequencia) {
        try {
            DeleteBuilder<PedidoItemGradeTemp, Integer> db = dao.deleteBuilder();
            db.where().eq("PEDIDO", numero).and().eq("SEQUENCIA", sequencia);
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void DeletePedidoItemGradeBySequencia(int numSequencia) {
        try {
            DeleteBuilder<PedidoItemGradeTemp, Integer> db = dao.deleteBuilder();
            // Filters on SEQUENCIA alone, so matching rows of every order and every idEMP are
            // removed.
            db.where().eq("SEQUENCIA", numSequencia);
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<PedidoItemGradeTemp> getListPedidoItemGrade(String idEmp) {
        List<PedidoItemGradeTemp> list = new ArrayList<PedidoItemGradeTemp>();
        try {
            QueryBuilder<PedidoItemGradeTemp, Integer> queryBuilder = dao.queryBuilder();
            Where<PedidoItemGradeTemp, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp);
            PreparedQuery<PedidoItemGradeTemp> stmt = queryBuilder.prepare();

            list = dao.query(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<PedidoItemGradeTemp> getListPedidoItemGradeTemp(String idEmp, int pedido, int sequencia) {
        List<PedidoItemGradeTemp> retorno = new ArrayList<PedidoItemGradeTemp>();

        try {
            QueryBuilder<PedidoItemGradeTemp, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGradeTemp, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp).and().eq("PEDIDO", pedido).and().eq("SEQUENCIA", sequencia);
            PreparedQuery<PedidoItemGradeTemp> stmt = queryBuilder.prepare();

            // Logs the prepared SQL at info level on every call.
            Log.i("Info", "getPedidoItemGradeTempByIdEmpSequencia: " + stmt.getStatement());

            retorno = dao.query(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }

    /**
     * Filters on SEQUENCIA only. The raw cast to ArrayList relies on the list type the dao
     * returns; any exception, a cast failure included, leaves the empty list as the result.
     */
    public ArrayList<PedidoItemGradeTemp> getByFkIdPedidoItem(int sequencia) {
        ArrayList<PedidoItemGradeTemp> retorno = new ArrayList<PedidoItemGradeTemp>();

        try {
            QueryBuilder<PedidoItemGradeTemp, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGradeTemp, Integer> where = queryBuilder.where();
            where.eq("SEQUENCIA", sequencia);
            PreparedQuery<PedidoItemGradeTemp> stmt = queryBuilder.prepare();

            retorno = (ArrayList) dao.query(stmt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retorno;
    }
}
