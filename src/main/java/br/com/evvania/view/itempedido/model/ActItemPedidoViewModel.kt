/*
 * Backs the order-item screen with database reads, size-grade building, unit-price lookup, stock
 * and uniqueness checks, and saving of a temporary order item with its size grade. Each suspend
 * getter runs its DAO call inside GlobalScope.async and awaits it, turning any exception into an
 * empty default object or empty list; some also map a null result the same way, so callers get a
 * value instead of an error. gerarGradePadrao chains several getters to build the size rows for an
 * item, and getPrecoUnitario resolves a price from a price table and a payment condition. The
 * non-suspend functions salvarItem, validarEstoque, validarCor and validarEtiqueta call DAOs
 * directly on the calling thread and report failure through a result enum or false.
 */
package br.com.evvania.view.itempedido.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueAcabadoDao
import br.com.evvania.dao.EstoqueDisponivelDao
import br.com.evvania.dao.EtiquetaColetivaDao
import br.com.evvania.dao.EtiquetaColetivaDtDao
import br.com.evvania.dao.FichaTecnicaHDDao
import br.com.evvania.dao.GradePadraoDTDao
import br.com.evvania.dao.LinhaCoordenacaoDao
import br.com.evvania.dao.MarcaDao
import br.com.evvania.dao.ModelosDao
import br.com.evvania.dao.PedidoItemDao
import br.com.evvania.dao.PedidoItemGradeTempDao
import br.com.evvania.dao.PedidoItemTempDao
import br.com.evvania.dao.PedidoTempDao
import br.com.evvania.dao.SituacaoProducaoDao
import br.com.evvania.dao.TabelaPrecoCondicoesDao
import br.com.evvania.dao.TabelaPrecosDao
import br.com.evvania.models.database.CondicaoPagamento
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.EstoqueAcabado
import br.com.evvania.models.database.EtiquetaColetiva
import br.com.evvania.models.database.EtiquetaColetivaDt
import br.com.evvania.models.database.FichaTecnicaHD
import br.com.evvania.models.database.GradePadraoDT
import br.com.evvania.models.database.LinhaCoordenacao
import br.com.evvania.models.database.Marca
import br.com.evvania.models.database.Modelos
import br.com.evvania.models.database.PedidoItem
import br.com.evvania.models.database.PedidoItemGradeTemp
import br.com.evvania.models.database.PedidoItemTemp
import br.com.evvania.models.database.PedidoTemp
import br.com.evvania.models.database.SituacaoProducao
import br.com.evvania.models.database.TabelaPrecoCondicoes
import br.com.evvania.models.database.TabelaPrecos
import br.com.evvania.view.itempedido.fragments.ActItemPedidoFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * The Application from AndroidViewModel is the Context for every DAO; the class holds no fields,
 * so every call reads the database afresh.
 */
class ActItemPedidoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Falls back to a blank ControleSistema when the company has no row or the read throws.
     */
    suspend fun getControleSistema(prefIdEmp: String): ControleSistema =
        GlobalScope.async {
            try {
                val mControleSistema =
                    ControleSistemaDao.getInstance(getApplication()).getControleSistema(prefIdEmp)
                mControleSistema ?: ControleSistema()
            } catch (e: Exception) {
                ControleSistema()
            }
        }.await()

    /**
     * A positive idModelo selects the lookup by id; 0 or less looks up codigoModelo with the
     * company key instead. The model is returned only when bloqPedSidi is exactly "S"; any other
     * value, a missing row or an exception yields a blank Modelos().
     */
    suspend fun getModelo(codigoModelo: Int, idModelo: Int, predIdEmp: String): Modelos =
        GlobalScope.async {
            try {
                var mModelo: Modelos?
                if (idModelo > 0) {
                    mModelo = ModelosDao.getInstance(getApplication()).getById(idModelo)?: Modelos()
                } else {
                    mModelo =
                        ModelosDao.getInstance(getApplication()).getModelosByCodigo(
                            codigoModelo,
                            predIdEmp
                        )?: Modelos()
                }

                if (mModelo.bloqPedSidi == "S") mModelo else Modelos()
            } catch (e: Exception) {
                Modelos()
            }
        }.await()

    suspend fun getPedidoTemp(prefIdEmp: String): PedidoTemp =
        GlobalScope.async {
            try {
                val pedidoTemp =
                    PedidoTempDao.getInstance(getApplication()).getPedidoTempByPrefId(prefIdEmp)
                pedidoTemp ?: PedidoTemp()
            } catch (e: Exception) {
                PedidoTemp()
            }
        }.await()

    suspend fun getPedidoItemTemp(idPedidoItem: Int): PedidoItemTemp =
        GlobalScope.async {
            try {
                val pedidoItemTemp =
                    PedidoItemTempDao.getInstance(getApplication()).getById(idPedidoItem)
                pedidoItemTemp ?: PedidoItemTemp()
            } catch (e: Exception) {
                PedidoItemTemp()
            }
        }.await()

    /**
     * Loads the grade rows stored for one temporary item; a null list or an exception becomes an
     * empty list, which gerarGradePadrao treats as "keep the template quantities".
     */
    suspend fun getPedidoItemGradeTemp(idPedidoItem: Int): ArrayList<PedidoItemGradeTemp> =
        GlobalScope.async {
            try {
                val pedidoItemGradeTemp =
                    PedidoItemGradeTempDao.getInstance(getApplication())
                        .getByFkIdPedidoItem(idPedidoItem)
                pedidoItemGradeTemp ?: ArrayList()
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()

    /**
     * Unlike the getters above, the DAO result is returned as it comes; only an exception produces
     * the blank SituacaoProducao.
     */
    suspend fun getSituacaoProducao(codigo: String, prefIdEmp: String): SituacaoProducao =
        GlobalScope.async {
            try {
                SituacaoProducaoDao.getInstance(getApplication()).getSituacaoProducao(
                    codigo,
                    prefIdEmp
                )
            } catch (e: Exception) {
                SituacaoProducao()
            }
        }.await()

    suspend fun getCoresDisponiveis(idModelo: Int): ArrayList<FichaTecnicaHD> =
        GlobalScope.async {
            try {
                FichaTecnicaHDDao.getInstance(getApplication())
                    .getFichaTecnicaHdByIdModelo(idModelo)
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()

    suspend fun getFichaTecnicaHD(idFichaTecnica: Int): FichaTecnicaHD =
        GlobalScope.async {
            try {
                FichaTecnicaHDDao.getInstance(getApplication())
                    .getById(idFichaTecnica)
            } catch (e: Exception) {
                FichaTecnicaHD()
            }
        }.await()

    suspend fun getEtiquetaColetiva(codigoEtiqueta: Int, prefIdEmp: String): EtiquetaColetiva =
        GlobalScope.async {
            try {
                // The DAO is constructed with the application and then asked for its instance; a
                // failure is printed before the blank label is returned.
                EtiquetaColetivaDao(getApplication()).getInstance(getApplication())
                    .getEtiquetaColetivaByCodigo(codigoEtiqueta, prefIdEmp)
            } catch (e: Exception) {
                e.printStackTrace()
                EtiquetaColetiva()
            }
        }.await()

    /**
     * Supplies the per-size rows of a collective label, which gerarGradePadrao copies into
     * GradePadraoDT rows when codigoEtiqueta is positive.
     */
    suspend fun getEtiquetasDt(codigoEtiqueta: Int, prefIdEmp: String): List<EtiquetaColetivaDt> =
        GlobalScope.async {
            try {
                EtiquetaColetivaDtDao(getApplication()).getInstance(getApplication())
                    .getEtiquetaColetivaDtByfkEtiquetaColetiva(codigoEtiqueta, prefIdEmp)
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()

    /**
     * Returns the sizes coordinated for a product line; these decide which sizes gerarGradePadrao
     * outputs and in what order.
     */
    suspend fun getLinhaCoordenacao(fkLinha: Int): List<LinhaCoordenacao> =
        GlobalScope.async {
            try {
                LinhaCoordenacaoDao(getApplication())
                    .getCoordenacoes(fkLinha)
                    ?: ArrayList()
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()


    suspend fun getGradePadrao(idGradePadrao: Int): ArrayList<GradePadraoDT> =
        GlobalScope.async {
            try {
                GradePadraoDTDao.getInstance(getApplication())
                    .getListGradePadraoDT(idGradePadrao)
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()

    /**
     * Chosen by gerarGradePadrao when gradeEspecial is "S", compared ignoring case; otherwise
     * getGradePadrao is used.
     */
    suspend fun getGradePadraoEspecial(idGradePadrao: Int): ArrayList<GradePadraoDT> =
        GlobalScope.async {
            try {
                GradePadraoDTDao.getInstance(getApplication())
                    .getListGradeEspecial(idGradePadrao)
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()

    suspend fun getMarcas(prefIdEmp: String): List<Marca> =
        GlobalScope.async {
            try {
                MarcaDao.getInstance(getApplication())
                    .getMarcasByIdEmp(prefIdEmp)
            } catch (e: Exception) {
                ArrayList()
            }
        }.await()

    /**
     * Builds the size rows for an item in three steps: pick a source grade (label or
     * standard/special template), keep only the sizes of the product line in its order, then
     * overwrite quantities from an existing item's grade when one is given.
     */
    suspend fun gerarGradePadrao(
        codigoEtiqueta: Int,
        prefIdEmp: String,
        gradeEspecial: String = "N",
        idGradePadrao: Int = 0,
        fkLinha: Int,
        listPedidoItemGradeTemp: ArrayList<PedidoItemGradeTemp> = ArrayList()
    ): ArrayList<GradePadraoDT> =
        withContext(Dispatchers.Default) {
            try {
                var arrAux: ArrayList<GradePadraoDT>
                var listPadrao: ArrayList<GradePadraoDT>
                // A positive codigoEtiqueta makes the label the source and ignores gradeEspecial
                // and idGradePadrao entirely; an empty label gives an empty source list.
                listPadrao = if (codigoEtiqueta > 0) {
                    arrAux = ArrayList()
                    val listEtiquetaDt = getEtiquetasDt(codigoEtiqueta, prefIdEmp)
                    if (listEtiquetaDt.isNotEmpty()) {
                        listEtiquetaDt.forEach { dt ->
                            arrAux.add(
                                GradePadraoDT().apply {
                                    tamanho = dt.tamanho
                                    this.gradeEspecial = dt.gradeEspecial
                                    // Quantity comes from the label row's quantidade converted
                                    // with toInt.
                                    qtde = dt.quantidade.toInt()
                                }
                            )
                        }
                    }
                    arrAux
                } else {
                    if (gradeEspecial.equals("S", true)) {
                        getGradePadraoEspecial(idGradePadrao)
                    } else {
                        getGradePadrao(idGradePadrao)
                    }
                }
                // Only sizes listed in the line's coordination reach the result. With fkLinha 0 or
                // less this list stays empty and the method returns an empty grade whatever the
                // source held.
                val mlinhaCoordenacao = ArrayList<GradePadraoDT>()
                if (fkLinha > 0) {
                    val lista = getLinhaCoordenacao(fkLinha)
                    for (lcoordenacao in lista) {
                        // Sizes match on exact tamanho equality and only the first match is kept.
                        // A reused row is the same object as in listPadrao, so the quantity reset
                        // below changes it in place.
                        val listFilter = listPadrao.filter { it.tamanho == lcoordenacao.tamanho }
                        val mgradePadrao =
                            if (listFilter.isNotEmpty()) listFilter[0] else GradePadraoDT()
                        // A template or label row of the size is reused (label rows carry no
                        // idGradePadraoDt). Otherwise a blank row is added with the line's size and
                        // gradeEspecial, and qtde keeps its default.
                        if (listFilter.isNotEmpty()) {
                            mlinhaCoordenacao.add(mgradePadrao)
                        } else {
                            mlinhaCoordenacao.add(
                                GradePadraoDT().apply {
                                    tamanho = lcoordenacao.tamanho
                                    this.gradeEspecial = lcoordenacao.gradeEspecial
                                }
                            )
                        }
                    }
                }
                // Editing an existing item: every row is zeroed, then given qteVolume of the grade
                // row with the same size. Example: rows "34","35" and one saved row for size 34
                // with qteVolume 2 give 34 → 2 and 35 → 0; if several saved rows share a size, the
                // last one wins.
                if (listPedidoItemGradeTemp.isNotEmpty()) {
                    for (gradePadraoDT in mlinhaCoordenacao) {
                        gradePadraoDT.qtde = 0
                        for (pedidoItemGradeTemp in listPedidoItemGradeTemp) {
                            // The comparison is on text, so tamanho must equal the string form of
                            // tamanhoCalcado exactly.
                            if (gradePadraoDT.tamanho == pedidoItemGradeTemp.tamanhoCalcado.toString()) {
                                gradePadraoDT.qtde = pedidoItemGradeTemp.qteVolume
                            }
                        }
                    }
                }
                mlinhaCoordenacao
            } catch (e: Exception) {
                ArrayList()
            }
        }

    /**
     * Runs sincronizarEstoqueModeloCoroutine with this view model in a GlobalScope coroutine and
     * suspends until it ends; no exception is caught here, so await rethrows one from that call to
     * the caller.
     */
    suspend fun sincronizarEstoqueModelo(modelo: Int, prefIdEmp: String): Unit =
        GlobalScope.async {
            sincronizarEstoqueModeloCoroutine(this@ActItemPedidoViewModel, modelo, prefIdEmp)
        }.await()


    /**
     * Looks up the price-table row for the model, then the condition row for the chosen payment
     * condition, and returns its precoUnitario; 0.0 signals that no price applies.
     */
    suspend fun getPrecoUnitario(
        idTabelaPrecoHd: Int,
        idModelos: Int,
        prefIdEmp: String,
        usarPrazoMedio: String,
        formaPagamento: CondicaoPagamento
    ): Double =
        GlobalScope.async {
            try {
                val mTabelaPrecos =
                    TabelaPrecosDao.getInstance(getApplication())
                        .getTabelaPrecos(idTabelaPrecoHd, idModelos, prefIdEmp) ?: TabelaPrecos()
                var mTabelaCondicoes: TabelaPrecoCondicoes?
                if (mTabelaPrecos.idTabelaPrecos != 0) {
                    // Only "T" enables the average-term condition, and only when its id is
                    // non-zero. Example: usarPrazoMedio "T" with prazoMedio id 12 queries
                    // condition 12; "T" with no prazoMedio, or any other flag, queries
                    // formaPagamento.idCondicaoPagamento.
                    if (usarPrazoMedio == "T") {
                        if ((formaPagamento.prazoMedio?.idCondicaoPagamento ?: 0) != 0) {
                            mTabelaCondicoes = TabelaPrecoCondicoesDao.getInstance(getApplication())
                                .GetTabelaPrecoCondicoes(
                                    formaPagamento.prazoMedio?.idCondicaoPagamento ?: 0,
                                    mTabelaPrecos.idTabelaPrecos,
                                    prefIdEmp
                                )
                        } else {
                            //OBS: Sem prazo médio usaremos a condição de pagamento principal
                            mTabelaCondicoes = TabelaPrecoCondicoesDao.getInstance(getApplication())
                                .GetTabelaPrecoCondicoes(
                                    formaPagamento.idCondicaoPagamento,
                                    mTabelaPrecos.idTabelaPrecos,
                                    prefIdEmp
                                )
                        }
                    } else {
                        mTabelaCondicoes = TabelaPrecoCondicoesDao.getInstance(getApplication())
                            .GetTabelaPrecoCondicoes(
                                formaPagamento.idCondicaoPagamento,
                                mTabelaPrecos.idTabelaPrecos,
                                prefIdEmp
                            )
                    }
                    // A condition row with id 0 gives 0.0. If the DAO returns null, the !! throws
                    // and the catch below returns 0.0.
                    if (mTabelaCondicoes?.idTabelaPrecoCondicoes == 0) 0.0 else mTabelaCondicoes?.precoUnitario!!
                } else {
                    0.0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
        }.await()

    /**
     * Recomputes the item totals from its grade, writes the item (update or insert), then replaces
     * its grade rows; returns RESULT_OK or RESULT_EXCEPTION when any step throws, and steps
     * already written stay written.
     */
    fun salvarItem(
        mControleSistema: ControleSistema,
        mPedidoItemTemp: PedidoItemTemp,
        mPedidoItemGradeTemp: ArrayList<PedidoItemGradeTemp>
    ): ActItemPedidoFragment.ResultInsert {
        return try {
            var qtePedida = 0
            // Totals are the sum of qtePedida over all grade rows passed in. Example: 2, 3 and 5
            // give 10 pairs and 10.0 volumes.
            for (gradeTemp in mPedidoItemGradeTemp) {
                qtePedida += gradeTemp.qtePedida
            }
            // When exibirPeca is "S", qteCaixas is also set to the total; otherwise it keeps
            // whatever value the item already had.
            if (mControleSistema.exibirPeca == "S") {
                mPedidoItemTemp.totalPares = qtePedida
                mPedidoItemTemp.paresCaixa = qtePedida
                mPedidoItemTemp.qteVolumes = qtePedida.toDouble()
                mPedidoItemTemp.qteCaixas = qtePedida.toDouble()
            } else {
                mPedidoItemTemp.totalPares = qtePedida
                mPedidoItemTemp.qteVolumes = qtePedida.toDouble()
                mPedidoItemTemp.paresCaixa = qtePedida
            }

            // A positive idPedidoItem marks an item already stored; 0 or less means a new item.
            if (mPedidoItemTemp.idPedidoItem > 0) {
                PedidoItemTempDao.getInstance(getApplication()).update(mPedidoItemTemp)
            } else {
                // The new item takes the next sequence after the highest one found for this
                // control id, e.g. last 4 gives 5.
                mPedidoItemTemp.sequencia =
                    PedidoItemTempDao.getInstance(getApplication())
                        .getUltimaSequencia(
                            mControleSistema.idControleSistema.toString()
                        ) + 1
                PedidoItemTempDao.getInstance(getApplication()).insert(mPedidoItemTemp)
                // The generated id is read back as the latest item for the control id, and it must
                // be set before the grade rows below, which are deleted by it and linked to it.
                mPedidoItemTemp.idPedidoItem =
                    PedidoItemTempDao.getInstance(getApplication()).GetPedidoItemTempLastId(
                        mControleSistema.idControleSistema.toString()
                    ).idPedidoItem
            }

            // Deleting the item's rows for its order first makes the save a replacement, so saving
            // twice does not duplicate grade rows.
            PedidoItemGradeTempDao.getInstance(getApplication())
                .deletePedidoItemGradePedSeqTemp(
                    mPedidoItemTemp.numero?.idPedido ?: 0,
                    mPedidoItemTemp.idPedidoItem
                )
            for (gradeTemp in mPedidoItemGradeTemp) {
                // Only rows whose modelo and versao numbers equal the item's are stored; any other
                // row passed in is dropped silently.
                if (mPedidoItemTemp.modelo?.modelo == gradeTemp.modelo?.modelo &&
                    mPedidoItemTemp.versao?.versao == gradeTemp.versao?.versao
                ) {
                    // Each stored row points at the item object, whose idPedidoItem is now set.
                    gradeTemp.sequencia = mPedidoItemTemp
                    PedidoItemGradeTempDao.getInstance(getApplication()).insert(gradeTemp)
                }
            }

            ActItemPedidoFragment.ResultInsert.RESULT_OK
        } catch (e: Exception) {
            e.printStackTrace()
            ActItemPedidoFragment.ResultInsert.RESULT_EXCEPTION
        }

    }

    /**
     * Picks one check by the control flags: validarEstoqueDisponivel "T" wins over
     * validarEstoqueAcabadoSidMob "T"; with neither set the item always passes.
     */
    fun validarEstoque(
        mControleSistema: ControleSistema,
        mPedidoItemGradeTemp: ArrayList<PedidoItemGradeTemp>
    ): Boolean {
        return if (mControleSistema.validarEstoqueDisponivel == "T") {
            // The control id, as a string, is what the helpers receive as their prefIdEmp
            // argument.
            validarEstoqueDisponivel(
                mPedidoItemGradeTemp,
                mControleSistema.idControleSistema.toString()
            )
        } else if (mControleSistema.validarEstoqueAcabadoSidMob == "T") {
            validarEstoqueAcabado(
                mPedidoItemGradeTemp,
                mControleSistema.fabricaPadrao,
                mControleSistema.idControleSistema.toString()
            )
        } else {
            true
        }
    }

    /**
     * An empty grade returns false, and the first row that fails fails the whole grade.
     */
    private fun validarEstoqueDisponivel(
        pedidoItemGradeTemp: ArrayList<PedidoItemGradeTemp>,
        prefIdEmp: String
    ): Boolean {
        return try {
            var success = false
            for (gradeTemp in pedidoItemGradeTemp) {
                val mEstoqueDisponivel = EstoqueDisponivelDao.getInstance(getApplication())
                    .getEstoqueDisponivel(
                        gradeTemp.modelo?.modelo?:0,
                        gradeTemp.versao?.versao?:0,
                        gradeTemp.tamanhoCalcado,
                        prefIdEmp
                    )
                if (mEstoqueDisponivel.ativo.equals("T", true)) {
                    // Free stock is quantidade + quantidadeAdicional − quantidadeTemp and must be
                    // both above 0 and at least qtePedida. Example: 10 + 2 − 5 = 7 accepts 7 but
                    // rejects 8; free stock 0 rejects even a row asking for 0.
                    if (mEstoqueDisponivel.quantidade
                        + mEstoqueDisponivel.quantidadeAdicional
                        - mEstoqueDisponivel.quantidadeTemp > 0
                    ) {
                        if (mEstoqueDisponivel.quantidade
                            + mEstoqueDisponivel.quantidadeAdicional
                            - mEstoqueDisponivel.quantidadeTemp >= gradeTemp.qtePedida
                        ) {
                            success = true
                        } else {
                            success = false
                        }
                    } else {
                        success = false
                    }
                } else {
                    success = false
                }
                // Stops at the first failing size, leaving success false for the whole grade.
                if (!success) break
            }
            success
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * An empty grade returns false, and a null record or one with id 0 or less fails the row, and
     * with it the whole grade.
     */
    private fun validarEstoqueAcabado(
        pedidoItemGradeTemp: ArrayList<PedidoItemGradeTemp>,
        fabrica: Int,
        prefIdEmp: String
    ): Boolean {
        return try {
            var success = false
            for (gradeTemp in pedidoItemGradeTemp) {
                // The DAO is fetched again for every size row.
                val estoqueAcabadoDao = EstoqueAcabadoDao(getApplication()).getInstance(getApplication())
                var mEstoqueAcabado: EstoqueAcabado? = EstoqueAcabado()
                // Reads the finished-stock record for the row's model, version and size (as text),
                // passing 1 as the fixed stock-type argument and the factory given by the caller.
                mEstoqueAcabado = estoqueAcabadoDao
                    .getEstoqueAcabadoByModeloVersaoTamanhoTipoEstoqueFabrica(
                        gradeTemp.modelo?.modelo?:0,
                        gradeTemp.versao?.versao?:0,
                        gradeTemp.tamanhoCalcado.toString(),
                        1,
                        prefIdEmp,
                        fabrica
                    )
                if (mEstoqueAcabado != null) {
                    if (mEstoqueAcabado.id > 0) {
                        // Free stock is quantidade − quantidadePedidotemp, which must be above 0
                        // and at least qtePedida. Example: 6 − 2 = 4 accepts up to 4 pairs.
                        if (mEstoqueAcabado.quantidade - mEstoqueAcabado.quantidadePedidotemp > 0) {
                            if (mEstoqueAcabado.quantidade - mEstoqueAcabado.quantidadePedidotemp >= gradeTemp.qtePedida) {
                                success = true
                            } else {
                                success = false
                            }
                        } else {
                            success = false
                        }
                    } else {
                        success = false
                    }
                } else {
                    success = false
                }
                if (!success) break
            }
            success
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * An exception returns false, so a failed read counts as a duplicate colour and blocks it.
     */
    fun validarCor(idPedido: Int, idFichaTecnica: Int): Boolean {
        return try {
            val mPedidoItemTemp =
                PedidoItemTempDao.getInstance(getApplication()).getPedidoItemTemp(
                    idPedido,
                    idFichaTecnica
                )
            val idPedidoItem: Int = mPedidoItemTemp?.idPedidoItem ?: 0
            //Cor válida quando ainda não há item do pedido com esta ficha técnica
            idPedidoItem == 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * True when the label is free for this item: no temporary item uses it, or only this same item
     * does, and no stored order item uses it except one belonging to order numeroTemp.
     */
    fun validarEtiqueta(numeroTemp: Int, idPedidoItem: Int, codigoEtiqueta: Int): Boolean {
        return try {
            val mPedidoItemTemp =
                PedidoItemTempDao.getInstance(getApplication()).getByCodigoEtiqueta(codigoEtiqueta)
            val idPedidoItemTemp: Int = mPedidoItemTemp?.idPedidoItem ?: 0
            // Example: the label found on temporary item 8 passes for idPedidoItem 8 and fails for
            // 9.
            val mPedidoItemTempEquals = idPedidoItemTemp == 0 || idPedidoItemTemp == idPedidoItem
            if (mPedidoItemTempEquals) {
                //A etiqueta também não pode estar em item de outro pedido
                val mPedidoItem =
                    PedidoItemDao.getInstance(getApplication()).getByCodigoEtiqueta(codigoEtiqueta)
                        ?: PedidoItem()
                // A stored item with id 0 means the label is unused; otherwise its order id must
                // equal numeroTemp. Example: a label held by order 20 passes for numeroTemp 20 and
                // fails for 21.
                val mPedidoItemEquals =
                    numeroTemp == (mPedidoItem.numero?.idPedido
                        ?: 0)  || mPedidoItem.idPedidoItem == 0
                mPedidoItemEquals
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

}
