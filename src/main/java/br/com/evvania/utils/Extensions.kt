/*
 * Extension helpers for formatting: phone masks, date strings converted to day-first layouts,
 * Portuguese-locale and fixed-pattern date output, two-decimal grouped numbers, and a connectivity
 * check. Each is a standalone conversion of its receiver except hasNetworkConnection, which
 * queries the system ConnectivityManager.
 */
package br.com.evvania.utils

import android.content.Context
import android.net.ConnectivityManager

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.formataTelefone(): String {
    var valor = this
    var mascara = ""
    var j = 0

    if (valor.isNotEmpty()) {

        if (valor.substring(0, 1) == "0") {
            valor = valor.substring(1, valor.length)
        }

        // Fewer than 8 digits are kept unmasked. Any other length besides 8, 9 or 10 gets the
        // eleven-digit mask with area code.
        mascara = if (valor.length < 8) "#".repeat(valor.length)
        else if (valor.length == 8) "####-####"
        else if (valor.length == 9) "#####-####"
        else if (valor.length == 10) "(##) ####-####"
        else "(##) #####-####"

        var telefone = ""

        // Each '#' takes the next input character through j, and other mask characters are copied
        // as they are. For example, 011987654321 loses its leading zero, has 11 characters left
        // and becomes (11) 98765-4321. Input longer than 11 characters keeps only the first 11.
        mascara.forEachIndexed { index, char ->
            if (char.toString() == "#") {
                telefone = telefone.plus(valor.toCharArray()[j].toString())
                j++
            } else {
                telefone = telefone.plus(char.toString())
            }

        }
        return telefone
    } else {
        return ""
    }
}

fun String.formataData(formato: Int = 0, inverterMesDia: Boolean = false): String {

    var valor = ""

    if (this != "") {
        // A dash at index 4 or later marks an ISO yyyy-MM-dd string, which is output as dd/MM/yyyy
        // whatever formato is. Other strings have their dashes turned into slashes and are parsed
        // day-first, or month-first when inverterMesDia is set. A formato other than 0 adds
        // HH:mm:ss. Empty input returns an empty string.
        if (this.contains("-") && this.indexOf("-") >= 4) {
            var data = SimpleDateFormat("yyyy-MM-dd").parse(this)
            valor = SimpleDateFormat("dd/MM/yyyy").format(data)
        } else {
            if (inverterMesDia) {

                var data = if (formato == 0) SimpleDateFormat("MM/dd/yyyy").parse(this.replace("-", "/")) else SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(
                    this.replace("-", "/")
                )
                valor = if (formato == 0) {
                    SimpleDateFormat("dd/MM/yyyy").format(data)
                } else {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data)
                }

            } else {
                val data = if (formato == 0) SimpleDateFormat("dd/MM/yyyy").parse(this.replace("-", "/")) else SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(
                    this.replace("-", "/")
                )
                valor = if (formato == 0) {
                    SimpleDateFormat("dd/MM/yyyy").format(data)
                } else {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data)
                }

            }
        }

    }

    return valor!!

}

/**
 * Converte uma data em String Essa função deve
 * ser utilizada quando a necessita de um formato diferente do
 * dd/MM/yyyy HH:mm:ss
 */
fun Date.retornaDataAtual(formato: String): String {


    val formatoData = SimpleDateFormat(formato, Locale("pt", "br"))
    return formatoData.format(this)
}


fun Double.formataValor(): String {

    // Groups thousands and always shows two decimals, using the default locale's separators; for
    // example, 1234.5 gives 1.234,50 under a pt-BR default.
    return DecimalFormat("#,##0.00").format(this)
}


/**Se houver conexão ativa retorna verdadeiro */
fun Context.hasNetworkConnection(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    // No active network counts as disconnected.
    return activeNetwork?.isConnected ?: false
}


fun Date.getDataHoraString(): String {
    return SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(this)
}
