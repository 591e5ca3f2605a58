/*
 * Reads and updates FichaTecnicaHD rows through the inherited ORMLite dao, using one lazily
 * created instance shared by all callers. Each method builds a fresh query or update builder and
 * runs it once. On any exception it prints the stack trace and falls back to an empty object, an
 * empty list, 0 or nothing instead of throwing. Most methods keep to one company through the idEMP
 * column, and the list queries sort rows by VERSAO ascending.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.FichaTecnicaHD;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Objetivo: Regra de negocio da tabela FichaTecnicaHD
 */
public class FichaTecnicaHDDao extends GenericDao<FichaTecnicaHD> {

    /**
     * Shared instance created by the first getInstance call; it keeps the Context passed on that
     * first call.
     */
    private static FichaTecnicaHDDao INSTANCE;

    private FichaTecnicaHDDao(Context mcontext) throws SQLException {
        super(mcontext, FichaTecnicaHD.class);
    }

    /**
     * Obtem uma instancia unica de FichaTecnicaHDDao.
     */
    public static synchronized FichaTecnicaHDDao getInstance(Context context) throws SQLException {
        // Synchronized so two threads cannot both see null and build two instances; Context
        // arguments from later calls are ignored.
        if (INSTANCE == null) {
            INSTANCE = new FichaTecnicaHDDao(context);
        }
        return INSTANCE;
    }

