/*
 * Manages order rows, where NUMERO 0 marks an order still held as a quote and non-zero values mark
 * issued orders. The shared instance from getInstance keeps the first context so it can reach
 * PedidoItemGradeDao. That dao supplies the total item volume attached to each order in the
 * company list methods. Reads filter by idEMP, while updates and single deletes target the
 * idPedido column alone. Statements that change data are logged at VERBOSE through Timber before
 * running, and every method prints and swallows exceptions, returning its default.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Pedido;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PedidoDao extends GenericDao<Pedido> {

    /**
     * Kept from construction only to fetch PedidoItemGradeDao on each listing.
     */
    private Context mContext;
    private static PedidoDao INSTANCE = null;

    /**
     * Construtor privado
     *
     * @param context
     * @throws java.sql.SQLException
     */
    private PedidoDao(Context context) throws SQLException {
        super(context, Pedido.class);
        mContext = context;
    }

    /**
     * Busca a instancia sincronizada
     *
     * @return PedidoDao
     */
    public static synchronized PedidoDao getInstance(Context context) throws SQLException {
        // Lazy singleton; the stored mContext is whichever context made the first call.
        if (INSTANCE == null)
            INSTANCE = new PedidoDao(context);
        return INSTANCE;
    }

    /**
     * Busca o pedido pelo campo "NUMERO"
     *
     * @param idEmp
     * @return Pedido
     */
    public Pedido getPedido(int idPedido, String idEmp) {
        Pedido pedido = new Pedido();
        try {
            QueryBuilder<Pedido, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder
                    .where()
                    .eq("NUMERO", idPedido)
                    .and()
                    .eq("idEMP", idEmp);
            PreparedQuery<Pedido> query = queryBuilder.prepare();

            // Matches the NUMERO column, so idPedido here is an order number rather than the
            // idPedido column; returns null when nothing matches.
            pedido = dao.queryForFirst(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pedido;
    }

    /**
     * Pega uma listagem de Pedidos q tem o numero 0 no campo "NUMERO"
     *
     * @param idEmp
     * @return Pedidos
     */
    public List<Pedido> getListOrcamentos(String idEmp) {
        List<Pedido> listPedido = new ArrayList<>();
        try {
            QueryBuilder<Pedido, Integer> qb = dao.queryBuilder();

            qb.where().eq("NUMERO", "0").and().eq("idEMP", idEmp);
            listPedido = dao.query(qb.prepare());

            PedidoItemGradeDao pedidoItemGradeDao = PedidoItemGradeDao.getInstance(mContext);
            // Each quote gets its total volume from a separate GetSomaQteVolume call, so a list of
            // n quotes costs n extra queries.
            if (listPedido != null && pedidoItemGradeDao != null)
                for (Pedido p : listPedido) p.setQteTotalVolume(pedidoItemGradeDao.GetSomaQteVolume(p.getIdPedido()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedido;
    }

    public List<Pedido> getListOrcamentosTodasEmpresas() {
        List<Pedido> listPedido = new ArrayList<>();
        try {
            QueryBuilder<Pedido, Integer> qb = dao.queryBuilder();
            // Unlike getListOrcamentos, this has no idEMP filter and fills no volume totals.
            qb.where().eq("NUMERO", "0");
            listPedido = dao.query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedido;
    }

    public List<Pedido> getPedidoNumeros(String idEmp) {
        List<Pedido> listaNumeros = new ArrayList<>();

        List<String> colunas = new ArrayList<>();
        colunas.add("NUMERO");

        try {
            QueryBuilder<Pedido, Integer> qb = dao.queryBuilder();
            // Only NUMERO is loaded, in ascending order, so every other field of the results holds
            // its default.
            qb
                    .selectColumns(colunas)
                    .where()
                    .eq("idEMP", idEmp);
            qb.orderBy("NUMERO", true);
            listaNumeros = dao.query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listaNumeros;
    }

    /**
     * Pega uma listagem de Pedidos pelos filtros
     *
     * @param idEmp
     * @param filtro, filtro para busca
     * @return Pedidos
     */
    public ArrayList<Pedido> getListPedido(String idEmp, String filtro) {
        ArrayList<Pedido> listPedido = new ArrayList<>();
        try {
            QueryBuilder<Pedido, Integer> qb = dao.queryBuilder();
            // A null filtro throws here and the catch returns the empty list; an empty filtro
            // lists all non-quote orders of the company, highest number first.
            if (filtro.equalsIgnoreCase("")) {
                qb
                        .where()
                        .ne("NUMERO", "0")
                        .and()
                        .eq("idEMP", idEmp);
                qb.orderBy("NUMERO", false);
            } else {
                Where<Pedido, Integer> w = qb.where();
                // filtro is used as the LIKE pattern as given, with no wildcards added, so "12"
                // matches only values equal to 12 while "%12%" matches any value containing it;
                // all three clauses must hold.
                w.and(w.ne("NUMERO", "0"),
                        w.or(w.like("NUMERO_CLIENTE", filtro), w.like("NUMERO", filtro)),
                        w.eq("idEMP", idEmp));

                qb.orderBy("NUMERO", false);
            }

            listPedido = (ArrayList<Pedido>) dao.query(qb.prepare());

            // As with quotes, each order's volume total is filled with one extra query.
            PedidoItemGradeDao pedidoItemGradeDao = PedidoItemGradeDao.getInstance(mContext);
            if (listPedido != null && pedidoItemGradeDao != null)
                for (Pedido p : listPedido) p.setQteTotalVolume(pedidoItemGradeDao.GetSomaQteVolume(p.getIdPedido()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedido;
    }

    public Pedido getPedidoLastID(String idEmp) {
        Pedido pedido = new Pedido();
        try {
            QueryBuilder<Pedido, Integer> qb = dao.queryBuilder();

            qb.where().eq("idEMP", idEmp);
            qb.orderBy("idPedido", false).queryForFirst();
            PreparedQuery<Pedido> query = qb.prepare();
            // The prepared query keeps the descending idPedido order, so this returns the
            // company's row with the highest idPedido, or null when the company has none.
            pedido = dao.queryForFirst(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pedido;
    }

    public void updateNumero(int idPedido, int numero, String idEmp) {
        try {
            UpdateBuilder<Pedido, Integer> ub = dao.updateBuilder();

            // Only idPedido selects the row; when numero is non-zero, ORCAMENTO keeps its current
            // value and only NUMERO changes.
            ub.where().eq("idPedido", idPedido);
            // numero 0 marca o pedido como orcamento
            if (numero == 0)
                ub.updateColumnValue("ORCAMENTO", "T");
            ub.updateColumnValue("NUMERO", numero);
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ":SQL updateNumero > " + ub.prepareStatementString());
            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateOrcamento(int idPedido, String orcamento) {
        try {
            UpdateBuilder<Pedido, Integer> ub = dao.updateBuilder();
            ub.where().eq("idPedido", idPedido);
            // Writes the given string unchanged on the row with this idPedido.
            ub.updateColumnValue("ORCAMENTO", orcamento);
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ":SQL updateOrcamento > " + ub.prepareStatementString());
            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postPedido(int idPedido, Pedido pedido, String idEmp) {

        try {
            UpdateBuilder<Pedido, Integer> ub = dao.updateBuilder();

            // Rewrites 21 columns of the row with this idPedido; NUMERO and ORCAMENTO are not
            // among them and keep their values.
            ub.where().eq("idPedido", idPedido);
            ub.updateColumnValue("TIPO", pedido.getTipo());
            ub.updateColumnValue("DATA_CADASTRO", pedido.getDataCadastro());
            ub.updateColumnValue("VALOR_PEDIDO", pedido.getValorPedido());
            ub.updateColumnValue("SITUACAO", pedido.getSituacao());
            ub.updateColumnValue("NUMERO_CLIENTE", pedido.getNumeroCliente());
            ub.updateColumnValue("CGC_CLIENTE", pedido.getCgcCliente());
            ub.updateColumnValue("FORMA_PAGAMENTO", pedido.getFormaPagamento());
            ub.updateColumnValue("OBS", pedido.getObs());
            ub.updateColumnValue("DATA_PEDIDO", pedido.getDataPedido());
            ub.updateColumnValue("DESCONTO_PEDIDO", pedido.getDescontoPedido());
            ub.updateColumnValue("SUBTOTAL_PEDIDO", pedido.getSubtotalPedido());
            ub.updateColumnValue("ACRESCIMO_PEDIDO", pedido.getAcrescimoPedido());
            ub.updateColumnValue("DATA_EMISSAO", pedido.getDataEmissao());
            ub.updateColumnValue("PERCENTUAL_DESCONTO", pedido.getPercentualDesconto());
            ub.updateColumnValue("DESCONTOS_ADICIONAL", pedido.getDescontosAdicional());
            ub.updateColumnValue("TABELA_PRECO", pedido.getTabelaPreco());
            ub.updateColumnValue("GRUPO_TIPO_LINHA", pedido.getGrupoTipoLinha());
            ub.updateColumnValue("FRETE_POR_CONTA", pedido.getFretePorConta());
            ub.updateColumnValue("USUARIO_CADASTRO", pedido.getUsuarioCadastro());
            ub.updateColumnValue("DATA_ENTREGA_SOLICITADA", pedido.getDataEntregaSolicitada());
            ub.updateColumnValue("CGC_REPRESENTANTE", pedido.getCgcRepresentante());
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ":SQL postPedido > " + ub.prepareStatementString());
            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete um pedido
     */
    public void deletePedido(int idPedido) {
        try {
            DeleteBuilder<Pedido, Integer> db = dao.deleteBuilder();

            // Removes rows whose idPedido equals the argument; nothing happens if none match.
            db.where().eq("idPedido", idPedido);
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ":SQL deletePedido > " + db.prepareStatementString());
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleta tudo que for do mesmo idEmp porem, se o numero for diferente de 0
     *
     * @param idEmp
     */
    public Boolean pedidoDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<Pedido, Integer> db = dao.deleteBuilder();

            // The company's quotes (NUMERO 0) are kept; true is returned even when no row is
            // deleted.
            db.where().eq("idEMP", idEmp).and().ne("NUMERO", "0");
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ":SQL pedidoDeleteAllIdEmp > " + db.prepareStatementString());
            db.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
