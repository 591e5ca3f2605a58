/*
 * Singleton ORMLite access for Usuario rows. It offers lookups and one in-place update, and each
 * of them filters on idEMP. getInstance hands out the one shared object. Failures are caught and
 * printed rather than thrown, so callers get a blank or null Usuario, or a table left unchanged.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.Usuario;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class UsuarioDao extends GenericDao<Usuario>{

    /**
     * Created on the first getInstance call and kept afterwards, so later Context arguments are
     * ignored.
     */
    private static UsuarioDao INSTANCE = null;

    private UsuarioDao(Context context) throws SQLException {
        super(context, Usuario.class);
    }

    public static synchronized UsuarioDao getInstance(Context context) throws SQLException{

        if(INSTANCE == null)
            INSTANCE = new UsuarioDao(context);

        return INSTANCE;
    }

    /**
     * Looks up by COD_USUARIO within one idEMP. A missing row yields null from queryForFirst,
     * while the blank Usuario made first is returned only when the query throws.
     */
    public Usuario getUsuario(int codUsuario, String empId) {

        Usuario usuario = new Usuario();
        try {
            QueryBuilder<Usuario, Integer> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where()
                    .eq("COD_USUARIO", codUsuario)
                    .and()
                    .eq("idEMP", empId);
            usuario = dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usuario;
    }

    /**
     * No ordering is applied, so when several users share this idEMP the one returned is whichever
     * the database yields first.
     */
    public Usuario getUsuario(Integer IdEmp) {

        Usuario usuario = new Usuario();
        try {
            QueryBuilder<Usuario, Integer> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq("idEMP", IdEmp);
            usuario = dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usuario;
    }


    /**
     * Overwrites six columns of the row matching idUSUARIO and idEMP with values taken from
     * usuario. The row is picked by the idUsuario argument, not by any id inside usuario. If
     * nothing matches, ORMLite updates zero rows and no error surfaces.
     */
    public void PostUsuario(int idUsuario, Usuario usuario, String idEmp) {
        try{
            UpdateBuilder<Usuario, Integer> ub = dao.updateBuilder();
            ub.where()
               .eq("idUSUARIO", idUsuario)
               .and()
               .eq("idEMP", idEmp);
            ub.updateColumnValue("NOME", usuario.getNome());
            ub.updateColumnValue("NOME_COMPLETO", usuario.getNomeCompleto());
            ub.updateColumnValue("SENHA", usuario.getSenha());
            ub.updateColumnValue("BLOQUEIA_DESCONTO_PEDIDO", usuario.getBloqueiaDescontoPedido());
            ub.updateColumnValue("VISUALIZA_CADASTRO_CLIENTE", usuario.getVisualizaCadastroCliente());
            ub.updateColumnValue("CGC_REPRESENTANTE", usuario.getCgcRepresentante());
            ub.update();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
