/*
 * Serializes a Checkin with Gson, posts it as the body to the server's checkin endpoint, logs the
 * URL with that body, and returns the raw reply array.
 */
package br.com.evvania.rest.sidiapi

import android.util.Log

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiResponse.Checkin
import br.com.evvania.models.response.ResponseSidiApi

import com.google.gson.Gson

class CheckinREST {

    @Throws(Exception::class)
    fun Post(mCheckin: Checkin, servidor:String): Array<String> {


        val requestBodyString = Gson().toJson(mCheckin)

        var responseData = WebServiceCliente()
            .post("http://$servidor/ws-sidi-mobile/public/sincronizar/checkin",requestBodyString)

        Log.i("Info", "http://$servidor/ws-sidi-mobile/public/sincronizar/checkin" + requestBodyString)

        // The array comes back whatever its first entry is, so callers must read the status in
        // entry 0 themselves.
        return if (responseData.response[0] == "200") {
            responseData.response
        } else {
            responseData.response
        }

    }
}
