/*
 * Gives every sync client a default method that turns a JSON array string into a typed list with
 * Gson, mapping one element at a time.
 */
package br.com.evvania.rest.sidiapi

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser

interface GenericRest <T> {
    /**
     * Returns an empty list for an empty array. On any failure it logs the element reached (a bare
     * object if the text did not parse) and returns null, never a partial list.
     */
    fun convertJson(data: String, classe: Class<T>) : List<T>? {
        // Last element handled, logged when the conversion fails
        var jsonObject: Any = Any()
        try {
            val gson = Gson()
            val parser = JsonParser()
            val json = parser.parse(data).asJsonArray

            val list = ArrayList<T>()

            for (i in json) {
                jsonObject = i
                list.add(gson.fromJson(i, classe))
            }
            return list
        }catch (e: Exception){
            Log.i("Exception", "Erro ao converter Json: ${e.message}")
            Log.i("Exception", jsonObject.toString())
            e.printStackTrace()
        }
        return null
    }

}
