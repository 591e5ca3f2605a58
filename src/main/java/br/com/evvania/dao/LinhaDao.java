/*
 * Queries and maintains line rows per company, filtered by idEMP. The shared instance comes from
 * getInstance. Single lookups go by CODIGO, and list lookups go by a set of FK_LINHA values and
 * return only ids. Updates rewrite four columns by idLINHA, and a delete drops rows whose CODIGO
 * differs from a kept value. Failures are printed and the default return value is kept.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Linha;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LinhaDao extends GenericDao<Linha> {

	private static LinhaDao INSTANCE = null;

	/**
	 * Construtor privado
	 *
	 * @param context
	 * @throws SQLException
	 */
	private LinhaDao(Context context) throws SQLException {
		super(context, Linha.class);
	}

	/**
	 * Busca a instancia sincronizada
	 *
	 * @return LinhaDao
	 */
	public static synchronized LinhaDao getInstance(Context context)
			throws SQLException {
		// Same lazy singleton pattern; only the first context is used.
		if (INSTANCE == null)
			INSTANCE = new LinhaDao(context);
		return INSTANCE;
	}

	public Linha getLinha(int codigo, String idEmp) {

		Linha linha = new Linha();
		try {
			QueryBuilder<Linha, Integer> qb = dao.queryBuilder();

			qb.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);
			PreparedQuery<Linha> query = qb.prepare();
			// Null when the company has no row with this CODIGO; the new Linha is returned only if
			// the query throws.
			linha = dao.queryForFirst(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return linha;
	}

	/**
	 * Carregar linha especifica.
	 *
	 * @param fkLinhas, lista de linhas que é para filtrar
	 * @return Linhas filtradas.
	 */
	public List<Linha> getListLinha(ArrayList<Integer> fkLinhas, String idEmp) {
		List<Linha> listaLinha = new ArrayList<>();
		//Informando quais colunas devem ser buscadas
		List<String> colunas = new ArrayList<String>();
		colunas.add("idLINHA");

		try {
			QueryBuilder<Linha, Integer> qb = dao.queryBuilder();
			// Only idLINHA is selected, so every other field of the returned Linha objects keeps
			// its default; a row matches when its FK_LINHA equals any value in fkLinhas.
			qb
					.selectColumns(colunas)
					.where().in("FK_LINHA", fkLinhas)
					.and().eq("idEMP", idEmp);
			listaLinha = dao.query(qb.prepare());
			qb.reset();
		} catch (Exception e) {
			Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
			e.printStackTrace();
		}

		return listaLinha;
	}

	public void postLinha(int idLinha, Linha linha, String idEmp) {
		try {
			UpdateBuilder<Linha, Integer> ub = dao.updateBuilder();

			// Rewrites DESCRICAO, FK_CLASSIFICACAO, LINHA and FK_LINHA; nothing changes when the
			// id and company do not both match.
			ub.where().eq("idLINHA", idLinha).and().eq("idEMP", idEmp);
			ub.updateColumnValue("DESCRICAO", linha.getDescricao());
			ub.updateColumnValue("FK_CLASSIFICACAO", linha.getFkClassificacao());
			ub.updateColumnValue("LINHA", linha.getLinha());
			ub.updateColumnValue("FK_LINHA", linha.getFkLinha());
			ub.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean deleteLinha(String codigo, String idEmp) {
		try {
			DeleteBuilder<Linha, Integer> db = dao.deleteBuilder();

			// Deletes every row of the company whose CODIGO is not this single value; true means
			// the statement ran, not that anything was removed.
			db.where().notIn("CODIGO", codigo).and().eq("idEMP", idEmp);
			db.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
