/*
 * Queries, sums, updates and deletes the per-size rows of order items (PedidoItemGrade) through
 * the inherited ORMLite dao, shared as one lazily built instance. Most reads filter on PEDIDO,
 * optionally narrowed by SEQUENCIA, MODELO, VERSAO or TAMANHO_CALCADO. Two reads select only some
 * columns, so the unselected fields of the returned objects stay at their defaults. Two methods
 * reduce the matching rows to a single int and use -1 to mean there are no rows. Exceptions are
 * caught and printed, leaving empty lists, default objects or partial sums as the results.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.PedidoItemGrade;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PedidoItemGradeDao extends GenericDao<PedidoItemGrade> {

    /**
     * Lazily built instance shared by all callers; creation is guarded by the synchronized
     * getInstance.
     */
    private static PedidoItemGradeDao INSTANCE = null;

    private PedidoItemGradeDao(Context context) throws SQLException {
        super(context, PedidoItemGrade.class);
    }

    /**
     * Only the context from the first successful call is kept. A SQLException from construction
     * propagates and leaves INSTANCE null for a later retry.
     */
    public static synchronized PedidoItemGradeDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new PedidoItemGradeDao(context);
        }
        return INSTANCE;
    }

    /**
     * Returns every grade row of the order whose PEDIDO equals numero; the empty list is returned
     * on failure.
     */
    public List<PedidoItemGrade> getListPedidoItemGrade(int numero) {
        List<PedidoItemGrade> listPedidoItemGrades = new ArrayList<PedidoItemGrade>();
        try {
            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGrade, Integer> where = queryBuilder.where();
            where.eq("PEDIDO", numero);
            PreparedQuery<PedidoItemGrade> preparedQuery = queryBuilder.prepare();

            listPedidoItemGrades = dao.query(preparedQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedidoItemGrades;
    }

    /**
     * Reads only the six listed columns for rows with the given SEQUENCIA, across every order.
     * Unlisted fields of the returned objects are not filled, so they are only partial views of
     * their rows.
     */
    public List<PedidoItemGrade> getListPedidoItemGradeFiltered(int numSequencia) {
        List<PedidoItemGrade> retorno = new ArrayList<PedidoItemGrade>();

        List<String> nomeColunas = new ArrayList<String>();
        nomeColunas.add("SEQUENCIA");
        nomeColunas.add("TAMANHO_CALCADO");
        nomeColunas.add("GRADE_ESPECIAL");
        nomeColunas.add("QTE_PEDIDA");
        nomeColunas.add("VERSAO");
        nomeColunas.add("MODELO");
        try {

            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns(nomeColunas).where().eq("SEQUENCIA", numSequencia);
            PreparedQuery<PedidoItemGrade> stmt = queryBuilder.prepare();

            retorno = dao.query(stmt);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retorno;
    }

    /**
     * Rows of one item within one order: PEDIDO and SEQUENCIA must both match.
     */
    public List<PedidoItemGrade> GetListPedidoItemGradeByPedidoSequencia(int Pedido, int Sequencia) {
        List<PedidoItemGrade> retorno = new ArrayList<PedidoItemGrade>();
        try {
            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGrade, Integer> where = queryBuilder.where();
            where.eq("PEDIDO", Pedido).and().eq("SEQUENCIA", Sequencia);
            PreparedQuery<PedidoItemGrade> preparedQuery = queryBuilder.prepare();

            retorno = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Overload of the PEDIDO lookup narrowed to one item, model and version, with all four
     * equalities combined by AND.
     */
    public List<PedidoItemGrade> getListPedidoItemGrade(int numero, int sequencia, int modelo, int versao) {
        List<PedidoItemGrade> listPedidoItemGrades = new ArrayList<PedidoItemGrade>();
        try {
            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGrade, Integer> where = queryBuilder.where();

            where.eq("PEDIDO", numero).and().eq("SEQUENCIA", sequencia).and().eq("MODELO", modelo).and().eq("VERSAO", versao);
            PreparedQuery<PedidoItemGrade> preparedQuery = queryBuilder.prepare();

            listPedidoItemGrades = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedidoItemGrades;
    }

    /**
     * Returns one of three codes rather than a plain total. It returns -1 when the order and item
     * have no grade rows. It returns the item's sequence number when every QTE_PEDIDA adds up to
     * 0, and 0 when the total is non-zero. For example, quantities 2 and 3 give soma 5, so the
     * method returns 0; quantities 0 and 0 return the sequence number. After an exception,
     * whatever soma has reached is returned.
     */
    public int GetQuantidadePedida(int Pedido, int Sequencia) {
        int soma = 0;
        try {
            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGrade, Integer> where = queryBuilder.where();
            where.eq("PEDIDO", Pedido).and().eq("SEQUENCIA", Sequencia);
            PreparedQuery<PedidoItemGrade> preparedQuery = queryBuilder.prepare();

            List<PedidoItemGrade> listPedidoItemGrade = dao.query(preparedQuery);

            if (listPedidoItemGrade.size() == 0)
                return -1; //Não foi rástreado por Grade e/ou não consta no PedidoItemGrade

            for (PedidoItemGrade pig : listPedidoItemGrade) {
                soma += pig.getQtePedida();
            }

            if(soma == 0){
                // getSequencia on the row returns a related object, whose own getSequencia gives
                // the int. If that relation is null, the catch runs and soma, which is 0 here, is
                // returned.
                return listPedidoItemGrade.get(0).getSequencia().getSequencia(); //Foi rástrado por Grade
            }else{
                return 0;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return soma;
    }

    /**
     * Selects only QTE_VOLUME for every row of the order and adds the values. For example, volumes
     * 1, 2 and 4 give 7. A result of -1 means the order has no grade rows, which is distinct from
     * a real total of 0.
     */
    public int GetSomaQteVolume(int Pedido) {

        List<String> nomeColunas = new ArrayList<String>();
        nomeColunas.add("QTE_VOLUME");

        int soma = 0;
        try {
            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns(nomeColunas).where().eq("PEDIDO", Pedido);
            PreparedQuery<PedidoItemGrade> stmt = queryBuilder.prepare();

            List<PedidoItemGrade> listaQteVolume = dao.query(stmt);

            if (listaQteVolume.size() == 0)
                return -1; //Não foi rástreado por Grade e/ou não consta no PedidoItemGrade

            for (PedidoItemGrade pig : listaQteVolume) {
                soma += pig.getQteVolume();
            }
            return soma;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soma;
    }

    /**
     * Returns the row for one shoe size of one item. queryForFirst gives null when no row matches;
     * the blank object is returned only after an exception.
     */
    public PedidoItemGrade GetPedidoItemGrade(int Pedido, int Sequencia, int TamanhoCalcado) {
        PedidoItemGrade retorno = new PedidoItemGrade();
        try {
            QueryBuilder<PedidoItemGrade, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<PedidoItemGrade, Integer> where = queryBuilder.where();
            where.eq("PEDIDO", Pedido).and().eq("SEQUENCIA", Sequencia).and().eq("TAMANHO_CALCADO", TamanhoCalcado);
            PreparedQuery<PedidoItemGrade> preparedQuery = queryBuilder.prepare();

            retorno = (PedidoItemGrade) dao.queryForFirst(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }

    public void DeletePedidoItemGrade(int Id) {
        try {
            DeleteBuilder<PedidoItemGrade, Integer> db = dao.deleteBuilder();

            // The filter is on PEDIDO, so Id is an order number and every grade row of that order
            // is removed.
            db.where().eq("PEDIDO", Id);

            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL DeletePedidoItemGrade > " + db.prepareStatementString());

            db.delete();
            Log.i("Info", "* PedidoItemGrade DeleteById");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates rather than inserts: eight columns of the row whose idPEDIDO_ITEM_GRADE equals id
     * are set from the given object. If no row has that id, nothing is written.
     */
    public void PostPedidoItemGrade(int id, PedidoItemGrade pedidoItemGradeInsert) {
        try {
            // where
            UpdateBuilder<PedidoItemGrade, Integer> ub = dao.updateBuilder();
            ub.where().eq("idPEDIDO_ITEM_GRADE", id);
            // set
            ub.updateColumnValue("PEDIDO", pedidoItemGradeInsert.getPedido());
            ub.updateColumnValue("SEQUENCIA", pedidoItemGradeInsert.getSequencia());
            ub.updateColumnValue("TAMANHO_CALCADO", pedidoItemGradeInsert.getTamanhoCalcado());
            ub.updateColumnValue("GRADE_ESPECIAL", pedidoItemGradeInsert.getGradeEspecial());
            ub.updateColumnValue("QTE_PEDIDA", pedidoItemGradeInsert.getQtePedida());
            ub.updateColumnValue("QTE_VOLUME", pedidoItemGradeInsert.getQteVolume());
            ub.updateColumnValue("MODELO", pedidoItemGradeInsert.getModelo());
            ub.updateColumnValue("VERSAO", pedidoItemGradeInsert.getVersao());

            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL PostPedidoItemGrade > " + ub.prepareStatementString());

            ub.update();
            Log.i("Info", "* PedidoItemGrade Update");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every grade row of idEmp. Returns true after the delete runs, even if no rows were
     * removed, and false when an exception is caught.
     */
    public Boolean DeleteAllPedidoItemGrade(String idEmp){
        boolean retorno = true;
        try {

            // where
            DeleteBuilder<PedidoItemGrade,Integer> db = dao.deleteBuilder();
            db.where().eq("idEMP",idEmp);

            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL DeleteAllPedidoItemGrade > " + db.prepareStatementString());

            db.delete();
            Log.i("Info", "* PedidoItemGrade DeleteAllIdEmp");
            return retorno;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
