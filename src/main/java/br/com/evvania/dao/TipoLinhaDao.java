/*
 * Gives per-company (idEMP) access to TipoLinha rows through one lazily created DAO. It offers a
 * lookup by CODIGO and two partial lists, one reading only row ids and one only distinct GRUPO
 * values. It can also update name and group by row id, and prune the codes missing from the
 * caller's list. Failures are printed and turned into a blank object, an empty list, no change or
 * false.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.TipoLinha;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TipoLinhaDao extends GenericDao<TipoLinha> {

    /**
     * instância singleton
     */
    private static TipoLinhaDao INSTANCE;

    /**
     * construtor privado
     */
    private TipoLinhaDao(Context context) throws SQLException {
        super(context, TipoLinha.class);
    }

    /**
     * método singleton
     */
    public static synchronized TipoLinhaDao getInstance(Context context) throws SQLException {
        if(INSTANCE == null){
            INSTANCE = new TipoLinhaDao(context);
        }
        return INSTANCE;
    }
    /**
     * Returns null when no row has this CODIGO for the company, and the blank TipoLinha only on an
     * exception.
     */
    public TipoLinha GetTipoLinha(int codigo, String idEmp) {
        TipoLinha tipoLinha = new TipoLinha();
        try {
            QueryBuilder<TipoLinha, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception ex) {
            Log.i("Info", "Erro ao recuperar objeto CondicaoPagamento");
            ex.printStackTrace();
            return tipoLinha;
        }
    }

    public List<TipoLinha> GetIdTipoLinha (String idEmp) {
        List<TipoLinha> listTipoLinha = new ArrayList<>();
        List<String> listSelectColumns = new ArrayList<>();
        listSelectColumns.add("idTIPO_LINHA");

        try {
            QueryBuilder<TipoLinha, Integer> queryBuilder = dao.queryBuilder();
            // Only idTIPO_LINHA is read, so the returned objects carry their ids and other fields
            // are not loaded.
            queryBuilder.selectColumns(listSelectColumns).where().eq("idEMP", idEmp);
            return dao.query(queryBuilder.prepare());
        } catch (Exception ex) {
            ex.printStackTrace();
            return listTipoLinha;
        }
    }

    public List<TipoLinha> GetGrupoTipoLinha (String idEmp) {
        List<TipoLinha> listTipoLinha = new ArrayList<>();

        try {
            QueryBuilder<TipoLinha, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("idEMP", idEmp);
            // DISTINCT on GRUPO returns each group once. For example, four lines spread over
            // groups A and B give two objects.
            queryBuilder.selectColumns("GRUPO").distinct();
            return dao.query(queryBuilder.prepare());
        } catch (Exception ex) {
            ex.printStackTrace();
            return listTipoLinha;
        }
    }

    /**
     * Copies NOME_LINHA and GRUPO into the row with this id for the company; CODIGO is not
     * changed.
     */
    public void PostTipoLinha (int idTipoLinha, TipoLinha tipoLinha, String idEmp) {
        try {
            UpdateBuilder<TipoLinha, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idTIPO_LINHA", idTipoLinha).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("NOME_LINHA", tipoLinha.getNomeLinha());
            updateBuilder.updateColumnValue("GRUPO", tipoLinha.getGrupo());
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Boolean DeleteTipoLinha(String codigos, String idEmp) {
        try {
            DeleteBuilder<TipoLinha, Integer> deleteBuilder = dao.deleteBuilder();
            // Deletes the company's rows whose CODIGO is not in codigos. A true result only says
            // that no exception occurred.
            deleteBuilder.where().notIn("CODIGO", codigos).and().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
