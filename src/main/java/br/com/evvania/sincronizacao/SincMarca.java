/*
 * Syncs the MARCA table as one step of the same chained AsyncTask flow, but incrementally: the
 * first sync into an empty table inserts every returned brand, while later syncs update brands
 * whose code already exists locally, insert the rest, and, when the server's exclusion flag is
 * "1", call DeleteMarca with the comma-joined codes from the response. Two responses come from
 * MarcaREST: the data response, whose slot 1 becomes the result code read by onPostExecute, and
 * the exclusion response, whose slot 1 is the flag. The sync timestamp is written only when the
 * step succeeds or has nothing to apply, and success starts SincRedeCliente.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.MarcaJson;
import br.com.evvania.models.database.Marca;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.MarcaREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincMarca extends AsyncTask<Context, Void, String[]>
{
    /**
     * Static, so all instances and the nested builderMessage helper share the context last given
     * to any constructor.
     */
    private static Context mContext;
    /**
     * Brands returned by the server; it can be empty inside the update branch when exclusions are
     * flagged.
     */
    private List<MarcaJson> ListJson;
    private String[] responseData;
    private MaterialDialog progressDialog;
    private String NOME_TABELA = "MARCA";
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    private String Servidor;
    private int CodUsuario;
    /**
     * Comma-joined brand codes from the response, built in the update branch and handed to
     * DeleteMarca.
     */
    private String codigosListJson;
    /**
     * Company id kept as text and parsed with Integer.parseInt for each lookup, including once per
     * brand while building rows.
     */
    private String prefIdEmp;

    public SincMarca(Context context, String server, int codUsuario, String prefIdEmp)
    {
        mContext = context;
        this.Servidor = server;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute()
    {
        Log.i("Sinc", "Sincronizando 05 - MARCA");
        // The placeholder maximum of 1 is replaced by the brand count once the response arrives;
        // the dialog cannot be closed by the user.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("05/28 - Sincronizando tabela MARCA")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params)
    {
        // The sync date read here comes from the last successful run's updateDataSinc, or from the
        // lookup given DATA_PADRAO.
        String DataSinc = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);
        MarcaREST marcaRest = new MarcaREST();
        ListJson = marcaRest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, DataSinc);
        responseData = marcaRest.getResponseData().getResponse();
        // Slot 1 of this second response is the exclusion flag; only the value "1", in any case,
        // triggers deletions.
        String[] responseExclusoes = marcaRest.getResponseExclusoes().getResponse();

        // An empty list ends the step early only when no exclusions are flagged. With exclusions
        // flagged, an empty list goes on to the branch below so the exclusions are applied.
        if (responseData[0].equals("200") && responseData[1].equals("[]") && !responseExclusoes[1].equalsIgnoreCase("1"))
        {
            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";
            return responseData;  // SE NÃO VIER DADOS
        }
        // The three 404 checks map error names from the REST helper to codes that onPostExecute
        // shows as messages.
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException"))
        {
            responseData[1] = "SocketTimeoutException";  // SE NÃO CONSEGUIU CONECTAR AO HOST
            return responseData;
        }
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception"))
        {
            responseData[1] = "TimeOut";  // SE NÃO CONSEGUIU CONECTAR AO HOST
            return responseData;
        }
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException"))
        {
            responseData[1] = "IllegalArgumentException";  // SE NÃO CONSEGUIU CONECTAR AO HOST
            return responseData;
        }
        // Unlike the financial step, this also runs on a 200 with an empty list, which the earlier
        // check lets through only when exclusions are flagged.
        if (responseData[0].equals("200"))
        {
            try
            {
                progressDialog.setMaxProgress(ListJson.size());
                MarcaDao marcaDao = MarcaDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                Marca mMarca = new Marca();
                // An empty local table means a first sync: every brand is inserted directly and no
                // exclusions are applied in this branch, even if flagged.
                if (marcaDao.getFirst() == null)
                { // INSERE NORMALMENTE CASO SEJA A PRIMEIRA SINCRONIZAÇÃO
                    for (int i = 0; i < ListJson.size(); i++)
                    {
                        Marca mMarcaInsert = new Marca();
                        mMarcaInsert.setCodigo(ListJson.get(i).getCodigo());
                        // Apostrophes in brand names are replaced by spaces before storing.
                        mMarcaInsert.setNomeMarca(ListJson.get(i).getNomeMarca().replace("'", " "));
                        // The company record is fetched again for every brand.
                        mMarcaInsert.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        marcaDao.insert(mMarcaInsert);
                        progressDialog.incrementProgress(1);
                    }
                    responseData[1] = "RESULT_OK";
                    updateDataSinc(new DataUtils().getDataHora());
                    return responseData;
                }
                else //ALTERA E INSERE SE ALGUM DADO FOR ALTERADO
                {
                    // Reset on each run so codes from an earlier run never reach DeleteMarca.
                    codigosListJson = "";
                    if (ListJson.size() > 0) //ALTERA E INSERE DADOS
                    {
                        for (int i = 0; i < ListJson.size(); i++)
                        {
                            Marca mMarcaInsert = new Marca();
                            mMarcaInsert.setCodigo(ListJson.get(i).getCodigo());
                            mMarcaInsert.setNomeMarca(ListJson.get(i).getNomeMarca().replace("'", " "));
                            mMarcaInsert.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            // Looks up an existing local brand by its code within the current
                            // company to choose between update and insert.
                            Marca mMarcaByCodigo = marcaDao.GetMarca(mMarcaInsert.getCodigo(), prefIdEmp);
                            // Every returned code is added with a trailing comma, so codes 3, 7
                            // and 12 give "3,7,12,".
                            codigosListJson += ListJson.get(i).getCodigo() + ","; // ADICIONA OS CODIGOS DOS RETORNADOS DO SERVIDOR JSON
                            if (mMarcaByCodigo != null)  // verifica se o codigo do item existe no banco de dados
                            {
                                // A found record whose local id is 0 is handled as absent and
                                // inserted instead of updated.
                                if (mMarcaByCodigo.getIdMarca() != 0) // codigo ja existe no banco de dados local
                                {
                                    // Overwrites the existing local row, addressed by its local
                                    // id, with the values from the server.
                                    marcaDao.PostMarca(mMarcaByCodigo.getIdMarca(), mMarcaInsert, prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                }
                                else
                                {
                                    marcaDao.insert(mMarcaInsert);
                                    progressDialog.incrementProgress(1);
                                }
                            }
                            else
                            {
                                marcaDao.insert(mMarcaInsert);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    //FAZ A EXCLUSÃO DOS DADOS
                    if (codigosListJson.length() > 1)
                    {
                        // Drops the trailing comma: "3,7,12," becomes "3,7,12"; with no brands
                        // returned the string stays empty.
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    }
                    if (responseExclusoes[1].equalsIgnoreCase("1"))
                    {
                        // Receives the returned codes and the company id; when the list was empty
                        // the code string is empty.
                        marcaDao.DeleteMarca(codigosListJson, prefIdEmp);
                    }

                    // Reached after updates, inserts and any exclusions finish; the timestamp is
                    // written only then.
                    responseData[1] = "RESULT_OK";
                    updateDataSinc(new DataUtils().getDataHora());
                    return responseData;
                }
            }
            catch (SQLiteConstraintException sqlException)
            {
                // This catch does not return; control falls to the final return with this code,
                // and the sync date stays unchanged.
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + sqlException.getMessage());
                sqlException.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                // Any other failure reports RESULT_ERROR and leaves the sync date unchanged.
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(String[] response)
    {
        // Runs on the UI thread and reads the responseData field, the same array that was returned
        // and passed in as response.
        progressDialog.dismiss();
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia"))
        {
            try
            {
                Log.i("Sinc", "OK 05 - MARCA");
                // Starting the next task only here keeps the steps strictly sequential: the next
                // one runs only after this one succeeded or had nothing to apply.
                new SincRedeCliente(mContext, Servidor, CodUsuario, prefIdEmp).execute(); // ASSINCRONIZADO
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (responseData[1].equals("RESULT_ERROR"))
            {
                // Title and message must be set before show(), which reads the helper's static
                // fields.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela MARCA. Informações não conferem.");
                builderMessage.show();
            }
            else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Bless Sistemas.");
                builderMessage.show();
            }
            else if (responseData[1].equals("RESULT_SQLEXCEPTION"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
                builderMessage.show();
            }
            else if (responseData[1].equals("USER_INVALID"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
                builderMessage.show();
            }
            else if (responseData[1].equals("SocketTimeoutException"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
                builderMessage.show();
            }
            else if (responseData[1].equalsIgnoreCase("TimeOut"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
                builderMessage.show();
            }

            else if (responseData[1].equalsIgnoreCase("IllegalArgumentException"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
                builderMessage.show();
            }
            else
            {
                builderMessage.setTitle("Atenção");
                // Unrecognised codes, including a raw response body from an unmatched status, are
                // displayed verbatim.
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }
        }
    }


    /**
     * Inserts a sync record for this table and company, linked to the ControleSistema row with id
     * prefIdEmp, when none exists, and otherwise updates its date; failures are printed and
     * ignored, so the result code is unaffected.
     */
    private void updateDataSinc(String data)
    {
        try
        {
            SincronizacaoDao sincDao = new SincronizacaoDao(mContext);
            Sincronizacao SincronizacaoByEmpresa = sincDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
            if (SincronizacaoByEmpresa == null)
            {
                Sincronizacao mSincronizacao = new Sincronizacao();
                mSincronizacao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                mSincronizacao.setTabela(NOME_TABELA);
                mSincronizacao.setDataSincronizacao(data);
                sincDao.insert(mSincronizacao);
            }
            else
            {
                SincronizacaoByEmpresa.setDataSincronizacao(data);
                sincDao.update(SincronizacaoByEmpresa);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static holder filled by setTitle and setMessage and read by show; each new pair of calls
     * replaces the previous values.
     */
    private static class builderMessage
    {
        private static String message;
        private static String title;

        public static void setTitle(String title) {
            builderMessage.title = title;
        }
        public static void setMessage(String message) {
            builderMessage.message = message;
        }

        public static void show()
        {
            // Builds a fresh dialog with an OK button on the shared static context at every call.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
