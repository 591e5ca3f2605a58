/*
 * Fills RecyclerView rows with the items of an order: image, product name, color, status, total
 * price and one chip per size. The constructor loads a ControleSistema for the current company id
 * from the default shared preferences. Binding reads its pastAwsS3 folder for images and its
 * gradeEspecialPedido flag for the size labels. Each image comes from a local file under the app's
 * external Files folder when that file exists. Otherwise it is fetched from a base URL, with
 * Picasso loading both in loadImage.
 */
package br.com.evvania.view.pedido.adapters

import android.content.Context
import android.os.Environment
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.FichaTecnicaHD
import br.com.evvania.models.database.Modelos
import br.com.evvania.models.database.PedidoItem
import br.com.evvania.models.database.PedidoItemGrade
import br.com.evvania.sidimobile.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.squareup.picasso.Picasso
import java.io.File
import java.sql.SQLException
import org.jetbrains.anko.textAppearance

class PedidoItensAdapter(private var mContext: Context, private val data: List<PedidoItem>) :
    RecyclerView.Adapter<PedidoItensAdapter.ViewHolderPedidoItemTemp>() {

    /**
     * This is assigned only in init. Binding reads pastAwsS3 and gradeEspecialPedido from it.
     */
    private lateinit var mControleSistema: ControleSistema

    init {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            // The company id defaults to "0" when the preference key is missing.
            val prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "0")
            this.mControleSistema = ControleSistemaDao(mContext).getControleSistema(prefIdEmp)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderPedidoItemTemp {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return ViewHolderPedidoItemTemp(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_row_pedido_item, viewGroup, false) as ViewGroup)
    }

    override fun onBindViewHolder(holder: ViewHolderPedidoItemTemp, position: Int) {
        val item: PedidoItem = data[position]
        val modelo: Modelos? = item.modelo

        if (modelo != null && item.versao != null) {
            // When pastAwsS3 is empty, no path or URL is built and the placeholder is shown.
            if (mControleSistema.pastAwsS3 == "") {
                holder.imgProduto.setImageDrawable(mContext.resources.getDrawable(R.drawable.img_not_found))
            } else {
                // For pastAwsS3 "col", modelo 123 and versao 4, this checks
                // ".../Files/col/123-4/1.jpg". Only the first image is used, and the path must
                // match the one loadImage builds for a local file.
                val path = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + mContext.packageName + "/Files/" + mControleSistema.pastAwsS3 + "/" + modelo.modelo + "-" + item.versao?.versao + "/" + 1 + ".jpg"
                // 1 = imagem já salva no aparelho, 0 = imagem buscada na web
                if (File(path).exists()) loadImage(1, holder.imgProduto, modelo.modelo, item.versao?.versao!!) else loadImage(0, holder.imgProduto, modelo.modelo, item.versao?.versao!!)
            }
        } else {
            holder.imgProduto.setImageDrawable(mContext.resources.getDrawable(R.drawable.img_not_found))
        }

        if (modelo != null) {
            if (modelo.fkLinha != null) {
                holder.txtProduto.text = modelo.fkLinha?.descricao + " - " + modelo.descricao
            } else {
                holder.txtProduto.text = modelo.descricao
            }
        } else {
            holder.txtProduto.text = "Produto não cadastrado"
        }

        // The total is the unit price times the pairs, so 59.9 × 12 gives "R$ 718.80". The default
        // locale may print a comma as the decimal separator.
        val valorTotal = String.format("R$ %.2f", item.precoUnit * item.totalPares)

        holder.txtValor.text = valorTotal
        holder.txtQuantidade.text = "x " + item.totalPares

        var cor: String
        // A non-empty color name is lowercased and then capitalized, so "AZUL MARINHO" becomes
        // "Azul marinho".
        if (item.versao != null && item.versao?.nome != null && item.versao?.nome!!.isNotEmpty()) {
            val versaoHD: FichaTecnicaHD? = item.versao
            val CorAtual = versaoHD?.nome ?: "não encontrada"
            cor = "Cor: " + CorAtual.toLowerCase().capitalize()
        } else {
            cor = "Cor não encontrada"
        }

        //caso seja menor que 360
        val widthPixels = mContext.resources.displayMetrics.widthPixels.toFloat()
        val displayWidthDP = widthPixels / mContext.resources.displayMetrics.density
        // Width is converted to dp, so 1080 px at density 3.0 gives 360 dp and takes this branch.
        // Narrower screens drop the "Situação: " prefix. A null situacao shows as "Bloqueado".
        if (displayWidthDP >= 360) {
            holder.txtSituacao.text = "Situação: " + (item.situacao?.descricao ?: "Bloqueado").toLowerCase().capitalize()
            holder.txtCor.text = cor
        } else {
            holder.txtSituacao.text = (item.situacao?.descricao ?: "Bloqueado").toLowerCase().capitalize()
            holder.txtCor.text = cor
        }

        //setando tamanhos no Adapter
        holder.chipGroup.removeAllViews()
        // Recycled holders still hold the previous item's chips, hence the removeAllViews just
        // above. The size row is hidden when the grade is null or empty.
        if (item.gradePedido != null && !item.gradePedido?.isEmpty()!!) {
            holder.horizontalScrollViewTamanhos.visibility = View.VISIBLE
            for (gradeItem: PedidoItemGrade? in item.gradePedido!!) {
                val chip = Chip(mContext)
                // With flag "S" the chip shows gradeEspecial, and otherwise tamanhoCalcado. Either
                // is followed by "/" and the ordered quantity, as in "38/6".
                if (mControleSistema.gradeEspecialPedido == "S") {
                    chip.text = gradeItem?.gradeEspecial + "/" + gradeItem!!.qtePedida
                } else {
                    chip.text = gradeItem?.tamanhoCalcado.toString() + "/" + gradeItem!!.qtePedida
                }
                chip.textAppearance = R.style.ChipTextAppearanceCaption
                chip.setChipCornerRadius(mContext.resources.getDimension(R.dimen.caption))
                // Chips only display data and react to no taps.
                chip.isClickable = false
                holder.chipGroup.addView(chip)
            }
        } else {
            holder.horizontalScrollViewTamanhos.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up the row's views once per inflated layout so that rebinding does not repeat
     * findViewById.
     */
    inner class ViewHolderPedidoItemTemp(v: View) : RecyclerView.ViewHolder(v) {

        var txtProduto: AppCompatTextView = v.findViewById(R.id.txtProduto)
        var txtCor: AppCompatTextView = v.findViewById(R.id.txtCor)
        var txtSituacao: AppCompatTextView = v.findViewById(R.id.txtSituacao)
        var txtValor: AppCompatTextView = v.findViewById(R.id.txtValor)
        var txtQuantidade: AppCompatTextView = v.findViewById(R.id.txtQuantidade)
        var imgProduto: AppCompatImageView = v.findViewById(R.id.imgProduto)
        var chipGroup: ChipGroup = v.findViewById(R.id.chipGroup)
        var horizontalScrollViewTamanhos: HorizontalScrollView = v.findViewById(R.id.horizontalScrollViewTamanhos)
    }

    private fun loadImage(source: Int, imgProduto: ImageView, codigoModelo: Int, codigoVersao: Int) {
        val urlImage: String?
        // 0 = imagem da web, senão arquivo local
        if (source == 0) {
            urlImage = mContext.resources.getString(R.string.base_url_aws_img_colecoes) + mControleSistema.pastAwsS3 + "/" + codigoModelo + "-" + codigoVersao + "/" + 1 + ".jpg"
        } else {
            urlImage = "file://" + Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.packageName + "/Files/" + mControleSistema.pastAwsS3 + "/" + codigoModelo + "-" + codigoVersao + "/" + 1 + ".jpg"
        }

        Picasso.get()
                .load(urlImage)
                .error(R.drawable.img_not_found)
                .fit()
                .centerInside()
                .into(imgProduto)
    }
}
