/*
 * Reads, updates and prunes city rows through the ORMLite dao inherited from GenericDao, and most
 * queries are scoped to one company by the idEMP column. getInstance creates one shared instance
 * and hands it to every caller. Each method builds its where clause with an ORMLite builder and
 * runs it. On any exception the method prints the stack trace and returns the default it set
 * before the try. A sync can call DeleteCidades to remove a company's rows whose CODIGO is not
 * among the codes passed in.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Cidade;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CidadeDao extends GenericDao<Cidade> {

	/**
	 * Single shared instance, set on the first getInstance call and never cleared afterwards.
	 */
	private static CidadeDao INSTANCE;

	private CidadeDao(Context context) throws SQLException {
		super(context, Cidade.class);
	}
	
	/**
	 * Synchronized so concurrent first calls build only one dao; the context of that first call is
	 * the one kept, and later contexts are ignored.
	 */
	public static synchronized CidadeDao getInstance(Context context) throws SQLException {
		if(INSTANCE==null){
			INSTANCE = new CidadeDao(context);
		}
		return INSTANCE;
	}

	/**
	 * Matches on CODIGO and company; queryForFirst yields null when no row matches, while the
	 * preset empty Cidade comes back only if the query throws.
	 */
	public Cidade getCidade(int codigo, String idEmp) {
		Cidade cidade = new Cidade();
		try {
			QueryBuilder<Cidade, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.where()
			.eq("CODIGO", codigo)
			.and()
			.eq("idEMP", idEmp);

			cidade  =  dao.queryForFirst(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cidade;
	}

	/**
	 * Cities of one state for a company and CGC; groupBy on NOME collapses rows that share a name
	 * into one each.
	 */
	public List<Cidade> GetListCidade(int estado, String idEmp, String cgc) {
		List<Cidade> list = new ArrayList<Cidade>();
		try {
			QueryBuilder<Cidade, Integer> queryBuilder = dao.queryBuilder();

			if(cgc!="") {
				queryBuilder.groupBy("NOME").where()
				.eq("UF", estado)
				.and()
				.eq("idEMP", idEmp)
				.and()
				.eq("CGC", cgc);
			}else{
				queryBuilder.groupBy("NOME").where()
						.eq("UF", estado)
						.and()
						.eq("idEMP", idEmp)
						.and()
						.eq("CGC", cgc);
			}
			
			list  =  dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same filter as the CGC variant minus the CGC column, so the result spans every CGC of the
	 * company.
	 */
	public List<Cidade> GetListCidade(int estado, String idEmp) {
		List<Cidade> list = new ArrayList<Cidade>();
		try {
			QueryBuilder<Cidade, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.groupBy("NOME").where()
			.eq("UF", estado)
			.and()
			.eq("idEMP", idEmp);
			
			list  =  dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * like() receives nome as given, so unless the caller includes % wildcards it only matches
	 * that exact name.
	 */
	public Cidade getCidade(String nome, int uf, String idEmp) {
		Cidade cidade = new Cidade();
		try {
			QueryBuilder<Cidade, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.groupBy("NOME").where()
			.like("NOME", nome)
			.and()
			.eq("UF", uf)
			.and()
			.eq("idEMP", idEmp);

			cidade  =  dao.queryForFirst(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cidade;
	}

	/**
	 * Keyed on idCidade rather than CODIGO, with no company filter; only NOME, UF and CGC are
	 * overwritten.
	 */
	public void PostCidade(int codigo, Cidade cidade) {
		try {
			UpdateBuilder<Cidade, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("idCidade", codigo);
			updateBuilder.updateColumnValue("NOME", cidade.getNome());
			updateBuilder.updateColumnValue("UF", cidade.getUf());
			updateBuilder.updateColumnValue("CGC", cidade.getCgc());
			updateBuilder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true once the delete has run and false if building or running it throws.
	 */
	public Boolean DeleteCidades(String stringCodigos, String idEmp) {

        try {
            DeleteBuilder<Cidade, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .notIn("CODIGO", stringCodigos)
                    .and()
                    .eq("idEMP", idEmp);

            Log.i("Info", "Delete Cidade SQL: " + deleteBuilder.prepareStatementString());
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
	}
}
