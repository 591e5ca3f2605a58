/*
 * Handles TabelaPrecoHD rows per company via idEMP, through one shared DAO. It looks tables up by
 * CODIGO and lists those not flagged BLOQ_SIDI_MOBILE = S. It updates name and flag by row id. It
 * also prunes the tables whose code is missing from the caller's list, returning the ids of the
 * removed rows.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.TabelaPrecoHD;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TabelaPrecoHDDao extends GenericDao<TabelaPrecoHD> {

    /**
     * instância singleton
     */
    private static TabelaPrecoHDDao INSTANCE;

    /**
     * construtor privado
     */
    private TabelaPrecoHDDao(Context context) throws SQLException {
        super(context, TabelaPrecoHD.class);
    }

    /**
     * método singleton
     */
    public static synchronized TabelaPrecoHDDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new TabelaPrecoHDDao(context);
        }
        return INSTANCE;
    }

    /**
     * Returns null when no row matches, and the blank object only when the query fails.
     */
    public TabelaPrecoHD getTabelaPrecoHD(int codigo, String idEmp) {
        TabelaPrecoHD tabelaPrecoHD = new TabelaPrecoHD();
        try {

            QueryBuilder<TabelaPrecoHD, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception ex) {
            ex.printStackTrace();
            return tabelaPrecoHD;
        }
    }

    public List<TabelaPrecoHD> getListTabelaPrecoHD(String idEmp) {
        List<TabelaPrecoHD> listTabelaPrecoHD = new ArrayList<TabelaPrecoHD>();
        try {

            QueryBuilder<TabelaPrecoHD, Integer> queryBuilder = dao.queryBuilder();
            // ne produces <> 'S'. In SQL a NULL BLOQ_SIDI_MOBILE does not satisfy <>, so rows with
            // a NULL flag are left out as well as those flagged S.
            queryBuilder.where().ne("BLOQ_SIDI_MOBILE", "S").and().eq("idEMP", idEmp);
            return dao.query(queryBuilder.prepare());
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar objeto tabela preço");
            ex.printStackTrace();
            return listTabelaPrecoHD;
        }
    }

    public void updateTabelaPrecoHD(int idTabelaPrecoHd, TabelaPrecoHD tabelaPrecoHD, String idEmp) {
        try {
            UpdateBuilder<TabelaPrecoHD, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idTABELA_PRECO_HD", idTabelaPrecoHd).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("NOME", tabelaPrecoHD.getNome());
            updateBuilder.updateColumnValue("BLOQ_SIDI_MOBILE", tabelaPrecoHD.getBloqSidiMobile());
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are printed and then rethrown as RuntimeException, so the caller sees them.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Deletes the company's tables whose CODIGO is not in codigos. Returns the idTABELA_PRECO_HD
     * values of the removed rows as strings.
     */
    public List<String> deleteTabelaPrecoHD(String codigos, String idEmp) {
        List<String> listArgs = new ArrayList<>();
        try {
            // registros que serão apagados, para devolver seus ids
            QueryBuilder<TabelaPrecoHD, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().notIn("CODIGO", codigos).and().eq("idEMP", idEmp);
            // The same filter is queried before deleting, because once the rows are deleted their
            // ids can no longer be read.
            List<TabelaPrecoHD> listTabPreco = dao.query(queryBuilder.prepare());

            DeleteBuilder<TabelaPrecoHD, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().notIn("CODIGO", codigos).and().eq("idEMP", idEmp);
            Log.i("Info", "Delete TabelaPrecoHD SQL: " + deleteBuilder.prepareStatementString());
            deleteBuilder.delete();
            // Ids are collected only after the delete succeeds, so on an exception the list comes
            // back empty. For example, removed rows with ids 4 and 9 give the strings 4 and 9.
            for (int i = 0; i < listTabPreco.size(); i++) {
                listArgs.add(Integer.toString(listTabPreco.get(i).getIdTabelaPrecoHd()));
            }

            return listArgs;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listArgs;
    }
}
