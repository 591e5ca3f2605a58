/*
 * Reads and updates model rows of one company, keyed by idEMP. The single instance is created
 * through getInstance, and building it also fetches the shared FichaTecnicaHDDao instance. The
 * listing methods select a subset of columns, either a fixed set or one chosen by the caller, and
 * the single lookup matches the MODELO column. Updates rewrite seven columns by idMODELOS, and a
 * delete drops rows whose MODELO differs from a kept value. Errors are printed and swallowed.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.Modelos;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ModelosDao extends GenericDao<Modelos> {
	private static ModelosDao INSTANCE = null;
	private FichaTecnicaHDDao daoFichaTecnicaHd;

	/**
	 * Construtor privado
	 *
	 * @param context
	 * @throws SQLException
	 */
	private ModelosDao(Context context) throws SQLException {
		super(context, Modelos.class);
		// An SQLException from this lookup propagates out of the constructor and out of
		// getInstance, leaving INSTANCE null so a later call retries.
		daoFichaTecnicaHd = FichaTecnicaHDDao.getInstance(context);
	}

	/**
	 * Busca a instancia sincronizada
	 *
	 * @return ModelosDao
	 */
	public static synchronized ModelosDao getInstance(Context context)
			throws SQLException {
		// Lazy singleton; context arguments after the first call are ignored.
		if (INSTANCE == null)
			INSTANCE = new ModelosDao(context);
		return INSTANCE;
	}

	public ArrayList<Modelos> getListModelos(String idEmp) {
		ArrayList<Modelos> listaModelos = new ArrayList<>();
		//Informando quais colunas devem ser buscadas
		ArrayList<String> colunas = new ArrayList<>();
		colunas.add("idMODELOS");
		colunas.add("MODELO");
		colunas.add("PRECO_VENDA");
		colunas.add("DESCRICAO");
		colunas.add("FK_LINHA");
		colunas.add("BLOQ_PED_SIDI");

		try {
			QueryBuilder<Modelos, Integer> qb = dao.queryBuilder();
			// Six columns are loaded. Under SQL comparison rules a NULL BLOQ_PED_SIDI fails the
			// not-equal test, so only rows with a non-null value other than N are listed.
			qb
					.selectColumns(colunas)
					.where()
					.eq("idEMP", idEmp)
					.and()
					.ne("BLOQ_PED_SIDI", "N");

			listaModelos = (ArrayList<Modelos>) dao.query(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaModelos;
	}

	/**
	 * Busca os modelos filtrando as colunas que devem ser carregadas
	 * @param idEmp
	 * @param listaColunas<String>
	 * @return List<Modelos>
	 * */

	public List<Modelos> GetModelosFiltered(String idEmp, List<String> listaColunas) {
		List<Modelos> listaModelos = new ArrayList<>();
		try {
			QueryBuilder<Modelos, Integer> queryBuilder = dao.queryBuilder();

			// Fields whose columns are not in listaColunas keep their defaults in the results.
			queryBuilder
					.selectColumns(listaColunas)
					.where()
					.eq("idEMP", idEmp);

			listaModelos = dao.query(queryBuilder.prepare());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaModelos;
	}

	public Modelos getModelosByCodigo(int codigo, String idEmp) {

		Modelos modelos = new Modelos();
		try {
			QueryBuilder<Modelos, Integer> qb = dao.queryBuilder();

			// codigo is compared with the MODELO column, not with CODIGO.
			qb
					.where()
					.eq("MODELO", codigo)
					.and()
					.eq("idEMP", idEmp);
			modelos = dao.queryForFirst(qb.prepare());
			qb.reset();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing row becomes a blank Modelos, so callers never receive null.
		return modelos != null ? modelos : new Modelos();
	}

	public void PostModelos(int idModelos, Modelos modelos, String idEmp) {

		try {
			UpdateBuilder<Modelos, Integer> ub = dao.updateBuilder();

			ub
					.where()
					.eq("idMODELOS", idModelos)
					.and()
					.eq("idEMP", idEmp);
			// Seven columns are written on the row matching idMODELOS and idEMP; if no row
			// matches, nothing changes.
			ub.updateColumnValue("DESCRICAO", modelos.getDescricao());
			ub.updateColumnValue("FK_LINHA", modelos.getFkLinha());
			ub.updateColumnValue("CLASSIF_FISCAL", modelos.getClassificacaoFiscal());
			ub.updateColumnValue("UNIDADES_VOLUME", modelos.getUnidadesVolume());
			ub.updateColumnValue("PRECO_VENDA", modelos.getPrecoVenda());
			ub.updateColumnValue("PRECO_VENDA_NF", modelos.getPrecoVendaNf());
			ub.updateColumnValue("BLOQ_PED_SIDI", modelos.getBloqPedSidi());
			ub.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean DeleteModelos(String modelo, String idEmp) {
		boolean ok = true;
		try {
			DeleteBuilder<Modelos, Integer> db = dao.deleteBuilder();

			// Deletes all models of the company whose MODELO differs from this single value.
			db
					.where()
					.notIn("MODELO", modelo)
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
