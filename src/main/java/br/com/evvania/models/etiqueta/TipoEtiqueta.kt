/*
 * Gson reads and writes the two label kinds under their lower-camel-case names.
 */
package br.com.evvania.models.etiqueta

import com.google.gson.annotations.SerializedName

enum class TipoEtiqueta {
    @SerializedName("etiquetaColetiva")
    EtiquetaColetiva,
    @SerializedName("etiquetaIndividual")
    EtiquetaIndividual
}
