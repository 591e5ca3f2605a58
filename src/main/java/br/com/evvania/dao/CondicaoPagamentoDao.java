/*
 * Serves payment condition rows for a company from the ORMLite dao inherited from GenericDao,
 * through one lazily built shared instance. Callers can list all of a company's conditions, or
 * only those whose minimum value the sale amount reaches, or fetch one by CODIGO. A sync can
 * rewrite a row's descriptive fields or delete rows no longer in its code list. Errors are
 * printed, some are also logged, and the method returns its preset default.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.CondicaoPagamento;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CondicaoPagamentoDao extends GenericDao<CondicaoPagamento> {

	private static CondicaoPagamentoDao INSTANCE;

	private CondicaoPagamentoDao(Context context) throws SQLException {
        super(context, CondicaoPagamento.class);
	}

    /**
     * Synchronized so only one instance is ever built; later calls get it back unchanged.
     */
    public static synchronized CondicaoPagamentoDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new CondicaoPagamentoDao(context);
        }
        return INSTANCE;
    }

	/**
	 * Every condition of the company, unfiltered; an empty list if the query throws.
	 */
	public List<CondicaoPagamento> GetListCondicaoPagamento(String idEmp) {
		List<CondicaoPagamento> list = new ArrayList<CondicaoPagamento>();
		try {
			QueryBuilder<CondicaoPagamento, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.where().eq("idEMP", idEmp);

			list = dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			Log.i("Info","Erro ao recuperar objeto CondicaoPagamento");
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * null from queryForFirst when no row matches; the preset empty object only when the query
	 * throws.
	 */
	public CondicaoPagamento getCondicaoPagamento(int codigo, String idEmp) {
		CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
		try {
			QueryBuilder<CondicaoPagamento, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);

			condicaoPagamento  =  dao.queryForFirst(queryBuilder.prepare());
		} catch (Exception e) {
			Log.i("Info","Erro ao recuperar objeto CondicaoPagamento");
			e.printStackTrace();
		}
		return condicaoPagamento;
	}
	
	/**
	 * between is inclusive at both ends. With valorVendido 500.0, minimums from 1 to 500 qualify,
	 * while a minimum of 0 or 600 is left out.
	 */
	public List<CondicaoPagamento> GetListCondicaoPagamento(Double valorVendido, String idEmp) {
		List<CondicaoPagamento> listCondicao  = new ArrayList<CondicaoPagamento>();
		try {
			QueryBuilder<CondicaoPagamento, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.where().eq("idEMP", idEmp).and().between("VALOR_MINIMO_CONDICAO", 1, valorVendido);

			listCondicao  =  dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			Log.i("Info","Erro ao recuperar objeto CondicaoPagamento");
			e.printStackTrace();
		}
		return listCondicao;
	}
	
	/**
	 * Matches the idCONDICAO_PAGAMENTO key and company, then rewrites description, average term
	 * and minimum value.
	 */
	public void PostCondicaoPagamento(int codigo, CondicaoPagamento condicaoPagamento, String idEmp) {
		try {
			UpdateBuilder<CondicaoPagamento, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("idCONDICAO_PAGAMENTO", codigo).and().eq("idEMP", idEmp);
			updateBuilder.updateColumnValue("DESCRICAO", condicaoPagamento.getDescricao());
			updateBuilder.updateColumnValue("PRAZO_MEDIO", condicaoPagamento.getPrazoMedio());
			updateBuilder.updateColumnValue("VALOR_MINIMO_CONDICAO", condicaoPagamento.getValorMinimoCondicao());
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true after the delete executes and false if it throws. The idEMP filter leaves other
	 * companies' rows untouched.
	 */
	public Boolean DeleteCondicaoPagamento(String stringCodigos, String idEmp) {
		try {			
            DeleteBuilder<CondicaoPagamento, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().notIn("CODIGO", stringCodigos).and().eq("idEMP", idEmp);
            Log.i("Info", "Delete TabelaPrecoHD SQL: " + deleteBuilder.prepareStatementString());
            deleteBuilder.delete();
            
            return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
