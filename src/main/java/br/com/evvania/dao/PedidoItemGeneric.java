/*
 * Creates two ORMLite daos over the helper's connection source, one for the element type E and one
 * for a join type T. Both daos are built once in setDao, which each constructor calls after
 * storing the class objects. getPedidoItemNumero uses them to find an item's id: it joins a
 * SEQUENCIA filter on E with a NUMERO filter on T.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.connection.DataBaseHelper;
import br.com.evvania.models.database.PedidoItem;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PedidoItemGeneric<E, T> extends DataBaseHelper<E> {
	private Class<E> typeE;
	private Class<T> typeT;
	private Dao<E, Integer> dao;
	private Dao<T, Integer> daoJoin;
	private GenericRawResults<String[]> result;

	public PedidoItemGeneric(Context context, Class<E> typeE, Class<T> typeT) {
		super(context);
		this.typeE = typeE;
		this.typeT = typeT;
		setDao();
	}

	public PedidoItemGeneric(Context context, Class<E> typeE) {
		super(context);
		this.typeE = typeE;
		setDao();
	}

	/**
	 * Both daos share the connection source supplied by DataBaseHelper; any exception is printed,
	 * and a dao that failed to build stays null.
	 */
	protected void setDao() {
		try {
			dao = DaoManager.createDao(getConnectionSource(), typeE);
			daoJoin = DaoManager.createDao(getConnectionSource(), typeT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The unchecked casts need E to be PedidoItem for the results to be read correctly. The join
	 * returns the E rows whose SEQUENCIA equals idPedidoItem and whose related T row has the given
	 * NUMERO; the id of the first row is returned. A SQLException is rethrown to the caller. Other
	 * exceptions are printed, after which the first element of the list is read again.
	 */
	public int getPedidoItemNumero(int idPedidoItem,int numero) throws SQLException {
		List<PedidoItem> listPedidoItem = new ArrayList<PedidoItem>();
        try {
            QueryBuilder<PedidoItem, Integer> pedidoItem = (QueryBuilder<PedidoItem, Integer>) dao.queryBuilder();
            pedidoItem.where().eq("SEQUENCIA", idPedidoItem);

            QueryBuilder<T, Integer> pedido = daoJoin.queryBuilder();
            pedido.where().eq("NUMERO", numero);
            listPedidoItem = (List<PedidoItem>) pedidoItem.join(pedido).query();

            return listPedidoItem.get(0).getIdPedidoItem();
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listPedidoItem.get(0).getIdPedidoItem();
    }
}
