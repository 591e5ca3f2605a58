/*
 * Shows a list of Modelos rows in a RecyclerView, each with a description, a line reference, a
 * product image and an action button. A search Filter narrows the rows; rows are read from
 * filteredData, which starts as a full copy of originalData and is replaced after each filter run.
 * Each image is taken from the device's external files folder when its 1.jpg exists there,
 * otherwise from a remote base URL, and Picasso loads it in both cases. Button and image taps are
 * passed back through the two listener interfaces.
 */
package br.com.evvania.view.produtos.adapter

import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.models.database.Modelos
import br.com.evvania.sidimobile.R
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import java.io.File
import java.text.DecimalFormat

/**
 * originalData is never changed here and is the source for every filter run. origemChamado only
 * picks the button label, and prefRepositorioColecao names the image folder for both the local
 * path and the remote URL.
 */
class ListProdutosAdapter(private val mContext: Context,
                          private val origemChamado : String = "ActMain",
                          private val originalData: ArrayList<Modelos>,
                          private val prefRepositorioColecao: String,
                          private val itemClick: OnItemClickListener,
                          private val longClick: OnLongClickListener): RecyclerView.Adapter<ListProdutosAdapter.ViewHolder>(), Filterable {

    val decimal = DecimalFormat("#,##0.00")
    /**
     * Holds the rows currently shown, so getItemCount and onBindViewHolder both read this list
     * rather than originalData.
     */
    var filteredData : ArrayList<Modelos> = ArrayList()

    var previousContentSize = 0

    init {
        filteredData.addAll(originalData)
    }

    /**
     * Receives the Modelos of the row whose Adicionar or Ver mais button was tapped.
     */
    interface OnItemClickListener {
        operator fun invoke(mModelo: Modelos)
    }

    /**
     * In spite of the name, this fires on a normal tap on the product image, not on a long press.
     */
    interface OnLongClickListener {
        operator fun invoke(mModelo: Modelos)
    }

    /**
     * Declared inner so bindView can read the adapter's origemChamado, mContext and loadImage.
     */
    inner class ViewHolder(mView: View,
                           val itemClick: OnItemClickListener,
                           val longClick: OnLongClickListener)
        : RecyclerView.ViewHolder(mView) {

        private var txtDescricao: AppCompatTextView = mView.findViewById(R.id.txtDescricao)
        private var txtReferencia: AppCompatTextView = mView.findViewById(R.id.txtReferencia)
        private var btnAdicionar : MaterialButton = mView.findViewById(R.id.btnAdicionar)
        private var imgProduto : ImageView = mView.findViewById(R.id.imgProduto)

        /**
         * Listeners are set again on every bind because a recycled holder must report the item it
         * now shows, not an earlier one.
         */
        fun bindView(item: Modelos, repositorioColecao: String) {
            try {

                btnAdicionar.setOnClickListener {
                    itemClick(item)
                }

                imgProduto.setOnClickListener {
                    longClick(item)
                }

                // Any origin other than exactly ActPedido, including the default ActMain, gets Ver
                // mais.
                btnAdicionar.text = if (origemChamado == "ActPedido") {
                    "Adicionar"
                }
                else{
                    "Ver mais"
                }


                if (item.descricao != "") {
                    txtDescricao.text = item.descricao

                    when (item.fkLinha != null) {
                        true -> this.txtReferencia.text = "Ref: " + item.fkLinha!!.descricao
                        else -> this.txtReferencia.text = "Sem referência"
                    }

                    // Versão 0 usa as imagens da pasta da versão 1
                    val codigoVersao = when (item.codigoVersao == 0) {
                        // For example, codigoVersao 0 becomes 1 and 3 stays 3, so modelo 120 at
                        // version 0 looks for the folder 120-1.
                        true -> 1
                        else -> item.codigoVersao
                    }

                    // With no collection folder configured, no image path can be built, so the
                    // placeholder is shown directly.
                    if (repositorioColecao.equals("", ignoreCase = true)) {
                        imgProduto.setImageDrawable(this.itemView.resources.getDrawable(R.drawable.img_not_found))
                    }
                    else {

                        val pathFile = Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/" + mContext.packageName + "/Files/" +
                                prefRepositorioColecao +
                                "/" +
                                item.modelo + "-" + codigoVersao + "/1.jpg"

                        if (File(pathFile).exists()) {
                            //Carrega do storage do aparelho
                            loadImage(1, imgProduto, item.modelo, codigoVersao)
                        } else {
                            //Carrega da URL base da AWS
                            loadImage(0, imgProduto, item.modelo, codigoVersao)
                        }
                    }
                } else {
                    // A recycled view may still have a Picasso load pending for its earlier item,
                    // so the request is cancelled before the image is cleared, or the old picture
                    // could land later.
                    txtDescricao.text = ""
                    txtReferencia.text = ""
                    Picasso.get().cancelRequest(imgProduto)
                    imgProduto.setImageDrawable(null)
                }
            } catch (e: Exception) {
                Log.e("Info", "Erro biewView" + e.message)
            }
        }

    }

    /**
     * Source 0 loads from the remote base URL; any other value loads the local file. Both end in
     * {prefRepositorioColecao}/{modelo}-{codigoVersao}/1.jpg, and img_not_found is shown if the
     * load fails.
     */
    fun loadImage(source: Int, imageView: ImageView, modelo: Int, codigoVersao: Int) {
        val mPath = when (source) {
            0 -> {
                mContext.resources.getString(R.string.base_url_aws_img_colecoes) +
                        prefRepositorioColecao +
                        "/" +
                        modelo +
                        "-" + codigoVersao +
                        "/1.jpg"
            }

            else -> {
                "file://" + Environment.getExternalStorageDirectory() + "/Android/data/" +
                        mContext.packageName + "/Files/" + prefRepositorioColecao +
                        "/" +
                        modelo +
                        "-" + codigoVersao +
                        "/1.jpg"
            }
        }

        try {
            Picasso.get()
                    .load(mPath)
                    .error(R.drawable.img_not_found)
                    .fit()
                    .centerInside()
                    .into(imageView)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_modelo, parent, false), itemClick, longClick)
    }

    override fun getItemCount(): Int {
         return filteredData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Guards against binding when filteredData is empty, and any exception is only logged,
            // leaving the row as it was.
            if (filteredData.isNotEmpty()) {
                val item = filteredData[position]
                holder.bindView(item, prefRepositorioColecao)
            }
        }catch (e : Exception){
            Log.e("Info", "Erro onBindViewHolder" + e.message)
        }
    }

    override fun getFilter(): Filter =
        object : Filter() {
            // Runs off the main thread and reads only originalData, so repeated searches always
            // start from the full list rather than from the last result.
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                var resultFilter = FilterResults()
                try {
                    val query = charSequence.toString()
                    previousContentSize = filteredData.size

                    val filterResults = FilterResults()
                    // An item matches when its descricao or line descricao contains the query,
                    // ignoring case, or its modelo equals the query exactly. An empty query
                    // matches every item.
                    filterResults.values =
                        originalData
                            .filter { i: Modelos ->
                                i.descricao.orEmpty().toUpperCase()
                                    .contains(query.toUpperCase()) || (i.modelo.toString() + "") == query.toUpperCase() || (i.fkLinha?.descricao?:"").toUpperCase().contains(query.toUpperCase())
                            }
                    resultFilter = filterResults
                }
                catch (e: Exception) {
                    Log.e("Info", "Erro performFiltering: " + e.message)
                }
                // If the filter threw, the returned results carry null values, which
                // publishResults treats as no change.
                return resultFilter
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // On null values the previous filteredData is kept, but the list is still
                // refreshed.
                if (filterResults.values != null) {
                    filteredData = filterResults.values as ArrayList<Modelos>
                }
                notifyDataSetChanged()
            }
        }

}
