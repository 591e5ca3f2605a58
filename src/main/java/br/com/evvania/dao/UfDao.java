/*
 * Singleton ORMLite data access for Uf rows that builds on the inherited dao. Every query, update
 * and delete here also filters on the idEMP column, so rows under other idEMP values are left
 * alone. Callers obtain the shared object through getInstance. Each operation catches its own
 * exceptions, prints them and then falls back: an empty list, a blank Uf, no change, or false.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.Uf;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UfDao extends GenericDao<Uf> {

    /**
     * Shared instance, created on the first getInstance call and then reused, so only the Context
     * passed on that first call is used.
     */
    private static UfDao INSTANCE = null;

    private UfDao(Context context) throws SQLException {
        super(context, Uf.class);
    }

    /**
     * Synchronized so two threads calling at the same time cannot each build an instance.
     */
    public static synchronized UfDao getInstance(Context context) throws SQLException{
        if(INSTANCE == null)
            INSTANCE = new UfDao(context);
        return INSTANCE;
    }

    public List<Uf> GetListUf(String idEMP) {
        try {
            QueryBuilder<Uf, Integer> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where()
                    .eq("idEMP", idEMP);
            return this.dao.query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query returns an empty list instead of null, so callers can iterate without
            // a null check.
            return new ArrayList<>();
        }
    }
    /**
     * Matches SIGLA_UF with SQL LIKE, so a % or _ in SiglaUF acts as a wildcard. When no row
     * matches, queryForFirst gives null. The blank Uf built first is returned only if the query
     * throws.
     */
    public Uf getUF(String SiglaUF, String idEmp) {
        Uf uf = new Uf();
        try {
            QueryBuilder<Uf, Integer> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where()
                    .like("SIGLA_UF", SiglaUF)
                    .and()
                    .eq("idEMP", idEmp);
            uf =  dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uf;
    }

    public void PostUF(int idUF, Uf uf, String idEMP){
        try{
            UpdateBuilder<Uf, Integer> ub = dao.updateBuilder();
            ub.where()
               .eq("idUF", idUF)
               .and()
               .eq("idEMP", idEMP);
            // Only these three columns are written. Other columns of the matched row keep their
            // stored values.
            ub.updateColumnValue("SIGLA_UF", uf.getSiglaUf());
            ub.updateColumnValue("DESCRICAO", uf.getDescricao());
            ub.updateColumnValue("TABELA_PRECO", uf.getTabelaPrecoHd());

            ub.update();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the delete runs, even if it removed no rows, and false only if building or
     * running it throws.
     */
    public Boolean DeleteUF(String conditions, String idEmp){
        try{

            DeleteBuilder<Uf, Integer> ub = dao.deleteBuilder();
            ub.where()
                    .notIn("SIGLA_UF", conditions)
                    .and()
                    .eq("idEMP", idEmp);
            ub.delete();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
