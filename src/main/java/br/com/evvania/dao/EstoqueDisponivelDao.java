/*
 * Tracks available stock per model, version and shoe size for a company, with a quantidadeTemp
 * column that is written separately from the other stock fields. Rows are found either by their
 * idEstoqueDisponivel key or by the model, version and size triple. quantidadeTemp can be set,
 * zeroed for a whole company, or reduced by an amount through a read followed by a write.
 * EstoqueDisponivelUpdate rewrites the other fields but leaves quantidadeTemp alone, so a refresh
 * keeps whatever it holds. Errors are printed and swallowed, and the shared instance comes from
 * getInstance.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.EstoqueDisponivel;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class EstoqueDisponivelDao extends GenericDao<EstoqueDisponivel> {

	private static EstoqueDisponivelDao INSTANCE;

	private EstoqueDisponivelDao(Context context) throws SQLException {
        super(context, EstoqueDisponivel.class);
	}

    /**
     * Synchronized lazy creation; every caller shares the instance built with the first context.
     */
    public static synchronized EstoqueDisponivelDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new EstoqueDisponivelDao(context);
        }
        return INSTANCE;
    }

	/**
	 * Matches the key and company; null if no row matches, the preset empty object only on an
	 * exception.
	 */
	public EstoqueDisponivel getEstoqueDisponivel(int idEstoqueDisponivel, String idEmp) {
		EstoqueDisponivel estoqueDisponivel = new EstoqueDisponivel();
		try {
            QueryBuilder<EstoqueDisponivel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("idEstoqueDisponivel", idEstoqueDisponivel)
                    .and()
                    .eq("idEMP", idEmp);


			estoqueDisponivel = dao.queryForFirst(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return estoqueDisponivel;
	}

	/**
	 * Logs the SQL before querying. Returns the first row for the model, version and size triple
	 * in this company, or null if none.
	 */
	public EstoqueDisponivel getEstoqueDisponivel(int modelo, int versao, int tamanhoCalcado, String idEmp) {
		EstoqueDisponivel estoqueDisponivel = new EstoqueDisponivel();
		try {
            QueryBuilder<EstoqueDisponivel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("modelo", modelo)
                    .and()
                    .eq("versao", versao)
                    .and()
                    .eq("tamanhoCalcado", tamanhoCalcado)
                    .and()
                    .eq("idEMP", idEmp);

			Log.i("Info","getEstoqueDisponivelByModeloVersaoTamanho: "+queryBuilder.prepareStatementString());

			estoqueDisponivel = dao.queryForFirst(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return estoqueDisponivel;
	}

	/**
	 * Sets quantidadeTemp to an absolute value, not an increment, on every row matching model,
	 * version, size (passed as grade) and company.
	 */
	public void UpdateQuantidadeTemp(int modelo, int versao, int grade, int quantidadeTemp, String idEmp) {
		try {
			UpdateBuilder<EstoqueDisponivel, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("modelo", modelo).and().eq("versao", versao).and().eq("tamanhoCalcado", grade)
			.and().eq("idEMP", idEmp);

			updateBuilder.updateColumnValue("quantidadeTemp", quantidadeTemp);
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by key alone, without a company filter, and sets an absolute value.
	 */
	public void UpdateQuantidadeTemp(int idEstoqueDisponivel, int quantidadeTemp) {
		try {
			UpdateBuilder<EstoqueDisponivel, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("idEstoqueDisponivel", idEstoqueDisponivel);
			updateBuilder.updateColumnValue("quantidadeTemp", quantidadeTemp);
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets quantidadeTemp to 0 on every row of the company.
	 */
	public void zerarQuantidadeTemp(String idEmp) {
		try {
			UpdateBuilder<EstoqueDisponivel, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("idEMP", idEmp);
			updateBuilder.updateColumnValue("quantidadeTemp", 0);
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the current row, then writes quantidadeTemp minus quantidadeNota. With 10 stored and 3
	 * on the note the row becomes 7; a larger note makes it negative, since nothing clamps the
	 * result.
	 */
	public void UpdateDiminuirQuantidadeTemp(int modelo, int versao, int tamanhoCalcado, int quantidadeNota, String idEmp) {
		try {
			// If no row matches, this returns null and the getter call below throws. The catch
			// absorbs that, so nothing is written.
			EstoqueDisponivel estoqueDisponivel = getEstoqueDisponivel(modelo, versao, tamanhoCalcado, idEmp);

			UpdateBuilder<EstoqueDisponivel, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("modelo", modelo).and().eq("versao", versao).and().eq("tamanhoCalcado", tamanhoCalcado)
			.and().eq("idEMP", idEmp);

			updateBuilder.updateColumnValue("quantidadeTemp", estoqueDisponivel.getQuantidadeTemp() - quantidadeNota);

			Log.i("Info", "EstoqueDisponivelUpdateDiminuirQuantidadeTemp: "+updateBuilder.prepareStatementString());
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites ativo, modelo, versao, colecao, tamanhoCalcado, quantidade, quantidadeAdicional and
	 * validarEstoqueDisponivel for the row with this key and company. quantidadeTemp is not among
	 * them.
	 */
	public void EstoqueDisponivelUpdate(EstoqueDisponivel estoqueDisponivel, String idEmp) {
		try {
			UpdateBuilder<EstoqueDisponivel, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("idEstoqueDisponivel", estoqueDisponivel.getIdEstoqueDisponivel())
			.and().eq("idEMP", idEmp);

			updateBuilder.updateColumnValue("ativo", estoqueDisponivel.getAtivo());			
			updateBuilder.updateColumnValue("modelo", estoqueDisponivel.getModelo());
			updateBuilder.updateColumnValue("versao", estoqueDisponivel.getVersao());
			updateBuilder.updateColumnValue("colecao",  estoqueDisponivel.getColecao());
			updateBuilder.updateColumnValue("tamanhoCalcado",  estoqueDisponivel.getTamanhoCalcado());
			updateBuilder.updateColumnValue("quantidade",  estoqueDisponivel.getQuantidade());
			updateBuilder.updateColumnValue("quantidadeAdicional",  estoqueDisponivel.getQuantidadeAdicional());
			updateBuilder.updateColumnValue("validarEstoqueDisponivel",  estoqueDisponivel.getValidarEstoqueDisponivel());
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
