/*
 * Gson-mapped model record from the sync API, linked to a line through FK_LINHA and carrying sale
 * prices, fiscal classification and units per volume.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field has a default, giving a no-arg constructor, so keys absent from the JSON leave zero
 * or empty values.
 */
data class ModelosJson (

    @SerializedName("MODELO")
    var modelo : Int = 0 ,

    @SerializedName("DESCRICAO")
    var descricao : String = "" ,

    @SerializedName("FK_LINHA")
    var fkLinha : Int = 0 ,

    @SerializedName("PRECO_VENDA")
    var precoVenda : Double = 0.0 ,

    @SerializedName("PRECO_VENDA_NF")
    var precoVendaNf : Double = 0.0 ,

    @SerializedName("CLASSIF_FISCAL")
    var classificacaoFiscal : String = "" ,

    @SerializedName("UNIDADES_VOLUME")
    var unidadesVolume : Int = 0 ,

    @SerializedName("BLOQ_PED_SIDI")
    var bloqPedSidi : String = ""

    ) : Serializable
