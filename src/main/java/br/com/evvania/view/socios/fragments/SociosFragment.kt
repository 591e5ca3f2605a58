/*
 * Collects a partner's name and birth date and returns them to the hosting activity as an activity
 * result. Tapping the date field opens a DatePickerDialog set to today. The chosen date is shown
 * in the field as dd/MM/yyyy and kept in socio.dataAniversario as yyyy-MM-dd, which
 * onSaveInstanceState and onCreate carry across recreation. Saving checks both fields, then sets
 * RESULT_OK with "nome" and "dataAniversario" extras and finishes. Cancelling through the home
 * button asks for confirmation first.
 */
package br.com.evvania.view.socios.fragments

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import br.com.evvania.models.database.Socios
import br.com.evvania.sidimobile.R
import br.com.evvania.view.socios.model.SociosViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import java.util.Calendar

class SociosFragment : Fragment(){

    companion object {
        fun newInstance() = SociosFragment()
    }

    private lateinit var viewModel: SociosViewModel
    /**
     * Set in onCreate, so it must not be read earlier; in this screen it only carries the picked
     * date.
     */
    lateinit var socio: Socios

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A fresh Socios per fragment creation; dataAniversario stays unset until a date is
        // picked or brought back from saved state.
        socio = Socios()
        // The key must match the one written in onSaveInstanceState, or the picked date is lost on
        // rotation.
        savedInstanceState?.getString("dataAniversario")?.let { socio.dataAniversario = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("dataAniversario", socio.dataAniversario)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returning true consumes the home press, so the default up navigation never runs;
                // with both cancel options off, only the two buttons close the dialog, and only
                // the positive one calls fechar.
                MaterialDialog.Builder(requireContext())
                    .title("Cancelar edição?")
                    .content("Deseja cancelar a edição deste item?")
                    .positiveText(R.string.sim)
                    .negativeText(R.string.nao)
                    .onPositive { _, _ -> fechar() }
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.socios_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment; setViews runs here because the inflated view
        // already exists.
        viewModel = ViewModelProviders.of(this).get(SociosViewModel::class.java)
        setViews()
    }

    private fun setViews() {
        view!!.findViewById<TextInputEditText>(R.id.txtCgcEmpresa)
            .setOnClickListener(object : View.OnClickListener {
                @SuppressLint("SetTextI18n")
                override fun onClick(view: View) {
                    // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects
                    // for its initial month.
                    val c = Calendar.getInstance()
                    val mYear = c.get(Calendar.YEAR)
                    val mMonth = c.get(Calendar.MONTH)
                    val mDay = c.get(Calendar.DAY_OF_MONTH)
                    DatePickerDialog(requireContext(), object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(
                                view: DatePicker,
                                year: Int,
                                month: Int,
                                day: Int
                            ) {
                                val ano = year.toString()
                                // The month arrives zero-based, so 2 becomes "03" and 11 becomes
                                // "12"; a day of 7 becomes "07".
                                val mes = if ((month + 1) <= 9) {
                                    "0${(month + 1)}"
                                } else {
                                    (month + 1).toString()
                                }
                                val dia = if (day <= 9) {
                                    "0${day}"
                                } else {
                                    day.toString()
                                }
                                // The qualified view is needed because the listener's DatePicker
                                // parameter shadows the fragment's view.
                                this@SociosFragment.view!!.findViewById<TextInputEditText>(R.id.txtCgcEmpresa)
                                    .setText("${dia}/${mes}/${ano}")

                                // This stored yyyy-MM-dd form, not the displayed text, is the
                                // value that salvar sends back.
                                socio.dataAniversario = "${ano}-${mes}-${dia}"

                            }
                        },
                        mYear,
                        mMonth,
                        mDay
                    )
                        .show()

                }
            })

        view!!.findViewById<MaterialButton>(R.id.btnCadastrarEmpresa)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    salvar()
                }
            })
    }

    /**
     * Reports RESULT_OK with an empty Intent, so the caller receives no "nome" or
     * "dataAniversario" extras.
     */
    private fun fechar() {
        val lIntent = Intent()
        requireActivity().setResult(RESULT_OK, lIntent)
        requireActivity().finish()
    }

    private fun salvar() {
        // Trimming first means a field of only spaces also counts as an empty name.
        val nome = view!!.findViewById<TextInputEditText>(R.id.txtNomeEmpresa).text?.trim()?.toString()
        if (nome == "") {
            MaterialDialog.Builder(requireContext())
                .title("Nome inválido")
                .content("Informe o nome do sócio antes de salvar")
                .positiveText(R.string.ok)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show()
        } else {
            val dataNascimento =
                view!!.findViewById<TextInputEditText>(R.id.txtCgcEmpresa).text?.trim()?.toString()
            // The check reads the field text, but the value sent on success comes from
            // socio.dataAniversario.
            if (dataNascimento == "") {
                MaterialDialog.Builder(requireContext())
                    .title("Data inválida")
                    .content("Informa a data de aniversário do sócio antes de salvar")
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show()
            } else {
                val lIntent = Intent()
                // The name is read again and upper-cased with the default locale before being
                // returned.
                val nome =
                    view!!.findViewById<TextInputEditText>(R.id.txtNomeEmpresa).text?.trim()?.toString()?.toUpperCase()
                lIntent.putExtra("nome", nome)
                lIntent.putExtra("dataAniversario", socio.dataAniversario)

                // setResult must come before finish so the caller receives this Intent; the
                // activity's finish override then plays its slide animation.
                requireActivity().setResult(RESULT_OK, lIntent)
                requireActivity().finish()
            }
        }

    }

}
