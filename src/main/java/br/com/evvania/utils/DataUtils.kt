package br.com.evvania.utils

import java.util.Date

class DataUtils {
    /**
     * Uses the same dd/MM/yyyy HH:mm:ss pattern as Date.getDataHoraString.
     */
    fun getDataHora(): String {
        //Retorna a data e hora atuais formatadas
        val d = Date()
        return d.getDataHoraString()
    }

}
