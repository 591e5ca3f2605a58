/*
 * Turns the budget held in the temporary pedido tables into a permanent pedido with its items and
 * size grades, on a background thread behind a blocking progress dialog. doInBackground obtains
 * the DAOs and loads the current company and the temp item and grade lists for prefIdEmp. It
 * rejects empty lists or items with sequence 0, then inserts the header, each item and each grade
 * row in that order, linking grades to the stored items. After that it deletes the previous pedido
 * when idPedido is non-zero and recreates the temp tables empty. onPostExecute dismisses the
 * dialog and either finishes the Activity with RESULT_OK or shows a message chosen by TAG_ERRO.
 */
package br.com.evvania.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.EstoqueDisponivelDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.dao.PedidoItemGradeDao;
import br.com.evvania.dao.PedidoItemGradeTempDao;
import br.com.evvania.dao.PedidoItemTempDao;
import br.com.evvania.dao.PedidoTempDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.models.database.PedidoItemGradeTemp;
import br.com.evvania.models.database.PedidoItemTemp;
import br.com.evvania.models.database.PedidoTemp;
import br.com.evvania.view.Preferencias;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class TaskSalvarOrcamento extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private MaterialDialog indeterminateDialog;

    //BANCO DE DADOS
    private PedidoDao daoPedido;
    private PedidoItemDao daoPedidoItem;
    private PedidoItemGradeDao daoPedidoItemGrade;
    private PedidoTempDao daoPedidoTemp;
    private PedidoItemTempDao daoPedidoItemTemp;
    private PedidoItemGradeTempDao daoPedidoItemGradeTemp;
    private SituacaoProducaoDao daoSituacao;
    private UsuarioDao daoUsuario;
    private ControleSistemaDao daoControl;
    private EstoqueDisponivelDao daoEstoqueDisponivel;

    //MODELS
    private int idPedido;
    /**
     * Header of the budget being saved; its conversion becomes the inserted pedido, and each temp
     * grade row is pointed at it before conversion.
     */
    private PedidoTemp mPedidoTemp;
    private Pedido mPedido;
    private ControleSistema mControleSistema;
    private PedidoItem mPedidoItem;
    private PedidoItemGrade mPedidoItemGrade;
    private PedidoItemTemp mPedidoItemTemp;
    private PedidoItemGradeTemp mPedidoItemGradeTemp;
    /**
     * Items read back from the database after insertion, so grade rows are linked to the stored
     * items rather than to the temp ones.
     */
    private ArrayList<PedidoItem> mListPedidoItem;

    private List<PedidoItemTemp> listPedidoItemTemp;
    private List<PedidoItemGradeTemp> listPedidoItemGradeTemp;

    //CAMPOS APOIO
    private String prefIdEmp;
    /**
     * Reason read by onPostExecute when doInBackground returns false: 3 for empty temp lists, 4
     * for an item with sequence 0; exceptions leave it at its default 0, which falls to the
     * generic message.
     */
    private int TAG_ERRO;
    private int valida = 0;
    /**
     * Holds the inconsistency text for TAG_ERRO 4, or the exception message on failure; only the
     * TAG_ERRO 4 branch displays it.
     */
    String mensagemErro = "";

    /**
     * mIDPedido is the id of a previously saved pedido to replace, or 0 for a new one; prefIdEmp
     * is the current company id as text and must parse as an int.
     */
    public TaskSalvarOrcamento(int mIDPedido, PedidoTemp mPedidoTemp, String prefIdEmp, Context mContext) {
        this.idPedido = mIDPedido;
        this.mPedidoTemp = mPedidoTemp;
        this.mContext = mContext;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        // Non-cancelable indeterminate dialog keeps the user waiting until onPostExecute dismisses
        // it, which each of its branches does.
        indeterminateDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("Não feche o aplicativo nem desligue o aparelho. O aplicativo está salvando as informações do orçamento")
                .progress(true, 0)
                .canceledOnTouchOutside(false).cancelable(false)
                .progressIndeterminateStyle(true)
                .show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Id of the pedido inserted in this run; it stays 0 until the header is stored, so the
        // catch block cleans up only when a header was created.
        int iPedido = 0;

        try {
            daoPedido = PedidoDao.getInstance(mContext);
            daoPedidoItem = PedidoItemDao.getInstance(mContext);
            daoPedidoItemGrade = PedidoItemGradeDao.getInstance(mContext);

            daoPedidoTemp = PedidoTempDao.getInstance(mContext);
            daoPedidoItemTemp = PedidoItemTempDao.getInstance(mContext);
            daoPedidoItemGradeTemp = PedidoItemGradeTempDao.getInstance(mContext);

            daoSituacao = SituacaoProducaoDao.getInstance(mContext);
            daoUsuario = UsuarioDao.getInstance(mContext);
            daoControl = ControleSistemaDao.getInstance(mContext);
            daoEstoqueDisponivel = EstoqueDisponivelDao.getInstance(mContext);

            // Instanciar
            mPedidoItemTemp = new PedidoItemTemp();
            mPedidoItemGradeTemp = new PedidoItemGradeTemp();
            mPedidoItemGrade = new PedidoItemGrade();
            mListPedidoItem = new ArrayList<PedidoItem>();

            // A non-numeric prefIdEmp makes parseInt throw, which lands in the catch and the
            // generic error.
            mControleSistema = daoControl.getById(Integer.parseInt(prefIdEmp));

            listPedidoItemTemp = daoPedidoItemTemp.getListPedidoItemTemp(prefIdEmp);
            listPedidoItemGradeTemp = daoPedidoItemGradeTemp.getListPedidoItemGrade(prefIdEmp);
            int pedItem = 0;

            // A budget needs at least one item and at least one grade row; otherwise nothing is
            // written and TAG_ERRO 3 is reported.
            if (listPedidoItemTemp.size() == 0 || listPedidoItemGradeTemp.size() == 0) {
                TAG_ERRO = 3;
                return false;
            }

            // The loop runs to the end, so with several sequence-0 items the message names the
            // last one; pedItem holds that item's temp id, and the refusal below happens only when
            // that id is positive.
            for (PedidoItemTemp pdit : listPedidoItemTemp) {
                if (pdit.getSequencia() == 0) {
                    pedItem = pdit.getIdPedidoItem();
                    mensagemErro = "O produto (" + pdit.getModelo().getFkLinha().getDescricao() + " - " + pdit.getVersao().getNome() + ") contém uma inconsistência, por favor remova e insira novamente o item!";
                }
            }

            if (pedItem > 0) {
                TAG_ERRO = 4;
                return false;
            } else {
                // The registering user comes from the user code preference (default "0") together
                // with the current company.
                mPedidoTemp.setUsuarioCadastro(daoUsuario.getUsuario(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString(Preferencias.pref_key_cod_usuario, "0")), prefIdEmp));
                mPedidoTemp.setIdEmpresa(mControleSistema);

                //INSERT PEDIDO
                Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": doInBackGround > INSERT PEDIDO: " + mPedidoTemp.getCgcCliente().getRazaoSocial());
                daoPedido.insert(mPedidoTemp.PedidoTempToPedido(mPedidoTemp));
                // The new header is read back as the company's last pedido to obtain its id, which
                // every item and grade row then references.
                mPedido = daoPedido.getPedidoLastID(prefIdEmp);
                iPedido = mPedido.getIdPedido();

                if (listPedidoItemTemp == null || listPedidoItemTemp.size() == 0)
                    listPedidoItemTemp = daoPedidoItemTemp.getListPedidoItemTemp(prefIdEmp);

                for (PedidoItemTemp pdit : listPedidoItemTemp) {
                    mPedidoItem = new PedidoItem();
                    mPedidoItem = pdit.PedidoItemTempToPedidoItem(pdit);

                    //SETAR CONDIÇÃO DE PAGAMENTO PARA O PEDIDO ITEM
                    mPedidoItem.setCondPagto(mPedido.getFormaPagamento());

                    // The sequence is copied from the temp item because grade rows are matched to
                    // stored items by it further down.
                    mPedidoItem.setSequencia(pdit.getSequencia());
                    mPedidoItem.setIdEmpresa(mControleSistema);
                    mPedidoItem.setNumero(mPedido);

                    //INSERT PEDIDO ITEM
                    Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": doInBackGround > INSERT ITEM: SEQUÊNCIA (" + mPedidoItem.getSequencia() + ") | MODELO (" + mPedidoItem.getModelo().getModelo() + ") | VERSÃO (" + mPedidoItem.getVersao().getVersao() + ")");
                    daoPedidoItem.insert(mPedidoItem);
                }

                // Stored items for the new pedido are reloaded for the grade matching; the cast
                // needs the returned list to be an ArrayList, otherwise the ClassCastException
                // goes to the catch.
                mListPedidoItem = (ArrayList<PedidoItem>) daoPedidoItem.getItensPedidoByNumero(mPedido.getIdPedido());

                if (listPedidoItemGradeTemp == null || listPedidoItemGradeTemp.size() == 0)
                    listPedidoItemGradeTemp = daoPedidoItemGradeTemp.getListPedidoItemGrade(prefIdEmp);

                for (PedidoItemGradeTemp pdig : listPedidoItemGradeTemp) {
                    mPedidoItemGrade = new PedidoItemGrade();

                    // Temp header and company are set on the temp grade before it is converted.
                    pdig.setPedido(mPedidoTemp);
                    pdig.setIdEmpresa(mControleSistema);
                    mPedidoItemGrade = pdig.PedidoItemGradeTempToPedidoItemGrade(pdig);
                    // A grade row is attached to the stored item with the same sequence, model id
                    // and version id; e.g. a grade with sequence 2, model 15 and version 40 links
                    // to the stored item holding those three values, and a grade with no match
                    // keeps whatever pedido and sequence the conversion gave it.
                    for (PedidoItem pdi : mListPedidoItem) {
                        if (pdi.getSequencia() == pdig.getSequencia().getSequencia() &&
                                pdi.getModelo().getIdModelos() == pdig.getModelo().getIdModelos() &&
                                pdi.getVersao().getIdFichaTecnica() == pdig.getVersao().getIdFichaTecnica()) {
                            mPedidoItemGrade.setPedido(mPedido);
                            mPedidoItemGrade.setSequencia(pdi);
                        }
                    }

                    //INSERT PEDIDO ITEM GRADE
                    Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": doInBackGround > INSERT GRADE: SEQ (" + mPedidoItemGrade.getSequencia().getSequencia() + ") TAM (" + mPedidoItemGrade.getTamanhoCalcado() + ")");
                    daoPedidoItemGrade.insert(mPedidoItemGrade);
                }

                // A non-zero idPedido means a saved budget is being saved again. Once the new pedido
                // is fully stored, the old one's grade rows, items and header are deleted, children
                // before the parent; a refusal or an error above leaves the old one as it was.
                if (idPedido != 0) {
                    daoPedidoItemGrade.DeletePedidoItemGrade(idPedido);
                    daoPedidoItem.DeletePedidoItem(idPedido);
                    daoPedido.deletePedido(idPedido);
                }

                //EXCLUIR TODOS OS ITENS DA TABELA TEMP.
                daoPedidoTemp.DropAndCreateTable();
                daoPedidoItemTemp.DropAndCreateTable();
                daoPedidoItemGradeTemp.DropAndCreateTable();
                return true;
            }

        } catch (Exception e) {
            // On any exception the partly saved new pedido (header, items, grades) is removed once
            // its header id was obtained; the old pedido and the temp tables are untouched because
            // both are handled only after all inserts succeed.
            mensagemErro = e.getMessage();
            if (iPedido != 0) {
                daoPedido.deleteById(iPedido);
                daoPedidoItem.DeletePedidoItem(iPedido);
                daoPedidoItemGrade.DeletePedidoItemGrade(iPedido);
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Success returns RESULT_OK to the caller and closes it, so mContext must be an Activity.
        if (result) {
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": Orçamento salvo com sucesso");
            indeterminateDialog.dismiss();
            ((Activity) mContext).setResult(Activity.RESULT_OK);
            ((Activity) mContext).finish();
        } else if (TAG_ERRO == 3) {
            indeterminateDialog.dismiss();
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": Um item do seu orçamento pode ter ficado com a quantidade zerada, confira os pedidoItens e tente salvar novamente");
            buildDialog("Atenção", "Um item do seu orçamento pode ter ficado com a quantidade zerada, confira os pedidoItens e tente salvar novamente");
        } else if (TAG_ERRO == 4) {
            // TAG_ERRO 4 shows the per-item inconsistency message built during the sequence check.
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": Erro ao salvar orçamento, " + mensagemErro);
            indeterminateDialog.dismiss();
            buildDialog("Atenção", mensagemErro);
        } else {
            // Exceptions and any other false result get the generic message that points the user
            // to order recovery.
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ": Erro ao salvar orçamento");
            indeterminateDialog.dismiss();
            buildDialog("Atenção", "Ocorreu um erro ao gravar orçamento, entre no modo de recupeção do pedido e tente salvar novamente");
        }
    }

    public void buildDialog(String title, String mensagem) {
        new MaterialDialog.Builder(mContext)
                .title(title)
                .content(mensagem)
                .positiveText("Ok")
                .show();
    }
}
