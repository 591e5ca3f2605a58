/*
 * Reads, updates and deletes GradePadraoDT rows keyed by FK_GRADEPAD through the inherited ORMLite
 * dao, using one shared lazily created instance. Paired methods return the same rows either as
 * entity lists or as String[][] tables. The A tables carry QTDE and the B tables QTDE_B; the
 * Tamanhos tables are sorted by TAMANHO and the especial ones by ORDEM. The list and table readers
 * return null on SQLException, so callers must check for null, while the one-row lookup, the
 * update and the delete only print errors.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.GradePadraoDT;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Objetivo: Regra de negocio da tabela GradePadraoDT
 */
public class GradePadraoDTDao extends GenericDao<GradePadraoDT> {

    /**
     * Created once by getInstance and reused; the first caller's Context is the one kept.
     */
    private static GradePadraoDTDao INSTANCE;

    private GradePadraoDTDao(Context mcontext) throws SQLException {
        super(mcontext, GradePadraoDT.class);
    }

    /**
     * Obtem uma instancia unica de GradePadraoDTDao.
     */
    public static synchronized GradePadraoDTDao getInstance(Context context) throws SQLException {
        // Synchronized so concurrent first calls cannot build two instances.
        if (INSTANCE == null) {
            INSTANCE = new GradePadraoDTDao(context);
        }
        return INSTANCE;
    }

