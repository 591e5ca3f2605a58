/*
 * Gson-mapped check-in payload in which each property binds to an upper-case JSON key through
 * @SerializedName, so renaming a property leaves the JSON unchanged while editing an annotation
 * changes it.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Latitude, longitude and altitude are strings, so any numeric parsing happens outside this class.
 */
data class Checkin (
    @SerializedName("CGC")
    var cgc: String = "",
    @SerializedName("USUARIO")
    var usuario: Int = 0,
    @SerializedName("DATA")
    var data: String = "",
    @SerializedName("MOTIVO")
    var motivo: Int = 0,
    @SerializedName("OUTRO_MOTIVO")
    var outro_motivo: String = "",
    @SerializedName("LATITUDE")
    var latitude: String = "",
    @SerializedName("LONGITUDE")
    var longitude: String = "",
    @SerializedName("ALTITUDE")
    var altitude: String = ""
) {
}
