/*
 * Stores and reads PedidoTemp rows through one shared DAO built on GenericDao and ORMLite. Callers
 * get the instance with getInstance. They can then read a record by idEMP, overwrite a fixed set
 * of columns in the rows matching idPedido, or empty the whole table. Each of the three data
 * methods prints and swallows its own errors. The caller then gets a blank PedidoTemp, or simply
 * no change, rather than an exception.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.PedidoTemp;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class PedidoTempDao extends GenericDao<PedidoTemp> {

    /**
     * instância singleton
     */
    private static PedidoTempDao INSTANCE;

    /**
     * construtor privado
     */
    private PedidoTempDao(Context context) throws SQLException {
        super(context, PedidoTemp.class);
    }

    /**
     * método singleton
     */
    public static synchronized PedidoTempDao getInstance(Context context) throws SQLException {
        // The first call builds the DAO with the given context. Later calls ignore their context
        // and reuse the same object, calling only getWritableDatabase on it before returning it.
        if (INSTANCE == null) {
            INSTANCE = new PedidoTempDao(context);
        } else {
            INSTANCE.getWritableDatabase();
        }
        return INSTANCE;
    }

    public void DropAndCreateTable(){
        try {
            // clearTable deletes every row but leaves the table itself in place. Errors are
            // printed and the call returns normally.
            TableUtils.clearTable(this.getConnectionSource(), PedidoTemp.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the last PedidoTemp whose idEMP equals idEmp. When no row matches or the query
     * fails, it returns the blank object created here instead.
     */
    public PedidoTemp getPedidoTempByPrefId(String idEmp) {
        PedidoTemp pedidoTemp = new PedidoTemp();
        try {
            QueryBuilder<PedidoTemp, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("idEMP", idEmp);

            PreparedQuery<PedidoTemp> preparedQuery = queryBuilder.prepare();

            // fica com o último registro encontrado
            List<PedidoTemp> list = dao.query(preparedQuery);
            // Each pass overwrites pedidoTemp, so with three matching rows the third one in query
            // order is returned. With no rows the blank instance stays.
            for (int i = 0; i < list.size(); i++) {
                pedidoTemp = list.get(i);
            }
            if (pedidoTemp == null) {
                return new PedidoTemp();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (pedidoTemp == null) {
                return new PedidoTemp();
            }

        }finally {
            if (pedidoTemp == null) {
                return new PedidoTemp();
            }
        }
        return pedidoTemp;
    }

    /**
     * Writes the listed columns from pedidoTemp into every row whose idPedido matches. The filter
     * is on idPedido alone, with no idEMP condition, and any column not listed here keeps its
     * stored value.
     */
    public void PostPedidoTemp(int idPedido, PedidoTemp pedidoTemp) {
        try {
            UpdateBuilder<PedidoTemp, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idPedido", idPedido);

            updateBuilder.updateColumnValue("TIPO", pedidoTemp.getTipo());
            updateBuilder.updateColumnValue("DATA_CADASTRO", pedidoTemp.getDataCadastro());
            updateBuilder.updateColumnValue("VALOR_PEDIDO", pedidoTemp.getValorPedido());
            updateBuilder.updateColumnValue("SITUACAO", pedidoTemp.getSituacao());
            updateBuilder.updateColumnValue("NUMERO_CLIENTE", pedidoTemp.getNumeroCliente());
            updateBuilder.updateColumnValue("CGC_CLIENTE", pedidoTemp.getCgcCliente());
            updateBuilder.updateColumnValue("FORMA_PAGAMENTO", pedidoTemp.getFormaPagamento());
            updateBuilder.updateColumnValue("OBS", pedidoTemp.getObs());

            updateBuilder.updateColumnValue("DATA_PEDIDO", pedidoTemp.getDataPedido());
            updateBuilder.updateColumnValue("DESCONTO_PEDIDO", pedidoTemp.getDescontoPedido());
            updateBuilder.updateColumnValue("SUBTOTAL_PEDIDO", pedidoTemp.getSubtotalPedido());
            updateBuilder.updateColumnValue("ACRESCIMO_PEDIDO", pedidoTemp.getAcrescimoPedido());
            updateBuilder.updateColumnValue("DATA_EMISSAO", pedidoTemp.getDataEmissao());

            updateBuilder.updateColumnValue("PERCENTUAL_DESCONTO", pedidoTemp.getPercentualDesconto());
            updateBuilder.updateColumnValue("DESCONTOS_ADICIONAL", pedidoTemp.getDescontosAdicional());
            updateBuilder.updateColumnValue("TABELA_PRECO", pedidoTemp.getTabelaPreco());
            updateBuilder.updateColumnValue("GRUPO_TIPO_LINHA", pedidoTemp.getGrupoTipoLinha());
            updateBuilder.updateColumnValue("FRETE_POR_CONTA", pedidoTemp.getFretePorConta());

            updateBuilder.updateColumnValue("USUARIO_CADASTRO", pedidoTemp.getUsuarioCadastro());
            updateBuilder.updateColumnValue("DATA_ENTREGA_SOLICITADA", pedidoTemp.getDataEntregaSolicitada());
            updateBuilder.updateColumnValue("CGC_REPRESENTANTE", pedidoTemp.getCgcRepresentante());

            // The statement is built and run only here, once, after all column values are set. Any
            // exception is printed and the method returns normally.
            updateBuilder.update();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
