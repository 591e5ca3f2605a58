/*
 * Reads and edits a temporary order item table (PedidoItemTemp) through the inherited ORMLite dao
 * and one shared instance. Most reads are scoped to one idEMP and return one of these: the highest
 * SEQUENCIA, the row with the largest idPEDIDO_ITEM, all rows, or a projection of chosen columns.
 * Other lookups match NUMERO with VERSAO, or the collective label code, across every idEMP. Two
 * updates change either the unit price or the quantity columns of a single row found by
 * idPEDIDO_ITEM. Exceptions are caught and printed, so each method then returns its starting
 * default.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.PedidoItemTemp;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PedidoItemTempDao extends GenericDao<PedidoItemTemp> {

    /**
     * Lazily built instance shared by all callers; getInstance is synchronized to avoid building
     * two.
     */
    private static PedidoItemTempDao INSTANCE = null;

    private PedidoItemTempDao(Context context) throws SQLException {
        super(context, PedidoItemTemp.class);
    }

    public static synchronized PedidoItemTempDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new PedidoItemTempDao(context);
        }
        return INSTANCE;
    }

    public void DropAndCreateTable() {
        try {
            // Deletes all rows while keeping the table; nothing is dropped or recreated.
            TableUtils.clearTable(getConnectionSource(), PedidoItemTemp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/** retorna a ultima sequencia inserida no bando.
	 * @return valor da ultima sequencia(retorna -1 no caso de erro)
	 */
	public int getUltimaSequencia(String idEmp) {
		int ultimaSequencia = -1;
		try {
            QueryBuilder<PedidoItemTemp, Integer> builderQuery = dao.queryBuilder();
            builderQuery.where().eq("idEMP", idEmp);
            // With rows sorted by SEQUENCIA descending, the first holds the largest value. For
            // example, stored sequences 1, 3 and 2 give 3.
            builderQuery.orderBy("SEQUENCIA", false);
            PreparedQuery<PedidoItemTemp> query = builderQuery.prepare();
            List<PedidoItemTemp> lista = dao.query(query);
			if (lista != null && lista.size() > 0) {
				ultimaSequencia = lista.get(0).getSequencia();
			}
			else {
				// An idEMP with no rows gives 0, which keeps -1 only for the exception path.
				ultimaSequencia = 0;
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ultimaSequencia;
	}

	/**
	 * Returns the idEMP's row with the largest idPEDIDO_ITEM. The result is null when that idEMP
	 * has no rows; the blank object is returned only after an exception.
	 */
	public PedidoItemTemp GetPedidoItemTempLastId(String idEmp) {
		PedidoItemTemp returnPedidoItemTemp = new PedidoItemTemp();
		try {
            QueryBuilder<PedidoItemTemp, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("idEMP", idEmp);
            // This chained queryForFirst runs the query once and its result is unused. The orderBy
            // it sets stays on the builder, which the next line prepares and runs again.
            queryBuilder.orderBy("idPEDIDO_ITEM", false).queryForFirst();
            returnPedidoItemTemp = (PedidoItemTemp) dao.queryForFirst(queryBuilder.prepare());
		}
		catch (Exception ex) {
            ex.printStackTrace();
		}

		return returnPedidoItemTemp;
	}

    public List<PedidoItemTemp> getListPedidoItemTemp(String idEmp) {
        List<PedidoItemTemp> list = new ArrayList<PedidoItemTemp>();
        try {
            QueryBuilder<PedidoItemTemp, Integer> queryBuilder = dao.queryBuilder();
            Where<PedidoItemTemp, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp);
            PreparedQuery<PedidoItemTemp> stmt = queryBuilder.prepare();

            list = dao.query(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches NUMERO and VERSAO across every idEMP. queryForFirst yields null when no row matches,
     * and the blank object is kept only after an exception.
     */
    public PedidoItemTemp getPedidoItemTemp(Integer listNumero, Integer listVersao) {
        PedidoItemTemp retorno = new PedidoItemTemp();

        try {
            QueryBuilder<PedidoItemTemp, Integer> qb = dao.queryBuilder();
            qb.where().eq("NUMERO", listNumero).and().eq("VERSAO", listVersao);
            PreparedQuery<PedidoItemTemp> preparedQuery = qb.prepare();

            retorno = dao.queryForFirst(preparedQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retorno;
    }

    /**
     * Looks up by CODIGO_ETIQUETA_COLETIVA across every idEMP. The result is null when nothing
     * matches, and a blank object only after an exception.
     */
    public PedidoItemTemp getByCodigoEtiqueta(int etiquetaColetiva) {
        PedidoItemTemp listCodigoEtiqueta = new PedidoItemTemp();

        try {

            QueryBuilder<PedidoItemTemp, Integer> builderQuery = dao.queryBuilder();
            builderQuery.where().eq("CODIGO_ETIQUETA_COLETIVA", etiquetaColetiva);
            listCodigoEtiqueta = (PedidoItemTemp) dao.queryForFirst(builderQuery.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listCodigoEtiqueta;
    }

    /**
     * Selects only idPEDIDO_ITEM and VERSAO, so the other fields of the returned items stay at
     * their defaults. The raw ArrayList cast relies on the list type the dao returns.
     */
    public ArrayList<PedidoItemTemp> getCoresInseridas(String idEmp) {
        ArrayList<PedidoItemTemp> pedidoItemCores = new ArrayList<PedidoItemTemp>();

        List<String> nomeColunas = new ArrayList<String>();
        nomeColunas.add("idPEDIDO_ITEM");
        nomeColunas.add("VERSAO");
        try {
            QueryBuilder<PedidoItemTemp, Integer> queryBuilder;
            queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns(nomeColunas).where().eq("idEMP", idEmp);
            PreparedQuery<PedidoItemTemp> stmt = queryBuilder.prepare();

            pedidoItemCores = (ArrayList) dao.query(stmt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pedidoItemCores;
    }

    /**
     * Projection of thirteen columns for the idEMP's rows. Unlisted columns, idEMP among them, are
     * not filled on the returned objects.
     */
    public List<PedidoItemTemp> GetListPedidoItemTempFilters(String idEmp) {
        List<PedidoItemTemp> retorno = new ArrayList<PedidoItemTemp>();

        List<String> nomeColunas = new ArrayList<String>();
        nomeColunas.add("idPEDIDO_ITEM");
        nomeColunas.add("SEQUENCIA");
        nomeColunas.add("NUMERO");
        nomeColunas.add("MODELO");
        nomeColunas.add("MODELO_REF");
        nomeColunas.add("TOTAL_PARES");
        nomeColunas.add("PRECO_UNIT");
        nomeColunas.add("NOTA_FISCAL");
        nomeColunas.add("DATA_EMISSAO_NF");
        nomeColunas.add("VERSAO");
        nomeColunas.add("GRADE");
        nomeColunas.add("QTE_CAIXAS");
        nomeColunas.add("PARES_CAIXA");
        try {
            QueryBuilder<PedidoItemTemp, Integer> queryBuilder;

            queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns(nomeColunas).where().eq("idEMP", idEmp);
            PreparedQuery<PedidoItemTemp> stmt = queryBuilder.prepare();

            retorno = dao.query(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }

    /**
     * Sets PRECO_UNIT on the single row with this id; an id with no row changes nothing.
     */
    public void UpdatePrecoUnit(int idPedidoItem, Double precoUnit) {
        try {
            UpdateBuilder<PedidoItemTemp, Integer> ub = dao.updateBuilder();
            ub.where().eq("idPEDIDO_ITEM", idPedidoItem);
            ub.updateColumnValue("PRECO_UNIT", precoUnit);
            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the box and pair quantities from the given object onto the row that matches the
     * object's own idPedidoItem, so that id must point to an existing row. All other columns keep
     * their stored values.
     */
    public void UpdateQuantidade(PedidoItemTemp novoPedidoItemTemp) {
        try {
            UpdateBuilder<PedidoItemTemp, Integer> ub = dao.updateBuilder();
            ub.where().eq("idPEDIDO_ITEM", novoPedidoItemTemp.getIdPedidoItem());
            ub.updateColumnValue("QTE_VOLUMES", novoPedidoItemTemp.getQteVolumes());
            ub.updateColumnValue("PARES_CAIXA", novoPedidoItemTemp.getParesCaixa());
            ub.updateColumnValue("TOTAL_PARES", novoPedidoItemTemp.getTotalPares());
            ub.updateColumnValue("QTE_CAIXAS", novoPedidoItemTemp.getQteCaixas());
            ub.updateColumnValue("QTE_VOLUMES", novoPedidoItemTemp.getQteVolumes());
            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
