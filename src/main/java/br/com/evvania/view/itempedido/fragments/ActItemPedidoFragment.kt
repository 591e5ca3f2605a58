/*
 * Shows and edits one order item. The product's colors appear in a one-row horizontal list, its
 * sizes in a four-column grid, and the unit price, box count and note are editable; the item is
 * then validated and saved through ActItemPedidoViewModel. onCreate stores the arguments and the
 * current company preference, and onActivityCreated creates the view model and starts
 * loadDataSuspend on the main thread. The lateinit fields (item, colors, size rows, order, brands)
 * must be set before initRecyclerView, initViews or salvarItem read them, or Kotlin throws on
 * access. Saving sums the grid adapter's quantities, runs its checks in a fixed order and then
 * finishes the activity with RESULT_OK.
 */
package br.com.evvania.view.itempedido.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.EtiquetaColetiva
import br.com.evvania.models.database.FichaTecnicaHD
import br.com.evvania.models.database.GradePadraoDT
import br.com.evvania.models.database.Marca
import br.com.evvania.models.database.Modelos
import br.com.evvania.models.database.PedidoItemGradeTemp
import br.com.evvania.models.database.PedidoItemTemp
import br.com.evvania.models.database.PedidoTemp
import br.com.evvania.models.database.SituacaoProducao
import br.com.evvania.sidimobile.R
import br.com.evvania.view.itempedido.adapters.AdapterCores
import br.com.evvania.view.itempedido.adapters.AdapterGrades
import br.com.evvania.view.itempedido.model.ActItemPedidoViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.squareup.picasso.Picasso

