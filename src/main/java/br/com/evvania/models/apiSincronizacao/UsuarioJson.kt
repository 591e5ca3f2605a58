/*
 * Maps one record from JSON through Gson, with each property bound to the uppercase key in its
 * annotation, and implements Serializable so a whole instance can pass through Java serialization.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; fields
 * missing from the JSON stay 0 or empty.
 */
data class UsuarioJson(

    @SerializedName("COD_USUARIO")
    var codUsuario:Int = 0,

    @SerializedName("NOME")
    var nome:String = "",

    @SerializedName("NOME_COMPLETO")
    var nomeCompleto:String = "",

    @SerializedName("SENHA")
    var senha:String = "",

    @SerializedName("BLOQUEIA_DESCONTO_PEDIDO")
    var bloqueiaDescontoPedido:String = "",

    @SerializedName("VISUALIZA_CADASTRO_CLIENTE")
    var visualizaCadastroCliente:String = "",

    @SerializedName("CGC_REPRESENTANTE")
    var cgcRepresentante:String = "",

    @SerializedName("NUMERO_SERIAL")
    var numeroSerial:String = ""


): Serializable
