/*
 * Shows one thumbnail per FichaTecnicaHD in a RecyclerView, highlights the selected entries and
 * passes taps to an OnItemClickListener. The collection repository preference is read once when
 * the adapter is built and handed to every view holder. Each holder builds a local
 * external-storage path and a server URL from that value plus the model and version. It uses the
 * local file when it exists, and Picasso loads the chosen image with a fallback drawable on error.
 */
package br.com.evvania.view.itempedido.adapters

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.models.database.FichaTecnicaHD
import br.com.evvania.sidimobile.R
import com.squareup.picasso.Picasso
import java.io.File
import java.util.ArrayList

class AdapterCores(
    private val mContext: Context,
    private var data: ArrayList<FichaTecnicaHD>,
    private var itemClick: OnItemClickListener
) : RecyclerView.Adapter<AdapterCores.ViewHolderCores>() {

    /**
     * Only the construction-time value of the preference is used, so a later change in settings is
     * seen only by a new adapter.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
    private var prefRepositorioColecao: String = ""

    init {
        // A missing preference gives an empty string, which leaves an empty repository segment in
        // both image paths.
        prefRepositorioColecao =
            prefs.getString("pref_key_repositorio_colecao", "") ?: ""
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderCores {
        val view = LayoutInflater
            .from(viewGroup.context)
            .inflate(
                R.layout.item_row_modelo_list_cores,
                viewGroup,
                false
            ) as ViewGroup
        return ViewHolderCores(view, itemClick, mContext, prefRepositorioColecao)
    }

    override fun onBindViewHolder(holder: ViewHolderCores, position: Int) {
        val item = data[position]
        holder.bindItem(item, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The operator invoke lets the holder call the listener as itemClick(item, position).
     */
    interface OnItemClickListener {
        operator fun invoke(fichaTecnicaHD: FichaTecnicaHD, position: Int)
    }

    inner class ViewHolderCores(
        val mView: View,
        private val itemClick: OnItemClickListener,
        val mContext: Context,
        val prefRepositorioColecao: String
    ) :
        RecyclerView.ViewHolder(mView) {

        private var imageView: ImageView =
            mView.findViewById(R.id.itemRowModeloListCoresImage)
        private var containerView: ConstraintLayout =
            mView.findViewById(R.id.containerView)

        fun bindItem(item: FichaTecnicaHD, position: Int) {
            // The listener is set again on every bind, so a recycled row reports the item it
            // currently shows, with the position captured at bind time.
            itemView.setOnClickListener {
                itemClick(item, position)
            }

            // The item's selected flag drives the container's selected state, which its background
            // can use to show a highlight.
            containerView.isSelected = item.selected

            // Prefer the locally downloaded image; otherwise load it from the server
            val path =
                "${Environment.getExternalStorageDirectory()}/Android/data/${mContext.packageName}/Files/$prefRepositorioColecao/${item.fkModelos?.modelo ?: 0}-${item.versao}/1.jpg"
            // A null fkModelos gives model 0 in the path. For example, modelo 123 and versao 2
            // give ".../123-2/1.jpg" under both the local root and the server base URL.
            val pathServer =
                "${mContext.resources.getString(R.string.base_url_aws_img_colecoes)}$prefRepositorioColecao/${item.fkModelos?.modelo ?: 0}-${item.versao}/1.jpg"
            val file = File(path)
            val url =
                if (file.exists())
                    "file://${Environment.getExternalStorageDirectory()}/Android/data/${mContext.packageName}/Files/$prefRepositorioColecao/${item.fkModelos?.modelo ?: 0}-${item.versao}/1.jpg"
                else
                    pathServer


            // fit() scales to the measured ImageView size and centerInside keeps the aspect ratio.
            // If the load fails, the outline landscape drawable is shown.
            Picasso.get()
                .load(url)
                .error(R.drawable.ic_outline_landscape_24px)
                .fit()
                .centerInside()
                .into(imageView)
        }
    }
}