import java.io.File
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.act_item_pedido_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActItemPedidoFragment : Fragment(), LoadDataListener {
    /**
     * Satisfies the LoadDataListener contract by returning this same fragment instance.
     */
    override val fragment get() = this
    private lateinit var mAdapterCores: AdapterCores
    private lateinit var mAdapterGrades: AdapterGrades
    /**
     * Assigned only when the save menu item is tapped, just before salvarItem runs; every failing
     * branch of salvarItem uses it to re-enable that item.
     */
    private lateinit var menuSalvar: MenuItem
    /**
     * Filled by gerarArrayNomeMarcas with one brand name per entry, or with a single empty string
     * when there are no brands.
     */
    private lateinit var arrayMarcas: Array<String?>

    var mControleSistema = ControleSistema()
    var mSituacaoProducao = SituacaoProducao()
    var mModelo = Modelos()
    var mEtiquetaColetiva = EtiquetaColetiva()

    /**
     * Keeps "0" when the preference is missing; it is passed to AdapterGrades each time the grid
     * adapter is rebuilt.
     */
    var prefIdEmp = "0"

    /**
     * Uses the default locale's separators, so 1234.5 formats as "1,234.50" under an English
     * locale.
     */
    val decimal = DecimalFormat("#,##0.00")

    lateinit var viewModel: ActItemPedidoViewModel
    lateinit var mPedidoItemTemp: PedidoItemTemp
    lateinit var mBundle: Bundle

    lateinit var mFichasTecnicasHD: ArrayList<FichaTecnicaHD>
    lateinit var mPedidoItemGradeTemp: ArrayList<PedidoItemGradeTemp>
    lateinit var mGradePadraoDt: ArrayList<GradePadraoDT>
    lateinit var mMarcas: List<Marca>
    lateinit var mPedidoTemp: PedidoTemp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Assigned only when arguments exist; if the fragment is created without arguments,
        // mBundle stays uninitialized and reading it throws.
        arguments?.let {
            mBundle = it
        }

        // getString can return null, in which case the let block is skipped and the "0" default
        // stays.
        PreferenceManager.getDefaultSharedPreferences(this.context).getString("pref_EMPRESA_ATUAL_id", "0")?.let { prefIdEmp = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.act_item_pedido_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ActItemPedidoViewModel::class.java)

        // Runs after onCreateView has inflated the layout and after viewModel exists, so the
        // loader can use both.
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.act_menu_pedido_item, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The dialog cannot be dismissed by back or an outside tap; only the positive
                // button calls fechar, which finishes with RESULT_OK but without the
                // qteCoresSelecionadas extra that a save adds.
                MaterialDialog.Builder(requireContext()).title("Cancelar item?")
                        .content("Deseja cancelar a edição deste item?")
                        .positiveText(R.string.sim)
                        .negativeText(R.string.nao)
                        .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                            fechar()
                        }).cancelable(false).canceledOnTouchOutside(false).show()
                true
            }

            R.id.actMenuPedidoItemSalvar -> {
                menuSalvar = item
                // Disabling the item blocks a second tap while validation and saving run; each
                // failing branch of salvarItem turns it back on.
                item.isEnabled = false
                salvarItem()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun loadData() {
        // Runs on the main dispatcher, so code resumed inside loadDataSuspend can touch the views
        // directly.
        GlobalScope.launch(Dispatchers.Main) { loadDataSuspend() }
    }

    internal fun initRecyclerView() {
        rvCoresProduto.setHasFixedSize(true)
        rvGradeProduto.setHasFixedSize(true)

        // A span count of 1 with horizontal orientation gives a single row of colors that scrolls
        // sideways.
        val gridCores = GridLayoutManager(requireContext(), 1, GridLayoutManager.HORIZONTAL, false)
        rvCoresProduto.layoutManager = gridCores

        val gridGrades = GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false)
        rvGradeProduto.layoutManager = gridGrades

        // The colors adapter is set up first; the grades adapter reads mPedidoItemTemp.versao for
        // its version number.
        initAdapterCores()
        initAdapterGrades()
    }

    private fun initAdapterCores() {
        val listener = object : AdapterCores.OnItemClickListener {
            override fun invoke(fichaTecnicaHD: FichaTecnicaHD, position: Int) {
                // The tapped entry is marked selected even when it is already the item's current
                // version.
                fichaTecnicaHD.selected = true

                //Alterar a versão no item atual
                if (mPedidoItemTemp.versao != fichaTecnicaHD) {
                    // Comparison uses FichaTecnicaHD equality, so tapping the current color
                    // changes nothing beyond the flag above.
                    mPedidoItemTemp.versao = fichaTecnicaHD

                    for (hd in mFichasTecnicasHD) {
                        // Selection is matched by idFichaTecnica, so only entries sharing the
                        // tapped id stay highlighted.
                        hd.selected = hd.idFichaTecnica == fichaTecnicaHD.idFichaTecnica
                    }

                    mAdapterCores.notifyDataSetChanged()

                    atualizarCorSelecionada(fichaTecnicaHD)

                    // With more than one color, a fresh AdapterGrades built for the new version
                    // replaces the old one, and salvarItem then reads quantities from the new
                    // adapter.
                    if (mFichasTecnicasHD.size > 1)
                        initAdapterGrades()
                }
            }
        }

        mAdapterCores = AdapterCores(requireContext(), mFichasTecnicasHD, listener)
        rvCoresProduto.adapter = mAdapterCores
        mAdapterCores.notifyDataSetChanged()
    }

    private fun initAdapterGrades() {
        // A missing model or version is passed as 0.
        mAdapterGrades = AdapterGrades(requireContext(), prefIdEmp, mGradePadraoDt, mPedidoItemTemp.modelo?.modelo ?: 0, mPedidoItemTemp.versao?.versao ?: 0)
        rvGradeProduto.adapter = mAdapterGrades

        mAdapterGrades.notifyDataSetChanged()
    }

    internal fun initViews() {
        atualizarCorSelecionada(mPedidoItemTemp.versao ?: FichaTecnicaHD())

        // The price field is editable only when editarValoresPedSidi is neither "N" nor "E".
        txtPrecoUnitario?.isEnabled = mControleSistema.editarValoresPedSidi != "N" && mControleSistema.editarValoresPedSidi != "E"

        txtEdtObservacoes.setText(mPedidoItemTemp.obs)

        // The elvis operator binds tighter than ==, so a null or empty name shows the prompt; a
        // name "AZUL" shows "Cor: Azul".
        if (mPedidoItemTemp.versao?.nome ?: "" == "")
            txtCorSelecionada.text = "Selecione a cor"
        else
            txtCorSelecionada.text = "Cor: ${mPedidoItemTemp.versao?.nome?.toLowerCase()?.capitalize()}"

        txtCodigoProduto.text = mModelo.modelo.toString()
        txtReferenciaProduto.text = mModelo.fkLinha?.descricao ?: "Não informada"
        txtDescricaoProduto.text = mModelo.descricao
        txtMarca.text = mPedidoItemTemp.marca?.nomeMarca ?: "Produto sem marca"

        // qteCaixas is truncated for display: 2.0 or 2.5 shows "2 Caixas", and any value up to 1,
        // zero included, shows "1 Caixa".
        if (mPedidoItemTemp.qteCaixas > 1)
            txtCaixas.text = "${mPedidoItemTemp.qteCaixas.toInt()} Caixas"
        else
            txtCaixas.text = "1 Caixa"

        txtPrecoUnitario?.setOnClickListener(PrecoUnitarioClickListener(this))
        txtCaixas.setOnClickListener(CaixasClickListener(this))
        txtEdtObservacoes.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke writes the trimmed text into the item, so obs always matches the
                // field when saving.
                mPedidoItemTemp.obs = s.toString().trim()
            }
        })

        // This only warns; saving is still refused later by the precoUnit <= 0 check.
        if (mPedidoItemTemp.precoUnit == 0.0) {
            MaterialDialog.Builder(requireContext())
                    .title("Produto sem preço")
                    .content("O produto selecionado pode não estar na tabela de preço, altere a tabela de preço antes de selecionar os produtos")
                    .positiveText("OK")
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show()
        }
    }

    /*
        Gerar um array de string com o nome das marcas
    */
    internal fun gerarArrayNomeMarcas() {
        // An empty brand list still yields a one-element array holding an empty string, so
        // arrayMarcas is never empty.
        if (mMarcas.isNotEmpty()) {
            arrayMarcas = arrayOfNulls(mMarcas.size)

            for (i in mMarcas.indices) {
                arrayMarcas[i] = mMarcas[i].nomeMarca
            }
        } else {
            arrayMarcas = arrayOfNulls(1)

            arrayMarcas[0] = ""
        }
    }

    private fun atualizarCorSelecionada(fichaTecnicaHD: FichaTecnicaHD) {
        // A version with idFichaTecnica of 0 or below leaves the image and the color label
        // unchanged.
        if (fichaTecnicaHD.idFichaTecnica > 0) {
            // Local cache path: external storage,
            // /Android/data/<package>/Files/<pastAwsS3>/<modelo>-<versao>/1.jpg; model 120 with
            // version 3 ends in "/120-3/1.jpg".
            val path = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + requireContext().packageName + "/Files/" + "${mControleSistema.pastAwsS3}/${fichaTecnicaHD.fkModelos?.modelo ?: 0}-${fichaTecnicaHD.versao}/1.jpg"

            val file = File(path)

            val imgPath: String

            if (!file.exists()) {
                imgPath = resources.getString(R.string.base_url_aws_img_colecoes) + "${mControleSistema.pastAwsS3}/${fichaTecnicaHD.fkModelos?.modelo
                        ?: 0}" + "-" + "${fichaTecnicaHD.versao}" + "/" + "1.jpg"
            } else {
                imgPath = "file://" + Environment.getExternalStorageDirectory() +
                        "/Android/data/" +
                        requireContext().packageName +
                        "/Files/" + "${mControleSistema.pastAwsS3}/${fichaTecnicaHD.fkModelos?.modelo
                                ?: 0}" + "-" + "${fichaTecnicaHD.versao}" + "/" + "1.jpg"
            }

            // Picasso shows img_not_found when loading fails; fit() scales the image to the
            // measured ImageView.
            Picasso.get().load(imgPath).error(R.drawable.img_not_found).fit().centerInside().into(imgProduto)

            if (fichaTecnicaHD.nome != "")
                // The label reads mPedidoItemTemp.versao rather than the argument; the colors
                // listener assigns versao before calling here, so both name the same color.
                txtCorSelecionada.text = "Cor: ${mPedidoItemTemp.versao?.nome?.toLowerCase()?.capitalize()}"
        }
    }

    internal fun fechar() {
        val intent = Intent()
        requireActivity().setResult(RESULT_OK, intent)
        requireActivity().finish()
    }

    /**
     * Checks run in this order: total quantity, price, grade multiple, note length, color chosen,
     * duplicate color, collective label, stock. The first failure shows a dialog and re-enables
     * the save item.
     */
    private fun salvarItem() {
        var qteGrade = 0

        // Adds up the quantities typed for all sizes; sizes 2, 0 and 4 give 6.
        mAdapterGrades.arrayQuantidadeGrade.forEach { i ->
            qteGrade += i
        }

        if (qteGrade <= 0) {
            buildDialog("Informe a quantidade", "Informe as quantidade de cada tamanho antes de salvar")
            menuSalvar.isEnabled = true
        } else {
            if (mPedidoItemTemp.precoUnit <= 0) {
                buildDialog("Preço não informado", "Valor do produto não informado, altere antes de salvar")
                menuSalvar.isEnabled = true
            } else {
                // A null grade gives divisor 1, so the remainder is 0 and this check passes. With
                // 12 units and a total of 18, 18 % 12 = 6 blocks the save, but only when
                // bloqGradeFracMob is "S".
                if (qteGrade % (mPedidoItemTemp.grade?.unidades
                                ?: 1) > 0 && mControleSistema.bloqGradeFracMob == "S") {
                    buildDialog("Grade incorreta", "Grade informada deve ser um valor multiplo de ${mPedidoItemTemp.grade!!.unidades}")
                    menuSalvar.isEnabled = true
                } else {
                    // The limit is measured on the untrimmed field text, not on the trimmed obs.
                    if ((txtEdtObservacoes?.text?.length ?: 0) > 100) {
                        buildDialog("Observação excedeu tamanho", "Número máximo de caracteres na observação do item não deve exceder o tamanho de 100.")
                        menuSalvar.isEnabled = true
                    } else {
                        if (mPedidoItemTemp.versao == null) {
                            buildDialog("Selecione uma cor", "É necessário selecionar a cor do produto antes de salvar.")
                            menuSalvar.isEnabled = true
                        } else {
                            // The row list is rebuilt from scratch on every attempt, so a retry
                            // after a failed check does not duplicate rows.
                            mPedidoItemGradeTemp.clear()

                            // Index i pairs the adapter's quantity with the size row at the same
                            // position in mGradePadraoDt; only sizes with a positive quantity
                            // become rows.
                            for (i in 0 until mAdapterGrades.arrayQuantidadeGrade.size) {
                                if (mAdapterGrades.arrayQuantidadeGrade[i] > 0) {
                                    val pedidoItemGrade = PedidoItemGradeTemp()

                                    // The size is held as text in GradePadraoDT and converted to
                                    // an integer for the row.
                                    pedidoItemGrade.tamanhoCalcado = Integer.parseInt(mGradePadraoDt[i].tamanho)
                                    pedidoItemGrade.gradeEspecial = mGradePadraoDt[i].gradeEspecial
                                    pedidoItemGrade.qteVolume = mAdapterGrades.arrayQuantidadeGrade[i]

                                    if (mControleSistema.exibirPeca != "S") {
                                        // When exibirPeca is not "S", volumes are multiplied by
                                        // the box count and truncated: 3 × 2.0 gives 6 and 3 × 1.5
                                        // gives 4. Otherwise the volume is stored as the quantity.
                                        pedidoItemGrade.qtePedida = (pedidoItemGrade.qteVolume.toDouble() * mPedidoItemTemp.qteCaixas).toInt()
                                    } else {
                                        pedidoItemGrade.qtePedida = pedidoItemGrade.qteVolume
                                    }

                                    pedidoItemGrade.modelo = mModelo
                                    pedidoItemGrade.versao = mPedidoItemTemp.versao
                                    pedidoItemGrade.idEmpresa = mControleSistema
                                    pedidoItemGrade.sequencia = mPedidoItemTemp
                                    pedidoItemGrade.pedido = mPedidoTemp

                                    mPedidoItemGradeTemp.add(pedidoItemGrade)
                                }
                            }

                            // The duplicate-color check runs only for a new item (idPedidoItem 0)
                            // that has no collective label code; all other items pass.
                            val isValidCor = if (mPedidoItemTemp.idPedidoItem == 0) {
                                if (mPedidoItemTemp.codigoEtiquetaColetiva == 0) {
                                    val resultado = viewModel.validarCor(mPedidoTemp.idPedido, mPedidoItemTemp.versao?.idFichaTecnica
                                            ?: 0)

                                    if (!resultado)
                                        buildDialog("Cor já cadastrada", "A cor selecionada já foi inserida no orçamento, selecione outra cor, ou remova este item!")

                                    resultado
                                } else {
                                    true
                                }
                            } else {
                                true
                            }

                            if (isValidCor) {
                                // The label is checked only when a label code above 0 is set;
                                // otherwise this step passes.
                                val isValidEtiqueta = if (mPedidoItemTemp.codigoEtiquetaColetiva > 0) {
                                    val resultado = viewModel.validarEtiqueta(mPedidoTemp.numeroTemp, mPedidoItemTemp.idPedidoItem, mPedidoItemTemp.codigoEtiquetaColetiva)

                                    if (!resultado)
                                        buildDialog("Etiqueta inválida", "Esta etiqueta já foi inserida neste ou em outro orçamento por você, tente outra etiqueta!")

                                    resultado
                                } else {
                                    true
                                }

                                if (isValidEtiqueta) {
                                    // Stock is checked against the rows just built, using the
                                    // company settings in mControleSistema.
                                    val isValidTamanho = viewModel.validarEstoque(mControleSistema, mPedidoItemGradeTemp)

                                    if (!isValidTamanho)
                                        buildDialog("Sem estoque", "Não há estoque disponível para o tamanho informado")

                                    if (isValidTamanho) {
                                        loadingPedidoItem.visibility = VISIBLE
                                        val result = viewModel.salvarItem(mControleSistema, mPedidoItemTemp, mPedidoItemGradeTemp)
                                        loadingPedidoItem.visibility = GONE

                                        // Only RESULT_EXCEPTION counts as failure; any other
                                        // result finishes the activity with RESULT_OK and
                                        // qteCoresSelecionadas set to 1.
                                        if (result == ResultInsert.RESULT_EXCEPTION) {
                                            buildDialog("Atenção", "Houve um erro ao tentar inserir item, remova-o e insira novamente!")
                                            menuSalvar.isEnabled = true
                                        } else {
                                            val intent = Intent()
                                            intent.putExtra("qteCoresSelecionadas", 1)
                                            requireActivity().setResult(RESULT_OK, intent)
                                            requireActivity().finish()
                                        }
                                    } else {
                                        menuSalvar.isEnabled = true
                                    }
                                } else {
                                    menuSalvar.isEnabled = true
                                }
                            } else {
                                menuSalvar.isEnabled = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An informational dialog with a single Ok button and no callback, so closing it has no
     * further effect.
     */
    private fun buildDialog(title: String, message: String) {
        MaterialDialog.Builder(requireContext()).title(title)
                .content(message)
                .positiveText("Ok")
                .show()
    }

    internal fun showProgressBar() {
        // The isAdded guard and the safe calls skip the change when the fragment is detached or
        // its views are gone.
        if (isAdded) {
            contentPedidoItem?.visibility = GONE
            loadingPedidoItem?.visibility = VISIBLE
        }
    }

    internal fun hideProgressBar() {
        if (isAdded) {
            loadingPedidoItem?.visibility = GONE
            contentPedidoItem?.visibility = VISIBLE
        }
    }

    /**
     * Result of viewModel.salvarItem; salvarItem checks only for RESULT_EXCEPTION.
     */
    enum class ResultInsert {
        RESULT_EXCEPTION,
        RESULT_OK
    }

    companion object {
        const val ID_PEDIDO_ITEM = "ID_PEDIDO_ITEM"
        const val STATUS = "STATUS"
        const val CODIGO_ETIQUETA = "CODIGO_ETIQUETA"
        const val CODIGO_MODELO = "CODIGO_MODELO"
        const val ID_MODELOS = "ID_MODELOS"

        /**
         * Creates the fragment without arguments, so the caller must set arguments before onCreate
         * for mBundle to be assigned.
         */
        fun newInstance() = ActItemPedidoFragment()
    }
}
