/*
 * Keeps financial entries looked up by the FK_CGC_DESTINO column, with no company filter on reads
 * or writes. A single shared instance comes from getInstance. The table can be dropped and
 * recreated, one entry can be read by FK_CGC_DESTINO, and the open value and average delay of
 * matching entries can be overwritten in place. Errors are printed and swallowed.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.LancamentoFinanceiro;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class LancamentoFinanceiroDao extends GenericDao<LancamentoFinanceiro> {
	private static LancamentoFinanceiroDao INSTANCE = null;

	/**
	 * Construtor privado
	 * 
	 * @param context
	 * @throws java.sql.SQLException
	 */
	private LancamentoFinanceiroDao(Context context) throws SQLException {
		super(context, LancamentoFinanceiro.class);
	}

	/**
	 * Busca a instancia sincronizada
	 * 
	 * @return LancamentoFinanceiroDao
	 */
	public static synchronized LancamentoFinanceiroDao getInstance(
			Context context) throws SQLException {
		// Lazily built single instance; context arguments after the first call are ignored.
		if (INSTANCE == null)
			INSTANCE = new LancamentoFinanceiroDao(context);
		return INSTANCE;
	}

	public void DropAndCreateTable() {
		try {

			// ignoreErrors is true here: a missing table does not stop it being created.
			TableUtils.dropTable(getConnectionSource(),
					LancamentoFinanceiro.class, true);
			TableUtils.createTable(getConnectionSource(),
					LancamentoFinanceiro.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LancamentoFinanceiro GetLancamentoFinanceiro(int fkCgcDestino) {

		LancamentoFinanceiro lancamento = new LancamentoFinanceiro();

		try {
			QueryBuilder<LancamentoFinanceiro, Integer> queryBuilder = dao
					.queryBuilder();

			queryBuilder.where().eq("FK_CGC_DESTINO", fkCgcDestino);

			PreparedQuery<LancamentoFinanceiro> query = queryBuilder.prepare();

			// queryForFirst yields null when no row matches, so callers receive null then; the
			// blank object survives only if building or running the query throws.
			lancamento = dao.queryForFirst(query);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return lancamento;
	}

	public void PostLancamentoFinanceiro(int fkCgcDestino,
			LancamentoFinanceiro lancamentoFinanceiro) {

		try {
			UpdateBuilder<LancamentoFinanceiro, Integer> ub = dao
					.updateBuilder();

			// Every row with this FK_CGC_DESTINO is updated, and only VALOR_ABERTO and
			// MEDIA_ATRASO are written.
			ub.where().eq("FK_CGC_DESTINO", fkCgcDestino);
			ub.updateColumnValue("VALOR_ABERTO",
					lancamentoFinanceiro.getValorAberto());
			ub.updateColumnValue("MEDIA_ATRASO",
					lancamentoFinanceiro.getMediaAtraso());
			ub.update();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
