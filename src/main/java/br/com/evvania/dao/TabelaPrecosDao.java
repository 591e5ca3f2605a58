/*
 * Reads and maintains TabelaPrecos rows per company via idEMP, through one shared DAO. Each row
 * ties a CODIGO_TABELA_HD to a model and, optionally, a version. Lookups come in three precisions:
 * by table code; by table and model with no version; and by table, model and version. Each lookup
 * returns null when nothing matches and a blank object only on failure. The class also lists the
 * models of a table, updates key columns by row id, and deletes either all of a company's rows or
 * those of one CODIGO_TABELA_HD, the latter returning what it removed.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Modelos;
import br.com.evvania.models.database.TabelaPrecos;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TabelaPrecosDao extends GenericDao<TabelaPrecos> {

    /**
     * instância singleton
     */
    private static TabelaPrecosDao INSTANCE;

    /**
     * construtor privado
     */
    private TabelaPrecosDao(Context context) throws SQLException {
        super(context, TabelaPrecos.class);
    }

    /**
     * método singleton
     */
    public static synchronized TabelaPrecosDao getInstance(Context context) throws SQLException {
        if(INSTANCE == null){
            INSTANCE = new TabelaPrecosDao(context);
        }
        return INSTANCE;
    }

    /**
     * Collects the Modelos referenced by one table's rows. It skips rows without a model and
     * models whose BloqPedSidi is N, in either letter case.
     */
    public ArrayList<Modelos> getListModelos(int codigoTabelaHd, String idEmp) {
        ArrayList<Modelos> listModelos = new ArrayList<>();
        List<String> listFieldsSelect = new ArrayList<>();
        listFieldsSelect.add("CODIGO_MODELO");
        try {
            QueryBuilder<TabelaPrecos, Integer> queryBuilder = dao.queryBuilder();
            // Only CODIGO_MODELO is selected, since the rows are read just to reach their model.
            queryBuilder.selectColumns(listFieldsSelect).where().eq("CODIGO_TABELA_HD", codigoTabelaHd).and().eq("idEMP", idEmp);
            List<TabelaPrecos> listTabelaPrecos = dao.query(queryBuilder.prepare());
            for (TabelaPrecos tabPrec : listTabelaPrecos) {
                // The null check must come first, because calling getBloqPedSidi on a missing
                // model would throw. If an exception still happens, the catch returns the models
                // gathered so far.
                if (tabPrec.getCodigoModelo() != null && !tabPrec.getCodigoModelo().getBloqPedSidi().equalsIgnoreCase("N") ) {
                    listModelos.add(tabPrec.getCodigoModelo());
                }
            }
            return listModelos;
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar produtos");
            ex.printStackTrace();
            return listModelos;
        }
    }

    public TabelaPrecos getTabelaPrecos(int codigoTabela, String idEmp) {
        TabelaPrecos tabelaPrecos = new TabelaPrecos();
        try {

            QueryBuilder<TabelaPrecos, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("CODIGO_TABELA", codigoTabela).and().eq("idEMP", idEmp);
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            ex.printStackTrace();
            return tabelaPrecos;
        }
    }

    public TabelaPrecos getTabelaPrecos(int codigoTabelaHd, int codigoModelo, String idEmp) {
        TabelaPrecos tabelaPrecos = new TabelaPrecos();
        try {
            QueryBuilder<TabelaPrecos, Integer> queryBuilder = dao.queryBuilder();
            // isNull on CODIGO_VERSAO picks the row that has no version set, so rows for a
            // specific version of the model are ignored.
            queryBuilder.where().eq("CODIGO_TABELA_HD", codigoTabelaHd).and().eq("CODIGO_MODELO", codigoModelo).and().eq("idEMP", idEmp).and().isNull("CODIGO_VERSAO");
            return dao.queryForFirst(queryBuilder.prepare());

        } catch (Exception ex) {
            ex.printStackTrace();
            return tabelaPrecos;
        }
    }

    public TabelaPrecos getTabelaPrecos(int codigoTabelaHd, int codigoModelo, int codigoVersao, String idEmp) {
        TabelaPrecos tabelaPrecos = new TabelaPrecos();
        try {
            QueryBuilder<TabelaPrecos, Integer> queryBuilder = dao.queryBuilder();
            // Matches an exact version only. It does not fall back to the versionless row, so when
            // no version row exists the caller gets null.
            queryBuilder.where().eq("CODIGO_TABELA_HD", codigoTabelaHd).and().eq("CODIGO_MODELO", codigoModelo).and().eq("CODIGO_VERSAO", codigoVersao).and().eq("idEMP", idEmp);
            return dao.queryForFirst(queryBuilder.prepare());

        } catch (Exception ex) {
            ex.printStackTrace();
            return tabelaPrecos;
        }
    }

    /**
     * Rewrites CODIGO_TABELA, CODIGO_TABELA_HD, CODIGO_MODELO and CODIGO_VERSAO of the row with
     * this id for the company. Failures are only printed.
     */
    public void UpdateTabelaPrecos(int idTabelaPrecos, TabelaPrecos tabelaPrecos, String idEmp){
        try {
            UpdateBuilder<TabelaPrecos, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idTABELA_PRECOS", idTabelaPrecos).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("CODIGO_TABELA", tabelaPrecos.getCodigoTabela());
            updateBuilder.updateColumnValue("CODIGO_TABELA_HD", tabelaPrecos.getCodigoTabelaHd());
            updateBuilder.updateColumnValue("CODIGO_MODELO", tabelaPrecos.getCodigoModelo());
            updateBuilder.updateColumnValue("CODIGO_VERSAO", tabelaPrecos.getCodigoVersao());
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every TabelaPrecos row of the company, whatever its table.
     */
    public Boolean DeleteTabelaPrecos(String idEmp){
        try {
            DeleteBuilder<TabelaPrecos, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the company's rows for one CODIGO_TABELA_HD and returns those rows as they were read
     * just before the delete.
     */
    public List<TabelaPrecos> DeleteTabelaPrecos(String idEmp, String codigoTabelaHd){
        List<TabelaPrecos> listTabelaPrecos = new ArrayList<>();
        try {
            // registros que serão apagados, devolvidos a quem chama
            QueryBuilder<TabelaPrecos, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("CODIGO_TABELA_HD", codigoTabelaHd).and().eq("idEMP", idEmp);
            listTabelaPrecos = dao.query(queryBuilder.prepare());

            DeleteBuilder<TabelaPrecos, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("CODIGO_TABELA_HD", codigoTabelaHd).and().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return listTabelaPrecos;
        } catch (Exception ex) {
            ex.printStackTrace();
            return listTabelaPrecos;
        }
    }
}
