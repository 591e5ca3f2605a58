/*
 * Lists, looks up, updates and deletes Fornecedor rows of a company through the inherited ORMLite
 * dao, using one lazily created shared instance. Lookups go either by CODIGO or by a LIKE match on
 * CGC. GetListFornecedoresToSync picks the rows whose CODIGO is 0, and UpdateCodigo writes a new
 * CODIGO for one id. Database errors are caught inside each method, printed, and replaced by an
 * empty list, an empty Fornecedor, or false.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.Fornecedor;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Objetivo: Regra de negocio da tabela Fornecedor
 */

public class FornecedorDao extends GenericDao<Fornecedor> {

    /**
     * Shared instance created by the first getInstance call, which also fixes the Context it
     * keeps.
     */
    private static FornecedorDao INSTANCE;

    private FornecedorDao(Context mcontext) throws SQLException {
        super(mcontext, Fornecedor.class);
    }

    /**
     * Obtem uma instancia unica de FornecedorDao.
     */
    public static synchronized FornecedorDao getInstance(Context context) throws SQLException {
        // The synchronized check keeps concurrent first calls from creating two instances.
        if (INSTANCE == null) {
            INSTANCE = new FornecedorDao(context);
        }
        return INSTANCE;
    }

    public List<Fornecedor> getClientes(String cIdEmp, ArrayList<String> listFields) {
        List<Fornecedor> objFornecedor = new ArrayList<Fornecedor>();
        List<String> listTeste = new ArrayList<String>();
        // This loop runs before the try, so a null listFields throws to the caller instead of
        // giving an empty list.
        for (int o = 0; o < listFields.size(); o++) {
            listTeste.add((String) listFields.get(o));
        }
        try {
            QueryBuilder<Fornecedor, Integer> query = (QueryBuilder<Fornecedor, Integer>) dao.queryBuilder();
            // Only the given columns are selected and the rest of each Fornecedor stays unset;
            // rows come back ordered by RAZAO_SOCIAL ascending.
            query.selectColumns(listTeste).where().eq("idEMP", cIdEmp);
            query.orderBy("RAZAO_SOCIAL", true);
            objFornecedor = dao.query(query.prepare());
            query.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFornecedor;
    }


    public ArrayList<Fornecedor> getClientes(String cIdEmp) {
        ArrayList<Fornecedor> objFornecedor = new ArrayList<Fornecedor>();
        List<String> listTeste = new ArrayList<String>();

        // Callers of this overload get only these five columns filled in each Fornecedor.
        listTeste.add("idFORNECEDOR");
        listTeste.add("CGC");
        listTeste.add("RAZAO_SOCIAL");
        listTeste.add("NOME_FANTASIA");
        listTeste.add("E_MAIL");

        try {
            QueryBuilder<Fornecedor, Integer> query = (QueryBuilder<Fornecedor, Integer>) dao.queryBuilder();
            query.selectColumns(listTeste).where().eq("idEMP", cIdEmp);
            query.orderBy("RAZAO_SOCIAL", true);
            objFornecedor = (ArrayList<Fornecedor>) dao.query(query.prepare());
            query.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFornecedor;
    }

    public Fornecedor getFornecedorByCgc(int modulo, String cIdEmp) {
        Fornecedor objFornecedor = new Fornecedor();
        try {
            QueryBuilder<Fornecedor, Integer> query = (QueryBuilder<Fornecedor, Integer>) dao.queryBuilder();
            Where<Fornecedor, Integer> where = query.where();
            where.eq("CODIGO", modulo).and().eq("idEMP", cIdEmp);

            // Matches on CODIGO, not on CGC, and takes the first row; a null result from no match
            // is replaced by an empty Fornecedor, so this method never returns null.
            objFornecedor = dao.queryForFirst(query.prepare());
            if(objFornecedor == null) {
                objFornecedor = new Fornecedor();
            }
            query.reset();
        } catch (Exception e) {
            e.printStackTrace();
            if(objFornecedor == null) {
                objFornecedor = new Fornecedor();
            }
        }
        return objFornecedor;
    }

    public Fornecedor getFornecedorByCgc(String modulo, String cIdEmp) {
        Fornecedor objFornecedor = new Fornecedor();
        List<Fornecedor> list = new ArrayList<Fornecedor>();
        try {
            QueryBuilder<Fornecedor, Integer> query = (QueryBuilder<Fornecedor, Integer>) dao.queryBuilder();
            // LIKE uses the value as given, so any % or _ in the argument acts as a wildcard.
            Where<Fornecedor, Integer> where = query.where();
            where.like("CGC", modulo).and().eq("idEMP", cIdEmp);
            list = dao.query(query.prepare());
            // Each match is reloaded in full by its id and overwrites the previous one, so with
            // several matches the last row returned wins; with none the empty Fornecedor from
            // above is returned.
            for (int o = 0; o < list.size(); o++) {
                objFornecedor = dao.queryForId(list.get(o).getIdFornecedor());
            }
            query.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFornecedor;
    }

    public void UpdateCodigo(int idFornecedor, int codigo, String cIdEmp) {
        try {
            UpdateBuilder<Fornecedor, Integer> updateBuilder = (UpdateBuilder<Fornecedor, Integer>) dao.updateBuilder();
            // The row is chosen by idFORNECEDOR alone; a nonzero CODIGO written here keeps the row
            // out of what GetListFornecedoresToSync returns.
            updateBuilder.where().eq("idFORNECEDOR", idFornecedor);
            updateBuilder.updateColumnValue("CODIGO", codigo);
            // Logs the prepared UPDATE statement through Timber at verbose priority (2) before
            // running it.
            Timber.log(2, getClass().getSimpleName() + ":SQL UpdateCodigo > " + updateBuilder.prepareStatementString());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Fornecedor> GetListFornecedoresToSync(String cIdEmp) {
        List<Fornecedor> objFornecedor = new ArrayList<Fornecedor>();
        try {
            QueryBuilder<Fornecedor, Integer> query = (QueryBuilder<Fornecedor, Integer>) dao.queryBuilder();
            // CODIGO is compared with the string "0", so only rows whose code is zero are
            // returned; UpdateCodigo is the method here that changes that code.
            Where<Fornecedor, Integer> where = query.where();
            where.eq("CODIGO", "0").and().eq("idEMP", cIdEmp);
            objFornecedor = dao.query(query.prepare());
            query.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFornecedor;
    }

    public void updateFornecedor(int idFornecedor, Fornecedor idDestinoAtual, String cIdEmp) {
        try {
            UpdateBuilder<Fornecedor, Integer> updateBuilder = (UpdateBuilder<Fornecedor, Integer>) dao.updateBuilder();
            // Both id and company must match; every listed column is then overwritten from the
            // given Fornecedor, and columns not listed, such as CODIGO, keep their stored values.
            updateBuilder.where().eq("idFORNECEDOR", idFornecedor).and().eq("idEMP", cIdEmp);
            updateBuilder.updateColumnValue("CGC", idDestinoAtual.getCgc());
            updateBuilder.updateColumnValue("SIGLA_UF", idDestinoAtual.getSiglaUf());
            updateBuilder.updateColumnValue("TIPO_PESSOA", idDestinoAtual.getTipoPessoa());
            updateBuilder.updateColumnValue("RAZAO_SOCIAL", idDestinoAtual.getRazaoSocial());
            updateBuilder.updateColumnValue("NOME_FANTASIA", idDestinoAtual.getNomeFantasia());
            updateBuilder.updateColumnValue("INSC_ESTADUAL", idDestinoAtual.getInscEstadual());
            updateBuilder.updateColumnValue("ENDERECO", idDestinoAtual.getEndereco());
            updateBuilder.updateColumnValue("BAIRRO", idDestinoAtual.getBairro());
            updateBuilder.updateColumnValue("FK_CIDADE", idDestinoAtual.getFkCidade());
            updateBuilder.updateColumnValue("CEP", idDestinoAtual.getCep());
            updateBuilder.updateColumnValue("FONE1", idDestinoAtual.getFone1());
            updateBuilder.updateColumnValue("FONE2", idDestinoAtual.getFone2());
            updateBuilder.updateColumnValue("GRUPO_CLIENTE", idDestinoAtual.getGrupoCliente());
            updateBuilder.updateColumnValue("TABELA_PRECO", idDestinoAtual.getTabelaPreco());
            updateBuilder.updateColumnValue("OBSERVACOES", idDestinoAtual.getObservacoes());
            updateBuilder.updateColumnValue("E_MAIL", idDestinoAtual.getEMail());
            updateBuilder.updateColumnValue("REDE_CLIENTE", idDestinoAtual.getRedeCliente());
            updateBuilder.updateColumnValue("LIMITE_VENDA", idDestinoAtual.getLimiteVenda());
            updateBuilder.updateColumnValue("NOME_CONTATO", idDestinoAtual.getNomeContato());
            updateBuilder.updateColumnValue("ENDERECO_ENTREGA", idDestinoAtual.getEnderecoEntrega());
            updateBuilder.updateColumnValue("BAIRRO_ENTREGA", idDestinoAtual.getBairroEntrega());
            updateBuilder.updateColumnValue("CIDADE_ENTREGA", idDestinoAtual.getCidadeEntrega());
            updateBuilder.updateColumnValue("CEP_ENTREGA", idDestinoAtual.getCepEntrega());
            updateBuilder.updateColumnValue("UF_ENTREGA", idDestinoAtual.getUfEntrega());
            updateBuilder.updateColumnValue("INDICADOR_IE", idDestinoAtual.getIndicadorIE());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean DeleteFornecedores(String cStrCodigoCli, String cIdEmp) {
        try {
            DeleteBuilder<Fornecedor, Integer> objDeleteQuery = (DeleteBuilder<Fornecedor, Integer>) dao.deleteBuilder();
            // The string is the only value in the NOT IN list, so every row of the company whose
            // CGC differs from it is deleted; passing "123" removes all of the company's rows
            // except those with CGC "123".
            objDeleteQuery.where().notIn("CGC", cStrCodigoCli).and().eq("idEMP", cIdEmp);
            objDeleteQuery.delete();
            objDeleteQuery.reset();
        } catch (Exception e) {
            e.printStackTrace();
            // False reports a failed delete; true only means nothing threw, not that any row was
            // removed.
            return false;
        }
        return true;
    }

}
