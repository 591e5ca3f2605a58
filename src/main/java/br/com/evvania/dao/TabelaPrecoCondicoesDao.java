/*
 * Manages TabelaPrecoCondicoes rows, which carry a payment code (CODIGO_PAGTO), a table code
 * (CODIGO_TABELA) and two unit prices, for one company at a time via idEMP. A single lazily
 * created instance serves lookups by payment and table code, a distinct list of payment codes,
 * column updates by row id, and deletes by table code or by company. The update rethrows failures
 * as RuntimeException. The other methods print them and fall back to a blank object, an empty list
 * or false.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.TabelaPrecoCondicoes;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TabelaPrecoCondicoesDao extends GenericDao<TabelaPrecoCondicoes> {
    /**
     * instância singleton
     */
    private static TabelaPrecoCondicoesDao INSTANCE;

    /**
     * construtor privado
     */
    private TabelaPrecoCondicoesDao(Context context) throws SQLException {
        super(context, TabelaPrecoCondicoes.class);
    }

    /**
     * método singleton
     */
    public static synchronized TabelaPrecoCondicoesDao getInstance(Context context) throws SQLException {
        if(INSTANCE == null){
            INSTANCE = new TabelaPrecoCondicoesDao(context);
        }
        return INSTANCE;
    }

    /**
     * All three keys must match. queryForFirst returns null when nothing matches, and the blank
     * object is returned only if the query throws.
     */
    public TabelaPrecoCondicoes GetTabelaPrecoCondicoes(int codigoPagto, int codigoTabela, String idEmp) {
        TabelaPrecoCondicoes tabelaPrecoCondicoes = new TabelaPrecoCondicoes();
        try {

            QueryBuilder<TabelaPrecoCondicoes, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("CODIGO_PAGTO", codigoPagto).and().eq("CODIGO_TABELA", codigoTabela).and().eq("idEMP", idEmp);
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            ex.printStackTrace();
            return tabelaPrecoCondicoes;
        }
    }

    /**
     * Overwrites the two codes and both prices of the row with this id for the company.
     */
    public void PostTabelaPrecoCondicoes(int idTabelaPrecoCondicoes, TabelaPrecoCondicoes tabelaPrecoCondicoes, String idEmp) {
        try {

            UpdateBuilder<TabelaPrecoCondicoes, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idTABELA_PRECO_CONDICOES", idTabelaPrecoCondicoes).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("CODIGO_PAGTO", tabelaPrecoCondicoes.getCodigoPagto());
            updateBuilder.updateColumnValue("PRECO_UNITARIO", tabelaPrecoCondicoes.getPrecoUnitario());
            updateBuilder.updateColumnValue("PRECO_UNITARIO_NF", tabelaPrecoCondicoes.getPrecoUnitarioNf());
            updateBuilder.updateColumnValue("CODIGO_TABELA", tabelaPrecoCondicoes.getCodigoTabela());

            updateBuilder.update();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Wrapping the error in RuntimeException makes a failed update reach the caller, while
            // the other write methods in this class only print errors.
            throw new RuntimeException(ex);
        }
    }

    public List<TabelaPrecoCondicoes> GetListTabelaPrecoCondicoes (String idEmp) {
        List<TabelaPrecoCondicoes> listTabelaPrecoCondicoes = new ArrayList<>();
        try {

            QueryBuilder<TabelaPrecoCondicoes, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("idEMP", idEmp);
            // Only CODIGO_PAGTO is selected, with DISTINCT, so each payment code of the company
            // comes back once. For example, rows with codes 1, 1 and 3 yield two objects. Fields
            // outside the selection are not read from the table.
            queryBuilder.selectColumns("CODIGO_PAGTO").distinct();
            return dao.query(queryBuilder.prepare());
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            ex.printStackTrace();
            return listTabelaPrecoCondicoes;
        }
    }
    public Boolean DeleteTabelaPrecoCondicoes(String idEmp, String codigoTabela){
        try {
            DeleteBuilder<TabelaPrecoCondicoes, Integer> deleteBuilder = dao.deleteBuilder();
            // in() receives codigoTabela as the value to match, so this removes the company's
            // conditions for that table code.
            deleteBuilder.where().in("CODIGO_TABELA", codigoTabela).and().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Clears every condition of the company, whatever its table code.
     */
    public Boolean DeleteTabelaPrecoCondicoes(String idEmp){
        try {
            DeleteBuilder<TabelaPrecoCondicoes, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
