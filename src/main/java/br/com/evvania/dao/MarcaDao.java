/*
 * Loads and maintains brand rows of one company, selected by the idEMP column. getInstance hands
 * out a single shared instance. Two list methods build the same query, loading just the id and the
 * brand name. A single brand is read by CODIGO, its name can be rewritten by id, and rows whose
 * CODIGO differs from a given value can be deleted. Exceptions are printed, leaving an empty list,
 * the blank default or false.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.Marca;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MarcaDao extends GenericDao<Marca> {

	private static MarcaDao INSTANCE = null;

	/**
	 * Construtor privado
	 * 
	 * @param context
	 * @throws SQLException
	 */
	private MarcaDao(Context context) throws SQLException {
		super(context, Marca.class);
	}

	/**
	 * Busca a instancia sincronizada
	 * 
	 * @return MarcaDao
	 */
	public static synchronized MarcaDao getInstance(Context context)
			throws SQLException {
		// The first context wins; synchronized keeps a single instance across threads.
		if (INSTANCE == null)
			INSTANCE = new MarcaDao(context);
		return INSTANCE;
	}

	public List<Marca> GetListMarca(String idEmp) {

		List<Marca> listaMarca = new ArrayList<Marca>();

		//Informando quais colunas devem ser buscadas
		List<String> colunas = new ArrayList<String>();
		colunas.add("idMarca");
		colunas.add("NOME_MARCA");

		try {
			QueryBuilder<Marca, Integer> queryBuilder = dao.queryBuilder();

			// Only idMarca and NOME_MARCA are filled in the returned objects; all other fields
			// stay at their defaults.
			queryBuilder
					.selectColumns(colunas)
					.where()
					.eq("idEMP", idEmp);

			listaMarca = dao.query(queryBuilder.prepare());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaMarca;
	}

	/**
	 * carregar as marcas
	 * @param idEmp
	 * @return
	 */
	public List<Marca> getMarcasByIdEmp(String idEmp) {

		List<Marca> listaMarca = new ArrayList<Marca>();

		//Informando quais colunas devem ser buscadas
		List<String> colunas = new ArrayList<String>();
		colunas.add("idMarca");
		colunas.add("NOME_MARCA");

		try {
			QueryBuilder<Marca, Integer> queryBuilder = dao.queryBuilder();

			// Uses the same columns and filter as GetListMarca, so both methods return the same
			// rows.
			queryBuilder
					.selectColumns(colunas)
					.where()
					.eq("idEMP", idEmp);

			listaMarca = dao.query(queryBuilder.prepare());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaMarca;
	}


	public Marca GetMarca(int codigo, String idEmp) {

		Marca marca = new Marca();

		try {
			QueryBuilder<Marca, Integer> qb = dao.queryBuilder();
			qb
		    		.where()
		    		.eq("CODIGO", codigo)
					.and()
		    		.eq("idEMP", idEmp);
			PreparedQuery<Marca> pq = qb.prepare();

			// Returns null when the company has no brand with this CODIGO.
			marca = dao.queryForFirst(pq);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		

		return marca;
	}
	
	public void PostMarca(int idMarca, Marca marca, String idEmp) {
		
		try {
			UpdateBuilder<Marca, Integer> ub = dao.updateBuilder();

			ub
					.where()
					.eq("idMarca", idMarca)
					.and()
					.eq("idEMP", idEmp);
			// Only NOME_MARCA is written, on the row matching both idMarca and idEMP.
			ub.updateColumnValue("NOME_MARCA", marca.getNomeMarca());
			ub.update();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean DeleteMarca(String codigo, String idEmp) {
		
		boolean ok = true;
		try {
			DeleteBuilder<Marca, Integer> db = dao.deleteBuilder();
			
			// Removes every brand of the company whose CODIGO is not this single value; ok stays
			// true unless the delete throws.
			db
					.where()
					.notIn("CODIGO", codigo)
					.and()
					.eq("idEMP", idEmp);
			db.delete();

		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
}
