/*
 * Manages the device's local SQLite file through ORMLite. Android opens it at the stored version,
 * calls onCreate on a fresh install and calls onUpgrade when it finds an older schema, and both
 * paths work on the same fixed set of mapped entity classes. createTables, dropTables and
 * clearTables walk that set in one shared order, and resetarDados chains a drop with a recreate.
 * ControleSistema is handled apart: clearTables never touches it and dropTables removes it only on
 * request, so configuration can outlive a reset. Every method catches SQLException and only prints
 * it, so callers get no failure signal.
 */
package br.com.evvania.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.Classificacao;
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Cores;
import br.com.evvania.models.database.EstoqueAcabado;
import br.com.evvania.models.database.EstoqueDisponivel;
import br.com.evvania.models.database.EtiquetaColetiva;
import br.com.evvania.models.database.EtiquetaColetivaDt;
import br.com.evvania.models.database.FichaTecnicaHD;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.models.database.GradePadrao;
import br.com.evvania.models.database.GradePadraoDT;
import br.com.evvania.models.database.GrupoCliente;
import br.com.evvania.models.database.LancamentoFinanceiro;
import br.com.evvania.models.database.Linha;
import br.com.evvania.models.database.LinhaCoordenacao;
import br.com.evvania.models.database.Marca;
import br.com.evvania.models.database.Modelos;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.models.database.PedidoItemGradeTemp;
import br.com.evvania.models.database.PedidoItemTemp;
import br.com.evvania.models.database.PedidoTemp;
import br.com.evvania.models.database.RedeCliente;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.SituacaoProducao;
import br.com.evvania.models.database.Socios;
import br.com.evvania.models.database.TabelaPrecoCondicoes;
import br.com.evvania.models.database.TabelaPrecoHD;
import br.com.evvania.models.database.TabelaPrecos;
import br.com.evvania.models.database.TipoLinha;
import br.com.evvania.models.database.Uf;
import br.com.evvania.models.database.Usuario;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Classe responsável por realizar ou facilitar as ações necessárias no banco de dados interno do aparelho.
 */
public class DataBaseHelper<E> extends OrmLiteSqliteOpenHelper {

	/**
	 * Name of the database file. Changing it makes Android open a new, empty file and call
	 * onCreate instead of onUpgrade.
	 */
	private static final String DATABASE_NAME = "SIDIMOBILE.db";
	/**
	 * Schema version passed to Android. Raising it makes the next open call onUpgrade with the
	 * installed number as oldVersion. Each increase therefore needs a matching oldVersion < N step
	 * there, and any new entity class must also go into createTables, dropTables and clearTables.
	 */
	private static final int DATABASE_VERSION = 19;

