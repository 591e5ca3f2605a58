/*
 * Loads the item-order screen's state as a suspend extension on ActItemPedidoFragment, reading
 * system settings and the temporary order first and then taking one of two paths chosen by the
 * bundle's STATUS. The "new" path builds a fresh PedidoItemTemp from the bundle's model, version
 * and label codes, may sync stock, and checks the label and model. If a check fails it shows a
 * dialog the user cannot dismiss and returns early. The edit path reloads a saved item and its
 * grade rows by ID. Both paths fill mGradePadraoDt before the recycler and views are set up.
 */
package br.com.evvania.view.itempedido.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar

import br.com.evvania.models.database.CondicaoPagamento
import br.com.evvania.models.database.Modelos
import br.com.evvania.models.database.PedidoItemTemp
import br.com.evvania.sidimobile.R

import com.afollestad.materialdialogs.MaterialDialog

suspend fun ActItemPedidoFragment.loadDataSuspend() {
    showProgressBar()
    // Both are loaded before branching because both paths read mControleSistema, and the new path
    // also copies fields from mPedidoTemp.
    mControleSistema = viewModel.getControleSistema(prefIdEmp)
    mPedidoTemp = viewModel.getPedidoTemp(prefIdEmp)

    // Any other STATUS, including a missing key that makes getString return null, goes to the edit
    // path.
    if (mBundle.getString("STATUS") == "new") {

        // Bundle.getInt returns 0 for an absent key, so a missing CODIGO_MODELO or ID_MODELOS
        // usually ends in the model-not-found dialog below.
        val codigoModelo: Int = mBundle.getInt("CODIGO_MODELO")
        val idModelos = mBundle.getInt("ID_MODELOS")

        mModelo = viewModel.getModelo(codigoModelo, idModelos, prefIdEmp)

        //Verificando se o sistema deverá validar o estoque do produto.
        if (mControleSistema.validarEstoqueAcabadoSidMob == "T") {
            // The sync runs only when the flag is exactly "T", and it runs before the available
            // colors are read.
            viewModel.sincronizarEstoqueModelo(
                mModelo.modelo,
                prefIdEmp
            )
        }

        mFichasTecnicasHD =
            viewModel.getCoresDisponiveis(mModelo.idModelos)

        // The color of the scanned label's version starts selected, or the first available one when
        // no version was passed or none matches, matching the versao assigned to the item below.
        val corInicial = mFichasTecnicasHD.find { it.versao == mBundle.getInt("CODIGO_VERSAO") }
            ?: mFichasTecnicasHD.firstOrNull()
        corInicial?.selected = true

        val codigoEtiqueta: Int = mBundle.getInt("CODIGO_ETIQUETA")

        // The label is fetched even when the code is 0, but its dataBaixa is only checked for
        // codes above 0.
        mEtiquetaColetiva =
            viewModel.getEtiquetaColetiva(codigoEtiqueta, mControleSistema.idControleSistema.toString())


        // etiqueta com data de baixa já foi utilizada
        if (mBundle.getInt("CODIGO_ETIQUETA") > 0) {
            // A non-empty dataBaixa stops loading here, so the model and color checks never run
            // for a used label.
            if (mEtiquetaColetiva.dataBaixa != "") {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.GONE
                MaterialDialog.Builder(requireContext())
                    .title("Etiqueta já utilizada")
                    .content(
                        "Esta etiqueta já foi utilizada em outro pedido por você, ou " +
                                "por outra pessoa, tente outra etiqueta"
                    )
                    .positiveText("OK")
                    .onPositive(EtiquetaUtilizadaCallback(this))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show()
                return
            }
        }

        // SE O MODELO NÃO FOR ENCONTRADO
        if (mModelo.idModelos == 0) {
            MaterialDialog.Builder(requireContext())
                .title("Selecione outro produto")
                .content("O produto bipado não existe ou pode ter estar bloqueado")
                .positiveText("OK")
                .onPositive(ProdutoInexistenteCallback(this))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show()
            return
        } else if (mFichasTecnicasHD.isEmpty()) {
            MaterialDialog.Builder(requireContext())
                .title("Selecione outro produto")
                .content("O produto selecionado não tem nenhuma variação de cor disponível!")
                .positiveText("OK")
                .onPositive(SemVariacaoCorCallback(this))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show()
            return
        }


        // pega a Situação de Produção que será usada no item do pedido
        mSituacaoProducao =
            viewModel.getSituacaoProducao("PD8", prefIdEmp)

        // pega as Marcas usadas no item do pedido
        mMarcas = viewModel.getMarcas(prefIdEmp)

        gerarArrayNomeMarcas()

        // The new item starts with an empty grade list, and the grade call at the end of this path
        // does not pass one.
        mPedidoItemTemp = PedidoItemTemp()
        mPedidoItemGradeTemp = ArrayList()

        mPedidoItemTemp.modelo = mModelo
        mPedidoItemTemp.modeloRef = mModelo.fkLinha
        mPedidoItemTemp.numero = mPedidoTemp
        mPedidoItemTemp.condPagto = mPedidoTemp.formaPagamento
        mPedidoItemTemp.tipoGrade = "A"
        mPedidoItemTemp.situacao = mSituacaoProducao
        mPedidoItemTemp.idEmpresa = mPedidoTemp.idEmpresa

        // A color always exists here, because an empty color list already returned above with a
        // dialog.
        mPedidoItemTemp.versao = corInicial

        mPedidoItemTemp.grade = mModelo.unidadesVolume

        // The brand comes from the selected color, not from mMarcas.
        mPedidoItemTemp.marca = mPedidoItemTemp.versao?.codigoMarca

        // Quantities default to one box of one pair.
        mPedidoItemTemp.qteCaixas = 1.0
        mPedidoItemTemp.paresCaixa = 1

        // Zero and negative codes are stored as 0, e.g. -5 becomes 0 and 37 stays 37.
        mPedidoItemTemp.codigoEtiquetaColetiva = if (codigoEtiqueta <= 0) 0 else codigoEtiqueta

        // Without a price table, precoUnit keeps PedidoItemTemp's default and the price text is
        // not updated.
        if (mPedidoTemp.tabelaPreco != null) {

            val idTabelaPreco = mPedidoTemp.tabelaPreco?.idTabelaPrecoHd ?: 0
            val idModelo = mPedidoItemTemp.modelo?.idModelos ?: 0
            val codigoControleSistema: String = mControleSistema.usarPrazoMedio
            // A missing payment condition is replaced by an empty CondicaoPagamento so the price
            // lookup still gets an argument.
            val condicaoPagamento = mPedidoTemp.formaPagamento ?: CondicaoPagamento()

            val valorPrecoUnitario: Double = viewModel.getPrecoUnitario(
                idTabelaPreco,
                idModelo,
                prefIdEmp,
                codigoControleSistema,
                condicaoPagamento
            )

            val txtPrecoUnitario = requireView().findViewById<AppCompatTextView>(R.id.txtPrecoUnitario)
            txtPrecoUnitario?.text = "R$ " + decimal.format(valorPrecoUnitario)

            mPedidoItemTemp.precoUnit = valorPrecoUnitario
        }

        val codigoEtiquetaColetiva1: Int = mPedidoItemTemp.codigoEtiquetaColetiva
        val gradeEspecialPedido: String = mControleSistema.gradeEspecialPedido
        val idLinha: Int = mPedidoItemTemp.modelo?.fkLinha?.idLinha ?: 0
        val idGradePadrao = mPedidoItemTemp.grade?.idGradePadrao ?: 0

        // The grade uses the normalized label code from the item, so a negative bundle code
        // reaches it as 0.
        mGradePadraoDt = viewModel.gerarGradePadrao(
            codigoEtiquetaColetiva1,
            prefIdEmp,
            gradeEspecialPedido,
            idGradePadrao,
            idLinha
        )

    } else {

        // edição de um item de pedido já existente
        val idPedidoItem = mBundle.getInt("ID_PEDIDO_ITEM")

        // The edit path does not re-check the label, the model or stock.
        mPedidoItemTemp = viewModel.getPedidoItemTemp(idPedidoItem)

        // An item without a model falls back to an empty Modelos.
        mModelo = mPedidoItemTemp.modelo ?: Modelos()
        mPedidoItemTemp.versao?.selected = true

        mPedidoItemGradeTemp = viewModel.getPedidoItemGradeTemp(idPedidoItem)

        val idFichaTecnicaHd = mPedidoItemTemp.versao?.idFichaTecnica ?: 0

        val fichaTecnicaHD = viewModel.getFichaTecnicaHD(idFichaTecnicaHd)

        // When no record is found, mFichasTecnicasHD is left with whatever value it already held.
        // When one is found, the list holds only the item's saved color, already selected.
        if (fichaTecnicaHD != null) {
            mFichasTecnicasHD = ArrayList()
            mFichasTecnicasHD.add(fichaTecnicaHD)
            mFichasTecnicasHD[0].selected = true
        }

        val txtPrecoUnitario = requireView().findViewById<AppCompatTextView>(R.id.txtPrecoUnitario)
        // The price shown here is the stored precoUnit, not a new price lookup.
        txtPrecoUnitario?.text = "R$ " + decimal.format(mPedidoItemTemp.precoUnit)

        val codigoEtiquetaColetiva: Int = mPedidoItemTemp.codigoEtiquetaColetiva
        val gradeEspecialPedido: String = mControleSistema.gradeEspecialPedido
        val idGradePadrao = mPedidoItemTemp.grade?.idGradePadrao ?: 0
        val idLinha: Int = mPedidoItemTemp.modelo?.fkLinha?.idLinha ?: 0

        // This call differs from the new-item call only in passing the saved grade rows.
        mGradePadraoDt = viewModel.gerarGradePadrao(
            codigoEtiquetaColetiva,
            prefIdEmp,
            gradeEspecialPedido,
            idGradePadrao,
            idLinha,
            mPedidoItemGradeTemp
        )
    }

    // This is reached only when no dialog returned early, so the views are set up after every
    // field above has been assigned.
    initRecyclerView()

    initViews()

    hideProgressBar()
}