    public FichaTecnicaHD GetFichaTecnicaHD(int FkModelos, int Versao, String cIdEmp){
        FichaTecnicaHD objFHD = new FichaTecnicaHD();
        try {
            QueryBuilder<FichaTecnicaHD, Integer> query = (QueryBuilder<FichaTecnicaHD, Integer>) dao.queryBuilder();
            Where<FichaTecnicaHD, Integer> where = query.where();
            where.eq("FK_MODELO", FkModelos).and().eq("VERSAO", Versao).and().eq("idEMP",cIdEmp);
            // queryForFirst returns null when no row matches model, version and company, so
            // callers get null in that case; the empty object created above survives only if the
            // query throws.
            objFHD = dao.queryForFirst(query.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objFHD;
    }

    public List<FichaTecnicaHD> getFichaTecnicaHdByIdModelo(int idMODELO, String cIdEmp, List<Integer> ListFichaTecnica) {
        final List<FichaTecnicaHD> fichaTecnicaHdList = new ArrayList<FichaTecnicaHD>();

        try {

            QueryBuilder<FichaTecnicaHD, Integer> query = (QueryBuilder<FichaTecnicaHD, Integer>) dao.queryBuilder();
            Where<FichaTecnicaHD, Integer> where = query.where();
            // A null list and an empty list give the same query, so the NOT IN filter on
            // idFICHA_TECNICA is only built from a list with at least one id.
            if (ListFichaTecnica != null) {
                if (ListFichaTecnica.size() > 0) {
                    where.eq("FK_MODELO", idMODELO).and().eq("idEMP", cIdEmp).and().eq("BLOQ_PED_SIDI", "S").and().notIn("idFICHA_TECNICA", ListFichaTecnica);
                } else {
                    where.eq("FK_MODELO", idMODELO).and().eq("idEMP", cIdEmp).and().eq("BLOQ_PED_SIDI", "S");
                }
            } else {
                where.eq("FK_MODELO", idMODELO).and().eq("idEMP", cIdEmp).and().eq("BLOQ_PED_SIDI", "S");
            }

            query.orderBy("VERSAO", true);
            // Copying into the final list means the caller gets an empty list rather than null
            // when the query fails.
            fichaTecnicaHdList.addAll(dao.query(query.prepare()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fichaTecnicaHdList;
    }

    public int getVersaoFichaTecnicaHD(int idModelo, String cIdEmp) {
        int versao_FHD = 0;
        List<FichaTecnicaHD> dao_fichaTecnicaHD;
        try {
            QueryBuilder<FichaTecnicaHD, Integer> query = (QueryBuilder<FichaTecnicaHD, Integer>) dao.queryBuilder();
            // Only VERSAO is selected, since the version of the first row is the only value read.
            query.selectColumns("VERSAO");
            Where<FichaTecnicaHD, Integer> where = query.where();
            where.eq("FK_MODELO", idModelo).and().eq("idEMP", cIdEmp);
            query.orderBy("VERSAO", true);
            dao_fichaTecnicaHD = dao.query(query.prepare());
            // Ascending order makes get(0) the lowest version, so stored versions 3, 1 and 2 give
            // 1; with no rows get(0) throws, the catch swallows it and the method returns 0.
            versao_FHD = dao_fichaTecnicaHD.get(0).getVersao();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versao_FHD;
    }
    /**
     * buscar por lista de FichaTecnicaHD na base de dados
     *
     * @param idModelo código do Modelo
     * @return List<FichaTecnicaHD>
     */
    public ArrayList<FichaTecnicaHD> getFichaTecnicaHdByIdModelo(int idModelo)  {
        ArrayList<FichaTecnicaHD> fichaTecnicaHdList = new ArrayList<FichaTecnicaHD>();

        try {
            QueryBuilder<FichaTecnicaHD, Integer> query = (QueryBuilder<FichaTecnicaHD, Integer>) dao.queryBuilder();
            Where<FichaTecnicaHD, Integer> where = query.where();
            where.eq("FK_MODELO", idModelo).and().eq("BLOQ_PED_SIDI", "S");
            query.orderBy("VERSAO", true);
            // Unlike the overload above, this one ignores idEMP and takes no exclusion list; on
            // failure it returns the empty list created before the try.
            fichaTecnicaHdList = (ArrayList<FichaTecnicaHD>) dao.query(query.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fichaTecnicaHdList;
    }

    public List<FichaTecnicaHD> getFichaTecnicaHDFiltered(String cIdEmp, List<String> listFields) {

        List<FichaTecnicaHD> ListFite = new ArrayList<FichaTecnicaHD>();

        try {
            QueryBuilder<FichaTecnicaHD, Integer> query = (QueryBuilder<FichaTecnicaHD, Integer>) dao.queryBuilder();
            // Only the requested columns are loaded, so fields outside listFields are left unset
            // in the returned objects; no model filter is applied, only the company.
            query.selectColumns(listFields).where().eq("idEMP", cIdEmp);
            ListFite = dao.query(query.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ListFite;
    }

    /**
     * Atualiza ficha tecnica HD
     */
    public void FichaTecnicaHDUpdate(int idFicha, FichaTecnicaHD idDestinoAtua, String cIdEmp) {
        try {
            UpdateBuilder<FichaTecnicaHD, Integer> updateBuilder = (UpdateBuilder<FichaTecnicaHD, Integer>) dao.updateBuilder();
            // Only the row with this id in this company is changed, and each listed column is
            // overwritten with whatever the given object holds.
            updateBuilder.where().eq("idFICHA_TECNICA", idFicha).and().eq("idEMP", cIdEmp);
            updateBuilder.updateColumnValue("FK_MODELO", idDestinoAtua.getFkModelos());
            updateBuilder.updateColumnValue("VERSAO", idDestinoAtua.getVersao());
            updateBuilder.updateColumnValue("NOME", idDestinoAtua.getNome());
            updateBuilder.updateColumnValue("MARCA", idDestinoAtua.getMarca());
            updateBuilder.updateColumnValue("LINHA", idDestinoAtua.getLinha());
            updateBuilder.updateColumnValue("CODIGO_MARCA", idDestinoAtua.getCodigoMarca());
            updateBuilder.updateColumnValue("FK_COR_BASE", idDestinoAtua.getFkCorBase());
            updateBuilder.updateColumnValue("BLOQ_PED_SIDI", idDestinoAtua.getBloqPedSidi());
            updateBuilder.updateColumnValue("LINHA", idDestinoAtua.getLinha());

            // The update runs once here; a failure is printed and is not reported to the caller.
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