	public DataBaseHelper(Context context) {
		// A null cursor factory makes SQLite use its default cursor. The name and version come
		// from the constants above.
		super(context, DataBaseHelper.DATABASE_NAME, null,
				DataBaseHelper.DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet. The given database and connection
	 * source are not used; createTables goes through getConnectionSource() instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
 ConnectionSource connectionSource) {
		this.createTables();
	}

	/**
	 * Método responsável por realizar as ações necessarias para o reset de dados
	 */
	public void resetarDados() {
		// Passing false keeps the ControleSistema table. Because createTables uses
		// createTableIfNotExists, that table and its rows survive the reset while every other
		// table comes back empty. If a drop fails midway, the tables after it in the list are
		// neither dropped nor emptied.
		this.dropTables(false);
		// Recreation runs even if dropTables failed, because dropTables swallows its exception.
		// Tables that still exist are left as they are.
		this.createTables();
	}

	/**
	 * Deletes every row of each listed table and keeps the schema. ControleSistema is not in the
	 * list, so its configuration rows stay.
	 */
	public void clearTables() {
		// All deletes share one try block, so an SQLException on any table stops the rest of the
		// list and is only printed. For example, a failure on Cidade leaves RedeCliente through
		// Sincronizacao with their data.
		try {
			TableUtils.clearTable(this.getConnectionSource(),
					TabelaPrecoHD.class);
			TableUtils.clearTable(this.getConnectionSource(),
					CondicaoPagamento.class);
			TableUtils.clearTable(this.getConnectionSource(), TipoLinha.class);
			TableUtils.clearTable(this.getConnectionSource(),
					GradePadraoDT.class);
			TableUtils.clearTable(this.getConnectionSource(), GradePadrao.class);
			TableUtils.clearTable(this.getConnectionSource(),
					Classificacao.class);
			TableUtils.clearTable(this.getConnectionSource(), Linha.class);
			TableUtils.clearTable(this.getConnectionSource(), Modelos.class);
			TableUtils.clearTable(this.getConnectionSource(), Uf.class);
			TableUtils.clearTable(this.getConnectionSource(), Cidade.class);
			TableUtils.clearTable(this.getConnectionSource(),
					RedeCliente.class);
			TableUtils.clearTable(this.getConnectionSource(),
					GrupoCliente.class);
			TableUtils.clearTable(this.getConnectionSource(), Fornecedor.class);
			TableUtils.clearTable(this.getConnectionSource(), Usuario.class);
			TableUtils.clearTable(this.getConnectionSource(), Marca.class);
			TableUtils.clearTable(this.getConnectionSource(), Cores.class);
			TableUtils
					.clearTable(this.getConnectionSource(), FichaTecnicaHD.class);
			TableUtils
					.clearTable(this.getConnectionSource(), TabelaPrecos.class);
			TableUtils.clearTable(this.getConnectionSource(),
					TabelaPrecoCondicoes.class);
			TableUtils.clearTable(this.getConnectionSource(),
					SituacaoProducao.class);
			TableUtils.clearTable(this.getConnectionSource(), Pedido.class);
			TableUtils.clearTable(this.getConnectionSource(), PedidoTemp.class);
			TableUtils.clearTable(this.getConnectionSource(), PedidoItem.class);
			TableUtils.clearTable(this.getConnectionSource(),
					PedidoItemTemp.class);
			TableUtils.clearTable(this.getConnectionSource(),
					PedidoItemGrade.class);
			TableUtils.clearTable(this.getConnectionSource(),
					PedidoItemGradeTemp.class);
			TableUtils.clearTable(this.getConnectionSource(),
					LancamentoFinanceiro.class);
			TableUtils.clearTable(this.getConnectionSource(),
					EstoqueDisponivel.class);
			TableUtils.clearTable(this.getConnectionSource(),
					EtiquetaColetiva.class);
			TableUtils.clearTable(this.getConnectionSource(),
					EtiquetaColetivaDt.class);
			TableUtils.clearTable(this.getConnectionSource(),
					EstoqueAcabado.class);
			TableUtils.clearTable(this.getConnectionSource(), Socios.class);
			TableUtils.clearTable(this.getConnectionSource(), LinhaCoordenacao.class);
			TableUtils.clearTable(this.getConnectionSource(), Sincronizacao.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método responsável por deletar todas as tabelas do sistema de acordo com a flag de apagar configuracoes ou nao
	 *
	 * @param deleteConfiguracoes Flag para apagar as configurações do sistema
	 */
	public void dropTables(boolean deleteConfiguracoes) {
		try {
			// Only a true flag drops ControleSistema; resetarDados passes false.
			if (deleteConfiguracoes) {
				// The third argument true tells ORMLite to ignore errors from the drop, such as a
				// missing table. A table that was never created therefore does not cut the list
				// short. Any SQLException that still escapes is printed and skips the drops after
				// it.
				TableUtils.dropTable(this.getConnectionSource(),
						ControleSistema.class, true);
			}
			TableUtils.dropTable(this.getConnectionSource(),
					TabelaPrecoHD.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					CondicaoPagamento.class, true);
			TableUtils.dropTable(this.getConnectionSource(), TipoLinha.class,
					true);
			TableUtils.dropTable(this.getConnectionSource(),
					GradePadraoDT.class, true);
			TableUtils.dropTable(this.getConnectionSource(), GradePadrao.class,
					true);
			TableUtils.dropTable(this.getConnectionSource(),
					Classificacao.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Linha.class, true);
			TableUtils
					.dropTable(this.getConnectionSource(), Modelos.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Uf.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Cidade.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					RedeCliente.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					GrupoCliente.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Fornecedor.class,
					true);
			TableUtils.dropTable(this.getConnectionSource(), Usuario.class,
					true);
			TableUtils.dropTable(this.getConnectionSource(), Marca.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Cores.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					FichaTecnicaHD.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					TabelaPrecos.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					TabelaPrecoCondicoes.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					SituacaoProducao.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Pedido.class, true);
			TableUtils.dropTable(this.getConnectionSource(), PedidoTemp.class,
					true);
			TableUtils.dropTable(this.getConnectionSource(), PedidoItem.class,
					true);
			TableUtils.dropTable(this.getConnectionSource(),
					PedidoItemTemp.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					PedidoItemGrade.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					PedidoItemGradeTemp.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					LancamentoFinanceiro.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					EstoqueDisponivel.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					EtiquetaColetiva.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					EtiquetaColetivaDt.class, true);
			TableUtils.dropTable(this.getConnectionSource(),
					EstoqueAcabado.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Socios.class, true);
			TableUtils.dropTable(this.getConnectionSource(), LinhaCoordenacao.class, true);
			TableUtils.dropTable(this.getConnectionSource(), Sincronizacao.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método responsável por criar todas as tabelas do sistema
	 */
	public void createTables() {
		// createTableIfNotExists lets this run against a database that already has some or all of
		// the tables. Existing ones keep their rows and only missing ones are created, which is
		// what lets resetarDados keep ControleSistema.
		try {
			// ControleSistema appears in this list but not in clearTables, and in dropTables only
			// under the flag.
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					ControleSistema.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					TabelaPrecoHD.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					CondicaoPagamento.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					TipoLinha.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					GradePadraoDT.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					GradePadrao.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Classificacao.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Linha.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Modelos.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Uf.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Cidade.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					RedeCliente.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					GrupoCliente.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Fornecedor.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Usuario.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Marca.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Cores.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					FichaTecnicaHD.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					TabelaPrecos.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					TabelaPrecoCondicoes.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					SituacaoProducao.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Pedido.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					PedidoTemp.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					PedidoItem.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					PedidoItemTemp.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					PedidoItemGrade.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					PedidoItemGradeTemp.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					LancamentoFinanceiro.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					EstoqueDisponivel.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					EtiquetaColetiva.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					EtiquetaColetivaDt.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					EstoqueAcabado.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Socios.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					LinhaCoordenacao.class);
			TableUtils.createTableIfNotExists(this.getConnectionSource(),
					Sincronizacao.class);
		} catch (SQLException e) {
			// An exception here stops creation of every class listed after the failing one, so the
			// database can be left with some tables missing.
			e.printStackTrace();
		}
	}

	/**
	 * Aplica, em etapas independentes, as alterações de esquema de cada versão posterior à versão instalada.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
 ConnectionSource connectionSource, int oldVersion,
			int newVersion) {

		// Each version step has its own try block, so a failure in one step is printed and the
		// later steps still run. Inside a step, the first failing statement skips the rest of that
		// step.
		try {
			// Steps depend only on oldVersion and are cumulative. Upgrading from 15 to 19 runs the
			// <16, <17, <18 and <19 steps in that order, while a database below 9 gets every step.
			// There is no step for versions under 9.
			if (oldVersion< 9){
				// createTable, unlike createTableIfNotExists, fails when the table already exists.
				// That failure also skips the ALTER below.
				TableUtils.createTable(connectionSource,EstoqueDisponivel.class);
				Dao<ControleSistema,?> controleSistems = DaoManager.createDao(this.connectionSource,ControleSistema.class);
				// The raw SQL bypasses the entity mapping. The table and column names are written
				// out by hand and must match the names ORMLite uses for ControleSistema.
				controleSistems.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN VALIDAR_ESTOQUE_DISPONIVEL STRING;");
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
		try {
			// SQLite's ADD COLUMN adds one column per statement, hence six statements. If one
			// fails because its column already exists, the ones after it in this step do not run.
			if (oldVersion< 11){
				Dao<Fornecedor,?> fornecedores = DaoManager.createDao(this.connectionSource,Fornecedor.class);
				fornecedores.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN NOME_CONTATO STRING;");
				fornecedores.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN ENDERECO_ENTREGA STRING;");
				fornecedores.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN BAIRRO_ENTREGA STRING;");
				fornecedores.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN CIDADE_ENTREGA STRING;");
				fornecedores.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN CEP_ENTREGA STRING;");
				fornecedores.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN UF_ENTREGA STRING;");
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
		try {
			if (oldVersion< 12){
                Dao<EstoqueDisponivel,?> estoqueDisponivel = DaoManager.createDao(this.connectionSource,EstoqueDisponivel.class);
				// Adds a column to the table built by the <9 step. A database upgraded from below
				// 9 first gets that table, then this column.
				estoqueDisponivel.executeRaw("ALTER TABLE `EstoqueDisponivel` ADD COLUMN validarEstoqueDisponivel STRING;");
			}
		}catch (SQLException e){
			e.printStackTrace();
		}

		try {
			if (oldVersion< 13){
				Dao<Pedido,?> pedido = DaoManager.createDao(this.connectionSource, Pedido.class);
				// Existing PEDIDO rows get NULL in ORCAMENTO, since the statement gives no
				// DEFAULT.
				pedido.executeRaw("ALTER TABLE `PEDIDO` ADD COLUMN ORCAMENTO STRING;");
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
		try {
			if (oldVersion< 14){
				// This pedido variable is a PedidoTemp DAO local to this block, separate from the
				// Pedido DAO of the <13 step.
				Dao<PedidoTemp,?> pedido = DaoManager.createDao(this.connectionSource, PedidoTemp.class);
				pedido.executeRaw("ALTER TABLE `PEDIDO_TEMP` ADD COLUMN NUMERO_TEMP INTEGER;");
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
        try {
            if (oldVersion< 15){
				Dao<Modelos,?> modelosDao = DaoManager.createDao(this.connectionSource, Modelos.class);
				// The MODELOS change stands alone in its step, so a failure here affects no other
				// column.
				modelosDao.executeRaw("ALTER TABLE `MODELOS` ADD COLUMN BLOQ_PED_SIDI STRING;");
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
		try {
			if (oldVersion< 16){
				// All five DAOs are built before any ALTER, so a failed DAO creation skips the
				// whole step, while a failing ALTER skips only the statements after it. For
				// example, if BLOQ_GRADE_FRAC_MOB already exists, DATA_INI_ENTREGA_MOB and the
				// three statements after it are not run.
				Dao<TabelaPrecoHD,?> tabelaPrecoHDDao = DaoManager.createDao(this.connectionSource, TabelaPrecoHD.class);
				Dao<ControleSistema,?> controleSistemaDao = DaoManager.createDao(this.connectionSource, ControleSistema.class);
				Dao<FichaTecnicaHD,?> fichaTecnicaHDDao = DaoManager.createDao(this.connectionSource, FichaTecnicaHD.class);
				Dao<Fornecedor,?> fornecedorDao = DaoManager.createDao(this.connectionSource, Fornecedor.class);
				Dao<EstoqueDisponivel,?> estoqueDisponivelDao = DaoManager.createDao(this.connectionSource, EstoqueDisponivel.class);

				tabelaPrecoHDDao.executeRaw("ALTER TABLE `TABELA_PRECO_HD` ADD COLUMN BLOQ_SIDI_MOBILE STRING;");
				controleSistemaDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN BLOQ_GRADE_FRAC_MOB STRING;");
				controleSistemaDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN DATA_INI_ENTREGA_MOB STRING;");
				fichaTecnicaHDDao.executeRaw("ALTER TABLE `FICHA_TECNICA_HD` ADD COLUMN BLOQ_PED_SIDI STRING;");
				fornecedorDao.executeRaw("ALTER TABLE `FORNECEDOR` ADD COLUMN INDICADOR_IE INTEGER;");
				estoqueDisponivelDao.executeRaw("ALTER TABLE `EstoqueDisponivel` ADD COLUMN quantidadeAdicional INTEGER;");
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
        try {
            if (oldVersion< 17){
                // The three tables are created before the ALTERs. If EtiquetaColetiva already
                // exists, the new CONTROLE_SISTEMA, PEDIDO_ITEM and PEDIDO_ITEM_TEMP columns are
                // not added either.
                TableUtils.createTable(connectionSource,EtiquetaColetiva.class);
                TableUtils.createTable(connectionSource,EtiquetaColetivaDt.class);
                TableUtils.createTable(connectionSource,Socios.class);
                Dao<ControleSistema,?> controleSistemaDao = DaoManager.createDao(this.connectionSource, ControleSistema.class);
                Dao<PedidoItem,?> pedidoItemDao = DaoManager.createDao(this.connectionSource, PedidoItem.class);
                Dao<PedidoItemTemp,?> pedidoItemTempDao = DaoManager.createDao(this.connectionSource, PedidoItemTemp.class);

                controleSistemaDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN VALIDAR_ESTOQUE_ACABADO_SID_MOB STRING;");
                controleSistemaDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN TIPO_PEDIDO_PADRAO_SID_MOB STRING;");
                controleSistemaDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN SITUACAO_PEDIDO_PADRAO_SID_MOB STRING;");
                controleSistemaDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN FABRICA_PADRAO INTEGER;");

                // The same CODIGO_ETIQUETA_COLETIVA column goes into PEDIDO_ITEM and
                // PEDIDO_ITEM_TEMP alike, keeping the two tables' columns in step.
                pedidoItemDao.executeRaw("ALTER TABLE `PEDIDO_ITEM` ADD COLUMN CODIGO_ETIQUETA_COLETIVA INTEGER;");
                pedidoItemTempDao.executeRaw("ALTER TABLE `PEDIDO_ITEM_TEMP` ADD COLUMN CODIGO_ETIQUETA_COLETIVA INTEGER;");
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
		try {
			if (oldVersion < 18) {
				// The tables added in steps 18 and 19 need no column changes. A fresh install gets
				// them from createTables instead, since onCreate never reaches onUpgrade.
				TableUtils.createTable(connectionSource, LinhaCoordenacao.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (oldVersion < 19) {
				// This highest step matches DATABASE_VERSION 19. A step for version 20 would go
				// after this block and test oldVersion < 20.
				TableUtils.createTable(connectionSource, Sincronizacao.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
