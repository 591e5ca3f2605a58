/*
 * Gson-mapped info payload whose property names match their JSON keys, except that dbValidation
 * and userValidation are read into isDbValidation and isUserValidation.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so equality is by reference; every field has a default, and the two flags stay
 * false unless set.
 */
class Info(
    @SerializedName("userName")
    var userName: String = "",

    @SerializedName("razaoSocial")
    var razaoSocial: String = "",

    @SerializedName("cgc")
    var cgc: String = "",

    @SerializedName("version")
    var version: String = "",

    @SerializedName("dbValidation")
    var isDbValidation: Boolean = false,

    @SerializedName("userValidation")
    var isUserValidation: Boolean = false,

    @SerializedName("currentTime")
    var currentTime: String = "",

    @SerializedName("versaoSistema")
    var versaoSistema: String = ""
) {}
