/*
 * Shows one editable quantity field for each size in the size grid and collects the typed
 * quantities into arrayQuantidadeGrade, one slot per adapter position, for the screen that owns
 * the adapter to read. The init block loads the system control record and the stock DAO once.
 * onBindViewHolder fills each field from the existing order items of that size. It then attaches a
 * TextWatcher that, when stock validation is switched on, checks each edit against the available
 * stock and marks the field red when it is out of range. The continuar flag is shared by all rows
 * and decides whether the typed value or the original quantity is stored.
 */
package br.com.evvania.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueDisponivelDao
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.EstoqueDisponivel
import br.com.evvania.models.database.GradePadraoDT
import br.com.evvania.models.database.PedidoItemGradeTemp
import br.com.evvania.sidimobile.R

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.sql.SQLException

class AdapterPedidoGrade(
    private val mContext: Context,
    private val prefIdEmp: String,
    private val mListPedidoItemGrade: ArrayList<PedidoItemGradeTemp>,
    private var mListGradePadraoDt: ArrayList<GradePadraoDT>,
    private val modelo: Int,
    private val versao: Int,
    private val status: String
) : RecyclerView.Adapter<AdapterPedidoGrade.ViewHolderGrade>() {

    /**
     * Same length as the size grid, so index i holds the accepted quantity for row i; slots start
     * at 0.
     */
    val arrayQuantidadeGrade: IntArray
    private var mEstoqueDisponivel: EstoqueDisponivel
    private var mControleSistema = ControleSistema()
    /**
     * Reset to true on each non-empty edit and cleared by any failed check, so it only ever
     * reflects the most recent edit of any row.
     */
    private var continuar = false
    /**
     * Left unset if getInstance throws; a later access inside the watcher then throws, and the
     * catch there treats it as a failed check.
     */
    private lateinit var daoEstoque: EstoqueDisponivelDao

    init {
        arrayQuantidadeGrade = IntArray(mListGradePadraoDt.size)
        mEstoqueDisponivel = EstoqueDisponivel()

        try {
            daoEstoque = EstoqueDisponivelDao.getInstance(mContext)
            // If this query fails, mControleSistema keeps its default-constructed value, which
            // drives both the hint choice and whether stock is validated.
            mControleSistema = ControleSistemaDao.getInstance(mContext).getControleSistema(prefIdEmp)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderGrade {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_row_pedido_item_grade, viewGroup, false) as ViewGroup
        return ViewHolderGrade(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolderGrade, position: Int) {
        val gradePadraoDT = mListGradePadraoDt[position]

        // Component 3 is the size matched against order items and used in the stock query;
        // component 4 is only shown as a hint.
        val tamanho = gradePadraoDT.component3()
        val tamanhoEspecial = gradePadraoDT.component4()

        // A flag of "S", in any letter case, shows the alternate size label; any other value shows
        // the plain size.
        if (mControleSistema.gradeEspecialPedido.equals("S", ignoreCase = true)) {
            holder.inputLayout.hint = tamanhoEspecial
        } else {
            holder.inputLayout.hint = tamanho
        }

        holder.inputLayout.isHelperTextEnabled = true
        // A single space keeps room for helper text so the row height does not jump when "Max"
        // text appears later.
        holder.inputLayout.helperText = " "

        // A recycled holder still carries the watcher of its previous position; removing it first
        // stops setText below from writing into that old row's slot.
        holder.textWatcher?.let { holder.editText.removeTextChangedListener(it) }
        holder.editText.setText("")

        var quantOriginal = 0
        for (i in 0 until mListPedidoItemGrade.size) {

            // If several order items share this size, the last one wins. The slot is written only
            // when a match is found.
            if (tamanho.toInt() == mListPedidoItemGrade[i].tamanhoCalcado) {
                holder.editText.setText("" + mListPedidoItemGrade[i].qtePedida)
                quantOriginal = mListPedidoItemGrade[i].qtePedida
                arrayQuantidadeGrade[position] = mListPedidoItemGrade[i].qtePedida
            }
        }

        // Captured by the watcher so a rejected edit falls back to the quantity the row had at
        // bind time.
        val finalQuantOriginal = quantOriginal

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the field stores 0 for the row without any stock lookup.
                if (!s.toString().equals("", ignoreCase = true)) {
                    continuar = true

                    //Validação do estoque disponível
                    try {
                        // Stock is checked only when validarEstoqueDisponivel is "T", in any
                        // letter case; otherwise any numeric entry is accepted as typed.
                        if (mControleSistema.validarEstoqueDisponivel.equals(
                                "T", ignoreCase = true
                            )
                        ) {

                            mEstoqueDisponivel = EstoqueDisponivel()
                            // The stock row is fetched again on every keystroke, so the limit
                            // reflects the current DB state.
                            mEstoqueDisponivel =
                                daoEstoque.getEstoqueDisponivel(modelo, versao, tamanho.toInt(), prefIdEmp)

                            // An inactive stock entry rejects any quantity. For example, with
                            // quantidade 10, quantidadeTemp 4 and quantidadeAdicional 2, it shows
                            // "Max: 8".
                            if (!mEstoqueDisponivel.ativo.equals("T", ignoreCase = true)) {
                                continuar = false
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    holder.editText.setTextColor(mContext.getColor(R.color.red))
                                    holder.inputLayout.setBoxStrokeColor(mContext.getColor(R.color.red))
                                } else {
                                    holder.editText.setTextColor(mContext.resources.getColor(R.color.red))
                                    holder.inputLayout.setBoxStrokeColor(mContext.resources.getColor(R.color.red))
                                }

                                holder.inputLayout.isErrorEnabled = true
                                holder.inputLayout.error =
                                    "Max: " + (mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional)
                            } else if (s.toString().toInt() > (mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional)) {
                                // With the same numbers, typing 9 exceeds the limit of 8 and is
                                // rejected, while 8 is accepted.
                                continuar = false
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    holder.editText.setTextColor(mContext.getColor(R.color.red))
                                    holder.inputLayout.setBoxStrokeColor(mContext.getColor(R.color.red))
                                } else {
                                    holder.editText.setTextColor(mContext.resources.getColor(R.color.red))
                                    holder.inputLayout.setBoxStrokeColor(mContext.resources.getColor(R.color.red))
                                }

                                holder.inputLayout.isErrorEnabled = true
                                holder.inputLayout.error =
                                    "Max: " + (mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional)
                            } else {
                                // A valid entry restores the normal colour, moves the limit from
                                // error text to helper text and clears the error state.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    holder.editText.setTextColor(
                                        mContext.getColor(R.color.primaryTextColor)
                                    )
                                    holder.inputLayout.setBoxStrokeColor(
                                        mContext.getColor(R.color.primaryTextColor)
                                    )
                                } else {
                                    holder.editText.setTextColor(mContext.resources.getColor(R.color.primaryTextColor))
                                    holder.inputLayout.setBoxStrokeColor(mContext.resources.getColor(R.color.primaryTextColor))
                                }
                                if (holder.inputLayout.helperText != "" || holder.inputLayout.isErrorEnabled) {
                                    holder.inputLayout.isHelperTextEnabled = true
                                    holder.inputLayout.helperText =
                                        "Max: " + (mEstoqueDisponivel.quantidade - mEstoqueDisponivel.quantidadeTemp + mEstoqueDisponivel.quantidadeAdicional)
                                }
                                holder.inputLayout.error = null
                                holder.inputLayout.isErrorEnabled = false
                            }
                        }
                    } catch (e: Exception) {
                        // Non-numeric text (toInt fails) or a DAO failure also rejects the edit.
                        continuar = false
                        e.printStackTrace()
                    }

                    // A rejected edit keeps the bind-time quantity in the array even though the
                    // field still shows what was typed.
                    if (continuar) {
                        arrayQuantidadeGrade[position] = s.toString().toInt()
                    } else {
                        arrayQuantidadeGrade[position] = finalQuantOriginal
                    }
                } else {
                    arrayQuantidadeGrade[position] = 0
                }
            }

            override fun afterTextChanged(s: Editable) {}
        }
        // Stored on the holder so the next bind can detach it.
        holder.textWatcher = watcher
        holder.editText.addTextChangedListener(watcher)
    }

    override fun getItemCount(): Int {
        // Row count comes from the size grid, not from the order items.
        return mListGradePadraoDt.size
    }

    inner class ViewHolderGrade(mView: View) : RecyclerView.ViewHolder(mView) {
        var editText: TextInputEditText = mView.findViewById(R.id.itemRowPedidoItemGradeEdtText)
        var inputLayout: TextInputLayout = mView.findViewById(R.id.itemRowPedidoItemGradeTxtInputLayout)
        /**
         * Null until the first bind; holds the listener currently attached to editText.
         */
        var textWatcher: TextWatcher? = null

        init {

            // Fields can be edited only when status is "NEW" or "EDIT", in any letter case; any
            // other status makes every row read-only.
            if (status.equals("NEW", ignoreCase = true)
                || status.equals("EDIT", ignoreCase = true)
            ) {
                editText.isEnabled = true
                inputLayout.isEnabled = true
            } else {
                editText.isEnabled = false
                inputLayout.isEnabled = false
            }
        }
    }
}
