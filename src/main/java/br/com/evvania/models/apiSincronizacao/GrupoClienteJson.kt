/*
 * Gson maps three upper-case JSON keys onto these properties.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being no data class, equality here is by identity.
 */
class GrupoClienteJson(
    @SerializedName("CODIGO") var codigo: Int = 0,
    @SerializedName("NOME") var nome: String = "",
    @SerializedName("FK_REDE_CLIENTE") var fkRedeCliente: Int = 0
) : Serializable
