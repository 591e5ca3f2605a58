/*
 * Shows the items of an order being edited as rows with product, colour, line total, pair count
 * and a product photo. The constructor loads the two grade DAOs and the company's system control
 * record once. Every bind then uses that record's folder name to build the photo path. For each
 * row, onBindViewHolder sets a placeholder or loads the photo from a downloaded local file or from
 * the online copy, then fills the texts. Only when the context is ActPedido does it wire long
 * click to the delete check and click to editing.
 */
package br.com.evvania.adapter

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.GradePadraoDTDao
import br.com.evvania.dao.PedidoItemGradeTempDao
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.PedidoItemTemp
import br.com.evvania.sidimobile.R
import br.com.evvania.view.ActPedido
import com.squareup.picasso.Picasso
import java.io.File
import java.sql.SQLException
import java.text.DecimalFormat
import java.util.ArrayList

class AdapterPedidoItemKt constructor(
        private var mContext: Context,
        private val arrayList: ArrayList<PedidoItemTemp>,
        private val prefIdEmp : String
) : RecyclerView.Adapter<AdapterPedidoItemKt.ViewHolderPedidoItemTemp>() {

    private var mControleSistema = ControleSistema()
    private var daoPedidoItemGradeTemp: PedidoItemGradeTempDao? = null
    private var daoGradePadraoDt: GradePadraoDTDao? = null
    private val decimal = DecimalFormat("#,##0.00")

    /**
     * If a SQLException is thrown, it is only printed and mControleSistema keeps the default
     * instance created on its declaration, so the adapter is still built.
     */
    init {
        try {
            daoPedidoItemGradeTemp = PedidoItemGradeTempDao.getInstance(this.mContext)
            daoGradePadraoDt = GradePadraoDTDao.getInstance(this.mContext)

            val dao = ControleSistemaDao(mContext)
            mControleSistema = dao.getControleSistema(prefIdEmp)

        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderPedidoItemTemp {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_row_orcamento_item, viewGroup, false) as ViewGroup
        return ViewHolderPedidoItemTemp(v)
    }

    inner class ViewHolderPedidoItemTemp(mView: View):RecyclerView.ViewHolder(mView) {
        var item : ConstraintLayout = mView.findViewById(R.id.itemRowPedidoItem)
        var txtProduto: AppCompatTextView = mView.findViewById(R.id.txtProduto)
        var txtCor: AppCompatTextView = mView.findViewById(R.id.txtCor)
        var txtValor: AppCompatTextView = mView.findViewById(R.id.txtValor)
        var txtQuantidade: AppCompatTextView = mView.findViewById(R.id.txtQuantidade)

        var imgProduto : AppCompatImageView = mView.findViewById(R.id.imgProduto)
    }

    override fun onBindViewHolder(holder: ViewHolderPedidoItemTemp, position: Int) {
		val pedidoItem = arrayList[position]
        // The photo folder is named "modelo-versao", so both are needed. Without either, the
        // placeholder drawable is set directly and Picasso is not called.
        if (pedidoItem.modelo == null || pedidoItem.versao == null) {
            holder.imgProduto.setImageDrawable(mContext.resources.getDrawable(R.drawable.img_not_found))
        } else {
            // A missing control record (its empty default) or an empty folder name leaves no image
            // path to build, so the placeholder is shown instead.
            if (mControleSistema.pastAwsS3 == "") {
                holder.imgProduto.setImageDrawable(mContext.resources.getDrawable(R.drawable.img_not_found))
            } else {

                // For example, with folder "X", modelo 12 and versao 3 this checks
                // .../Files/X/12-3/1.jpg. If the file exists, source 1 loads that same file;
                // otherwise source 0 fetches the online copy.
                val path = "${Environment.getExternalStorageDirectory()}/Android/data/${mContext.packageName}/Files/${mControleSistema.pastAwsS3}/${pedidoItem.modelo!!.modelo}-${pedidoItem.versao!!.versao}/1.jpg"

                if (File(path).exists()) {
                    loadImage(1, holder.imgProduto, pedidoItem.modelo!!.modelo, pedidoItem.versao!!.versao)
                } else {
                    loadImage(0, holder.imgProduto, pedidoItem.modelo!!.modelo, pedidoItem.versao!!.versao)
                }
            }
        }

		if (pedidoItem.modelo != null){
		    // With a line present, the text reads "line description - model description";
		    // otherwise only the model description is shown.
		    if (pedidoItem.modelo?.fkLinha != null){
                holder.txtProduto.text = "${pedidoItem.modelo!!.fkLinha?.descricao} - ${pedidoItem.modelo!!.descricao}"
            }else {
                holder.txtProduto.text = pedidoItem.modelo!!.descricao
            }
		}else{
			holder.txtProduto.text = "Produto não cadastrado"
		}

		if (pedidoItem.versao != null){
			holder.txtCor.text = if (pedidoItem.versao?.nome != null) {
                // Lowercases the whole name and then uppercases only its first character, so "AZUL
                // MARINHO" becomes "Azul marinho".
                pedidoItem.versao?.nome!!.toLowerCase().capitalize()
            } else {
                "Cor não encontrada"
            }
		}else{
			holder.txtCor.text = "Cor não encontrada"
        }

        // Shows the line total, not the unit price. For example, 25.5 × 12 pairs gives 306,
        // formatted with grouping and two decimals using the default locale's symbols.
        holder.txtValor.text = "R$ ${decimal.format(pedidoItem.precoUnit * pedidoItem.totalPares)}"
        holder.txtQuantidade.text = "x ${pedidoItem.totalPares}"

        // Returning true from the long click consumes it, so the plain click listener does not
        // also fire and open editing after a delete request.
        if (mContext is ActPedido) {
            holder.item.setOnLongClickListener {
                (mContext as ActPedido).validarExclusao(pedidoItem)
                return@setOnLongClickListener true
            }

            holder.item.setOnClickListener {
                (mContext as ActPedido).editarItem(pedidoItem)
            }
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    private fun loadImage(source: Int, imgProduto: ImageView, modelo: Int, codigoVersao: Int){

        //carregar a imagem 0-AWS(Online) e 1-Local(Arquivo Download)
        val pathImg = when(source){
            0 -> "${mContext.resources.getString(R.string.base_url_aws_img_colecoes)}${mControleSistema.pastAwsS3}/${modelo}-${codigoVersao}/${1}.jpg"
            else -> "file://${Environment.getExternalStorageDirectory()}/Android/data/${mContext.packageName}/Files/${mControleSistema.pastAwsS3}/${modelo}-${codigoVersao}/${1}.jpg"
        }

        Picasso.get()
                .load(pathImg)
                .error(R.drawable.img_not_found)
                .fit()
                .centerInside()
                .into(imgProduto)
    }

    private fun hideKeyboard(){
        val inputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

}
