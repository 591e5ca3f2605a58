package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.connection.DataBaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

/**
 * Base of the DAOs: each DAO is its own DataBaseHelper holding an ORMLite DAO for entity E, keyed
 * by an int id.
 */
public class GenericDao<E> extends DataBaseHelper<E> {
	protected Dao<E, Integer> dao;

	public GenericDao(Context context, Class<E> type) throws SQLException {
		super(context);
		dao = DaoManager.createDao(getConnectionSource(), type);
	}

	/**
	 * A plain create: the row always becomes a new row, even when the same object is inserted again.
	 */
	public void insert(E entity) throws SQLException {
		dao.create(entity);
	}

	/**
	 * Writes every column of the row with the entity's id. Errors are only printed.
	 */
	public void update(E entity) {
		try {
			dao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when no row has this id, or on error.
	 */
	public E getById(int id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null when the table is empty. Needs no id field.
	 */
	public E getFirst() throws SQLException {
		return dao.queryBuilder().queryForFirst();
	}

	/**
	 * Errors are only printed.
	 */
	public void deleteById(int id) {
		try {
			dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