    public GradePadraoDT GetGradePadraoDT(int fkGradePad, String tamanho, String cIdEmp) {
        GradePadraoDT objGradePadrao = new GradePadraoDT();
        try {
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("TAMANHO", tamanho).and().eq("idEMP", cIdEmp);
            // Returns null when no row matches grade, TAMANHO and company; the fresh object
            // survives only when the query throws.
            objGradePadrao = dao.queryForFirst(query.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objGradePadrao;
    }

    public List<GradePadraoDT> getListGradePadraoDT(int fkGradePad,String cIdEmp) {
        try {
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("idEMP", cIdEmp);
            query.orderBy("TAMANHO", true);
            // Returns the query result as is, or null on SQLException, unlike the FichaTecnicaHD
            // list queries, which fall back to empty lists.
            return dao.query(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<GradePadraoDT> getListGradePadraoDT(int fkGradePad)  {
        try {
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad);
                    query.orderBy("TAMANHO", true);
            // Same query without the idEMP filter, so rows of every company with this FK_GRADEPAD
            // are returned.
            return (ArrayList<GradePadraoDT>) dao.query(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[][] GetTamanhosA(int fkGradePad, String cIdEmp) {
        try {
            List<GradePadraoDT> listGradePadrao = new ArrayList<GradePadraoDT>();
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("idEMP", cIdEmp);
            query.orderBy("TAMANHO", true);
            listGradePadrao.addAll(dao.query(query.prepare()));
            // Row 0 holds each TAMANHO and row 1 its QTDE as text, one column per record in
            // TAMANHO order, so records (34, 2) and (35, 3) give {{"34","35"},{"2","3"}}; with no
            // rows both inner arrays have length 0 rather than the result being null.
            String[][] Grade = new String[2][listGradePadrao.size()];

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[0][u] = listGradePadrao.get(u).getTamanho();
            }

            for (int u = 0; u < listGradePadrao.size(); u++) {
                // String concatenation turns the quantity into text; GetTamanhosB builds the same
                // table with QTDE_B here.
                Grade[1][u] = "" + listGradePadrao.get(u).getQtde();
            }
            return Grade;
        } catch (SQLException e) {
            e.printStackTrace();
            return (String[][]) null;
        }
    }


    public String[][] GetTamanhosB(int fkGradePad, String cIdEmp) {
        List<GradePadraoDT> listGradePadrao = new ArrayList<GradePadraoDT>();
        try {
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("idEMP", cIdEmp);
                    query.orderBy("TAMANHO", true);
            listGradePadrao.addAll(dao.query(query.prepare()));
            String[][] Grade = new String[2][listGradePadrao.size()];

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[0][u] = listGradePadrao.get(u).getTamanho();
            }

            for (int u = 0; u < listGradePadrao.size(); u++) {
                // Row 1 takes QTDE_B here, so the A and B tables share sizes and order and differ
                // only in which quantity they carry.
                Grade[1][u] = "" + listGradePadrao.get(u).getQtdeB();
            }

            return Grade;
        } catch (SQLException e) {
            e.printStackTrace();
            return (String[][]) null;
        }
    }

    public List<GradePadraoDT> getListGradeEspecial(int fkGradePad, String cIdEmp) {
        try {
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("idEMP", cIdEmp);
            // Sorted by ORDEM instead of TAMANHO, the same order the especial table readers below
            // use.
            query.orderBy("ORDEM", true);
            return dao.query(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<GradePadraoDT> getListGradeEspecial(int fkGradePad)  {
        try {

            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad);
            query.orderBy("ORDEM", true);
            // Like the overload above but without idEMP, so rows of every company sharing the
            // FK_GRADEPAD are returned; null on SQLException.
            return (ArrayList<GradePadraoDT>) dao.query(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[][] GetListGradeEspecialA(int fkGradePad, String cIdEmp) {
        try {
            List<GradePadraoDT> listGradePadrao = new ArrayList<GradePadraoDT>();
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("idEMP", cIdEmp);
            query.orderBy("ORDEM", true);
            listGradePadrao.addAll(dao.query(query.prepare()));
            // Column u holds record u's TAMANHO, GRADE_ESPECIAL and QTDE in rows 0, 1 and 2,
            // ordered by ORDEM, so five records give a 3 by 5 array.
            String[][] Grade = new String[3][listGradePadrao.size()];

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[0][u] = listGradePadrao.get(u).getTamanho();
            }

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[1][u] = "" + listGradePadrao.get(u).getGradeEspecial();
            }

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[2][u] = "" + listGradePadrao.get(u).getQtde();
            }

            return Grade;
        } catch (SQLException e) {
            e.printStackTrace();
            return (String[][]) null;
        }
    }

    public String[][] GetListGradeEspecialB(int fkGradePad, String cIdEmp) {
        List<GradePadraoDT> listGradePadrao = new ArrayList<GradePadraoDT>();
        try {
            QueryBuilder<GradePadraoDT, Integer> query = (QueryBuilder<GradePadraoDT, Integer>) dao.queryBuilder();
            Where<GradePadraoDT, Integer> where = query.where();
            where.eq("FK_GRADEPAD", fkGradePad).and().eq("idEMP", cIdEmp);
            query.orderBy("ORDEM", true);
            listGradePadrao.addAll(dao.query(query.prepare()));
            String[][] Grade = new String[3][listGradePadrao.size()];

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[0][u] = listGradePadrao.get(u).getTamanho();
            }

            for (int u = 0; u < listGradePadrao.size(); u++) {
                Grade[1][u] = "" + listGradePadrao.get(u).getGradeEspecial();
            }

            for (int u = 0; u < listGradePadrao.size(); u++) {
                // Row 2 takes QTDE_B, the only value that differs from GetListGradeEspecialA.
                Grade[2][u] = "" + listGradePadrao.get(u).getQtdeB();
            }

            return Grade;
        } catch (SQLException e) {
            e.printStackTrace();
            return (String[][]) null;
        }
    }

    public void PostGradePadraoDT(int idGradePadraoDT, GradePadraoDT GradeDestinoAtual, String cIdEmp) {
        try {
            UpdateBuilder<GradePadraoDT, Integer> updateBuilder = (UpdateBuilder<GradePadraoDT, Integer>) dao.updateBuilder();
            // Only the row with this id in this company is updated; all five data columns are
            // overwritten from the given object, including FK_GRADEPAD, which can move the row to
            // another grade key.
            updateBuilder.where().eq("idGRADE_PADRAO_DT", idGradePadraoDT).and().eq("idEMP", cIdEmp);
            updateBuilder.updateColumnValue("FK_GRADEPAD", GradeDestinoAtual.getFkGradepad());
            updateBuilder.updateColumnValue("TAMANHO", GradeDestinoAtual.getTamanho());
            updateBuilder.updateColumnValue("GRADE_ESPECIAL", GradeDestinoAtual.getGradeEspecial());
            updateBuilder.updateColumnValue("QTDE", GradeDestinoAtual.getQtde());
            updateBuilder.updateColumnValue("QTDE_B", GradeDestinoAtual.getQtdeB());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean DeleteGradePadraoDT(String cIdEmp, String cStrCodigoGrade) {
        try {
            DeleteBuilder<GradePadraoDT, Integer> objDeleteQuery = (DeleteBuilder<GradePadraoDT, Integer>) dao.deleteBuilder();
            // Removes every row of one FK_GRADEPAD in the company, with the key passed as a
            // string; cIdEmp comes first in this signature, unlike the other methods here.
            objDeleteQuery.where().eq("FK_GRADEPAD", cStrCodigoGrade).and().eq("idEMP", cIdEmp);
            objDeleteQuery.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // False means the delete threw; true does not say how many rows were removed.
            return false;
        }
        return true;
    }
}
