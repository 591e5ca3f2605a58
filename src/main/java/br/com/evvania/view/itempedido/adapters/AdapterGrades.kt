/*
 * Lists one quantity field per size (GradePadraoDT) of an order item and records the typed amounts
 * in arrayQuantidadeGrade by adapter position, where callers read them. At construction it loads
 * the stock DAO and the company's ControleSistema flags. On every text change, the row's watcher
 * checks the quantity against available stock or finished stock, depending on those flags. It
 * colours the field red and shows the limit when the quantity exceeds it. updateDataSet swaps the
 * rows and resets all quantities.
 */
package br.com.evvania.view.itempedido.adapters

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueAcabadoDao
import br.com.evvania.dao.EstoqueDisponivelDao
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.EstoqueAcabado
import br.com.evvania.models.database.EstoqueDisponivel
import br.com.evvania.models.database.GradePadraoDT
import br.com.evvania.sidimobile.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.sql.SQLException
import java.util.ArrayList

class AdapterGrades(
    private val mContext: Context,
    private val prefIdEmp: String,
    private var data: ArrayList<GradePadraoDT>?,
    private val modelo: Int,
    private val versao: Int
) : RecyclerView.Adapter<AdapterGrades.ViewHolderGrade>() {

    /**
     * Holds one slot per row, indexed by adapter position. Only the row watchers and updateDataSet
     * write to it, and callers can only read it.
     */
    var arrayQuantidadeGrade: IntArray
        private set
    /**
     * All rows share this field, and each lookup in a watcher overwrites it.
     */
    private var mEstoqueDisponivel: EstoqueDisponivel = EstoqueDisponivel()
    private lateinit var daoEstoque: EstoqueDisponivelDao
    private var mControleSistema = ControleSistema()

    init {
        // If either lookup throws SQLException, the error is only printed, and the default
        // ControleSistema stays in place.
        try {
            daoEstoque = EstoqueDisponivelDao.getInstance(mContext)
            mControleSistema = ControleSistemaDao.getInstance(mContext).getControleSistema(prefIdEmp)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        // The array is sized to the row count and starts at zero. For example, five sizes give
        // [0,0,0,0,0], while a null or empty list gives an empty array.
        arrayQuantidadeGrade = if (data != null) {
            if ((data?.size ?: 0) > 0) {
                IntArray(data?.size ?: 0)
            } else {
                IntArray(0)
            }
        } else {
            IntArray(0)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderGrade {
        val view = LayoutInflater
            .from(viewGroup.context)
            .inflate(
                R.layout.item_row_pedido_item_grade,
                viewGroup,
                false
            ) as ViewGroup
        return ViewHolderGrade(view)

    }

    override fun onBindViewHolder(holder: ViewHolderGrade, position: Int) {
        val item = data!![position]
        // Destructuring goes by component order: the third component is tamanho, the fourth
        // descricaoGrade and the fifth the preset quantidade.
        val (_, _, tamanho, descricaoGrade, quantidade) = item
        // The hint shows the grade description only when gradeEspecialPedido is "S" (in any case)
        // and the description is non-empty. Otherwise it shows the size.
        if (mControleSistema.gradeEspecialPedido.equals("S", true)) {
            if (descricaoGrade != "") {
                holder.inputLayout.hint = descricaoGrade
            } else {
                holder.inputLayout.hint = tamanho
            }
        } else {
            holder.inputLayout.hint = tamanho
        }
        holder.inputLayout.isHelperTextEnabled = true
        // Setting the helper text to a single space keeps room under the field. It also makes the
        // non-empty helperText test in the success branches true from the first bind.
        holder.inputLayout.helperText = " "
        // The old watcher must be removed before the new one is added. Otherwise a recycled holder
        // would keep writing into its previous position and checking its previous size.
        holder.watcher?.let { holder.editText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text stores 0. Any other text is checked first and then stored.
                if (s.toString() != "") {
                    try {
                        // The available-stock check takes priority over the finished-stock check.
                        // When neither flag is "T", no check runs and only the quantity is stored.
                        if (mControleSistema.validarEstoqueDisponivel == "T") {
                            mEstoqueDisponivel = EstoqueDisponivel()
                            mEstoqueDisponivel = daoEstoque.getEstoqueDisponivel(
                                modelo, versao, tamanho.toInt(),
                                prefIdEmp
                            )
                            // A record that is not active marks the field red and shows its limit,
                            // whatever amount was typed.
                            if (!mEstoqueDisponivel.ativo.equals("T", ignoreCase = true)) {
                                updateColor(holder, R.color.red)
                                holder.inputLayout.isErrorEnabled = true
                                holder.inputLayout.error =
                                    "Max: ${mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional}"
                            } else {
                                // The limit is quantidade - quantidadeTemp + quantidadeAdicional.
                                // For example, 10 - 3 + 2 = 9, so typing 10 shows "Max: 9" in red,
                                // while 9 passes.
                                if (s.toString().toInt() > mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional) {
                                    updateColor(holder, R.color.red)
                                    holder.inputLayout.isErrorEnabled = true
                                    holder.inputLayout.error =
                                        "Max: ${mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional}"
                                } else {
                                    updateColor(holder, R.color.primaryTextColor)
                                    if (holder.inputLayout.helperText != "" || holder.inputLayout.isErrorEnabled) {
                                        holder.inputLayout.isHelperTextEnabled =
                                            true
                                        holder.inputLayout.helperText =
                                            "Max: ${mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional}"
                                    }
                                    holder.inputLayout.error = null
                                    holder.inputLayout.isErrorEnabled = false
                                }
                            }
                        } else if (mControleSistema.validarEstoqueAcabadoSidMob == "T") {
                            // This looks up finished stock of stock type 1 at the default factory
                            // for this model, version and size.
                            val estoqueAcabado: EstoqueAcabado? =
                                EstoqueAcabadoDao(mContext).getInstance(mContext)
                                    .getEstoqueAcabadoByModeloVersaoTamanhoTipoEstoqueFabrica(
                                        modelo,
                                        versao,
                                        tamanho,
                                        1,
                                        prefIdEmp,
                                        mControleSistema.fabricaPadrao
                                    )
                            // A null result or an id of 0 or less counts as having no stock, so
                            // any entry shows "Est: 0".
                            if (estoqueAcabado != null && estoqueAcabado.id > 0) {
                                // The limit is quantidade minus quantidadePedidotemp. For example,
                                // 8 - 5 = 3, so typing 4 turns the field red.
                                if (s.toString().toInt() > (estoqueAcabado.quantidade - estoqueAcabado.quantidadePedidotemp)) {
                                    updateColor(holder, R.color.red)
                                    holder.inputLayout.isErrorEnabled = true
                                    holder.inputLayout.error =
                                        "Est: ${(estoqueAcabado.quantidade - estoqueAcabado.quantidadePedidotemp)}"
                                } else {
                                    updateColor(holder, R.color.primaryTextColor)
                                    if (holder.inputLayout.helperText != "" || holder.inputLayout.isErrorEnabled) {
                                        holder.inputLayout.isHelperTextEnabled =
                                            true
                                        holder.inputLayout.helperText =
                                            "Est: ${estoqueAcabado.quantidade - estoqueAcabado.quantidadePedidotemp}"
                                    }
                                    holder.inputLayout.error = null
                                    holder.inputLayout.isErrorEnabled = false
                                }
                            } else {
                                updateColor(holder, R.color.red)
                                holder.inputLayout.isErrorEnabled = true
                                holder.inputLayout.error = "Est: 0"
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The typed value is stored even when the check flagged it, so red fields
                    // still count in the array.
                    arrayQuantidadeGrade[position] = s.toString().toInt()
                } else {
                    arrayQuantidadeGrade[position] = 0
                }
            }

        }
        holder.watcher = watcher
        holder.editText.addTextChangedListener(watcher)
        // setText runs after the watcher is attached, so the preset quantity goes through the same
        // check and is written into arrayQuantidadeGrade. A preset of 0 shows an empty field and
        // stores 0.
        if (quantidade > 0) {
            holder.editText.setText(quantidade.toString())
        } else {
            holder.editText.setText("")
        }

    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    inner class ViewHolderGrade(mView: View) : RecyclerView.ViewHolder(mView) {
        var editText: TextInputEditText =
            mView.findViewById(R.id.itemRowPedidoItemGradeEdtText)
        var inputLayout: TextInputLayout =
            mView.findViewById(R.id.itemRowPedidoItemGradeTxtInputLayout)
        /**
         * The watcher is kept so the next bind of this holder can detach it.
         */
        var watcher: TextWatcher? = null
    }

    /**
     * Sets both the text colour and the box outline. Context.getColor is used from API 23 onward,
     * and Resources.getColor on older versions.
     */
    fun updateColor(holder: ViewHolderGrade, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.editText.setTextColor(mContext.getColor(color))
            holder.inputLayout.setBoxStrokeColor(mContext.getColor(color))
        } else {
            holder.editText.setTextColor(mContext.resources.getColor(color))
            holder.inputLayout.setBoxStrokeColor(mContext.resources.getColor(color))
        }
    }

    /**
     * Replaces the rows and zeroes all quantities. The rebind triggered by notifyDataSetChanged
     * then reloads each row's preset quantity into the new array through setText.
     */
    fun updateDataSet(newData: ArrayList<GradePadraoDT>) {
        data = newData
        arrayQuantidadeGrade = IntArray(newData.size)
        notifyDataSetChanged()
    }
}
