/*
 * Loads one order and its items, either from the remote API or from the local DAOs depending on a
 * status string, and renders them into an A4 PDF that is shared through a FileProvider URI. The
 * fetch methods return their results and do not store them, but the PDF builders read only the
 * mutable `pedido`, `itensPedido` and `status` fields, so a caller must assign those before
 * calling gerarRelatorio. Every suspend method switches to Dispatchers.Default and turns failures
 * into empty defaults (a blank Pedido, an empty list or Uri.EMPTY) instead of throwing. The report
 * has a header block with client and order data, then an item table with one row per size entry of
 * each item.
 */
package br.com.evvania.view.pedido.model

import android.app.Application
import java.text.ParseException
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager

import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.PedidoDao
import br.com.evvania.dao.PedidoItemDao
import br.com.evvania.dao.PedidoItemGradeDao
import br.com.evvania.models.apiResponse.PedidoDetail
import br.com.evvania.models.apiResponse.PedidoItemDetail
import br.com.evvania.models.database.Cidade
import br.com.evvania.models.database.CondicaoPagamento
import br.com.evvania.models.database.FichaTecnicaHD
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Linha
import br.com.evvania.models.database.Modelos
import br.com.evvania.models.database.Pedido
import br.com.evvania.models.database.PedidoItem
import br.com.evvania.models.database.PedidoItemGrade
import br.com.evvania.models.database.SituacaoProducao
import br.com.evvania.models.database.TabelaPrecoHD
import br.com.evvania.models.database.Uf
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface
import br.com.evvania.utils.formataData

import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.LineSeparator

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the current order and its items as mutable state for report generation; it is scoped to
 * the Application, not to an Activity.
 */
class PedidoViewModel (application: Application) : AndroidViewModel(application) {

    //data
    var pedido = Pedido()
    /**
     * Read by addTitlePage and addItensPedido; addItensPedido also writes back-references into the
     * grade entries of these items.
     */
    var itensPedido = arrayListOf<PedidoItem>()

    //util
    var status: String = ""

    /**
     * Reads the server address from default shared preferences and probes it with a 2000 ms
     * connect timeout off the main thread.
     */
    suspend fun checkServerConnection(): Boolean {

        return withContext(Dispatchers.Default) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
            val ip = preferences.getString("pref_key_servidor", "")

            isConnectedToServer(ip ?: "",2000)
        }
    }

    /**
     * Success means only that a connection was opened within the timeout; no request is read, and
     * any exception, including a malformed URL, yields false.
     */
    private fun isConnectedToServer(url: String, timeout: Int): Boolean {
        return try {
            val myUrl = URL("http://$url")
            val connection = myUrl.openConnection()
            connection.connectTimeout = timeout
            connection.connect()
            (connection as? HttpURLConnection)?.disconnect()
            true
        } catch (e: Exception) {
            false
        }
    }


    //DADOS
    suspend fun getPedidoData(numeroPedido: Int, status: String): Pedido{
        return withContext(Dispatchers.Default) {
            if(status == "STATUS_ONLINE")
                return@withContext getPedidosOnline(numeroPedido)
            else
                return@withContext getPedidosOffline(numeroPedido)
        }
    }

    internal suspend fun getPedidosOnline(numeroPedido: Int): Pedido{
        return withContext(Dispatchers.Default) {
            val apiClient = ApiClient(getApplication()).client
            val requestService = apiClient.create(ApiInterface::class.java)
            val requestCall = requestService.getPedidoDetalhe(numeroPedido.toString())

            var pedido: PedidoDetail

            // A null body and a thrown exception both produce an empty Pedido, so callers cannot
            // tell a missing order from a failed request.
            return@withContext try {
                val response = requestCall.execute()
                pedido = response.body() ?: return@withContext Pedido()

                // Copies the response into nested model objects that carry only descriptive fields
                // (descriptions, names, UF code), not database keys; the freight field is trimmed.
                Pedido(
                    dataCadastro = pedido.dataCadastro,
                    numero = pedido.numero,
                    numeroCliente = pedido.numeroCliente,
                    notaFiscal = pedido.notaFiscal,
                    dataEmissao = pedido.dataEmissao,
                    situacao = SituacaoProducao(descricao = pedido.situacao),
                    valorPedido = pedido.valorPedido.toDouble(),
                    dataEntregaSolicitada = pedido.dataEntrega,
                    formaPagamento = CondicaoPagamento(descricao = pedido.formaPagamento),
                    tabelaPreco = TabelaPrecoHD(nome = pedido.tabelaPreco),
                    fretePorConta = pedido.fretePorConta.trim(),
                    obs = pedido.obs,
                    cgcCliente = Fornecedor(
                        cgc = pedido.cliente.cgc,
                        razaoSocial = pedido.cliente.razaoSocial,
                        nomeFantasia = pedido.cliente.nomeFantasia,
                        eMail = pedido.cliente.email,
                        inscEstadual = pedido.cliente.inscEstadual,
                        bairro = pedido.cliente.bairro,
                        cep = pedido.cliente.cep,
                        endereco = pedido.cliente.endereco,
                        fkCidade = Cidade(
                            nome = pedido.cliente.cidadeNome,
                            uf = Uf(siglaUf = pedido.cliente.cidadeUf)
                        ),
                        fone1 = pedido.cliente.fone1,
                        fone2 = pedido.cliente.fone2
                    )
                )

            } catch (e: Exception) {
                e.printStackTrace()
                Pedido()
            }

        }
    }

    internal suspend fun getPedidosOffline(numeroPedido: Int): Pedido{
        return withContext(Dispatchers.Default){
            return@withContext try{
                val preferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
                // The order lookup is scoped to the current company id from preferences,
                // defaulting to "0" when the preference is absent.
                val empresaAtual = preferences.getString("pref_EMPRESA_ATUAL_id","0")
                PedidoDao.getInstance(getApplication()).getPedido(numeroPedido, empresaAtual) ?: Pedido()
            }catch (e: Exception){
                Pedido()
            }
        }
    }



    //ITENS_PEDIDOS
    suspend fun getItensData(numeroPedido: Int, status: String): List<PedidoItem>{
        return withContext(Dispatchers.Default) {
            if(status == "STATUS_ONLINE")
                return@withContext getItensOnline(numeroPedido)
            else
                return@withContext getItensOffline(numeroPedido)
        }
    }

    /**
     * Resolves the order's internal id from its number and company, loads its items, then issues
     * one grade query per item and attaches the result; any exception along the way yields an
     * empty list.
     */
    internal suspend fun getItensOffline(numeroPedido: Int) : ArrayList<PedidoItem>{
        return withContext(Dispatchers.Default) {
            return@withContext try{
                val preferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
                val empresaAtual = preferences.getString("pref_EMPRESA_ATUAL_id","0")
                val idpedido: Int = PedidoDao.getInstance(getApplication()).getPedido(numeroPedido, empresaAtual).idPedido
                // A null item list from the DAO becomes an empty list, so the loop below simply
                // does nothing.
                val itens = PedidoItemDao.getInstance(getApplication()).getItensPedidoByNumero(idpedido) ?: arrayListOf()
                for (item in itens){
                    val grade = PedidoItemGradeDao.getInstance(getApplication()).getListPedidoItemGradeFiltered(item.idPedidoItem)
                    item.gradePedido = grade
                }
                itens
            }catch (e: Exception){
                arrayListOf<PedidoItem>()
            }
        } as ArrayList<PedidoItem>
    }

    /**
     * Fetches item details and maps each one, with its size grades, into PedidoItem; an exception
     * during the call or while mapping any item returns an empty list, never a partial one.
     */
    internal suspend fun getItensOnline(numeroPedido: Int) : ArrayList<PedidoItem> {
        return withContext(Dispatchers.Default) {
            return@withContext try{
                val apiClient = ApiClient(getApplication()).client
                val requestService = apiClient.create(ApiInterface::class.java)
                val requestCall = requestService.getPedidoItemDetalhe(numeroPedido.toString())
                val response = requestCall.execute()
                val itens: List<PedidoItemDetail> = response.body() ?: return@withContext arrayListOf()

                val itensPedido = arrayListOf<PedidoItem>()

                for (item in itens){

                    itensPedido.add(PedidoItem(
                        precoUnit = item.precoUnit.toDouble(),
                        sequencia = item.sequencia,
                        situacao = SituacaoProducao(descricao = item.situacao) ,
                        modelo = Modelos(
                            fkLinha = Linha(descricao = item.linha),
                            modelo = item.codModelo,
                            descricao = item.modelo
                        ),
                        versao = FichaTecnicaHD(
                            versao =  item.codVersao,
                            nome = item.versao
                        ),
                        notaFiscal = item.notaFiscal,
                        totalPares = item.totalPares,
                        gradePedido = item.pedidoItemGrade.map {
                            // These grade rows carry only size, special grade and quantity; their
                            // item, model and version links are filled later by addItensPedido.
                            PedidoItemGrade(
                                tamanhoCalcado = it.tamanhoCalcado.toInt(),
                                gradeEspecial = it.gradeEspecial,
                                qtePedida = it.qtePedida
                            )
                        }.toMutableList()
                    ))
                }
                return@withContext itensPedido

            }catch (e: Exception){
                arrayListOf()
            }
        }
    }


    //DADOS_RELATORIO'
    suspend fun gerarRelatorio(packageName: String): Uri{
        return withContext(Dispatchers.Default){
            return@withContext try{
                gerarPDF(packageName)
            }catch (e: Exception){
                e.printStackTrace()
                Uri.EMPTY
            }
        }
    }

    private fun gerarPDF(packageName: String): Uri {
        // Writes under the app's directory on external storage, creating the pdf folder on first
        // use.
        val pdfDir = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/files/pdf/")
        if (!pdfDir.exists()) pdfDir.mkdirs()
        // The file is named after the order number, so regenerating the same order overwrites the
        // previous PDF.
        val file = File("$pdfDir/${pedido.numero}.pdf")

        return try{
            val output = FileOutputStream(file)
            val document = Document()
            // The writer must be bound before document.open(), and document.close() runs inside
            // use so the PDF is finished before the stream closes; the header block is added
            // before the item table.
            output.use {
                PdfWriter.getInstance(document, output)
                document.open()
                addTitlePage(document)
                addItensPedido(document)
                document.close()
            }

            // The authority string has to match a FileProvider declared for the app, otherwise
            // this throws and Uri.EMPTY is returned.
            FileProvider.getUriForFile(getApplication(), "br.com.evvania.sidimobile", file)
        }catch (e: Exception){
            e.printStackTrace()
            Uri.EMPTY
        }
    }

    private fun addTitlePage(document: Document) {

        val tam80N = Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD)
        val tam70N = Font(Font.FontFamily.HELVETICA, 10f, Font.NORMAL)

        LineSeparator(1f, 100f, null, Element.ALIGN_CENTER, -5f)

        // Sums the quantity of every size entry across all items; for example, one item with sizes
        // of 3 and 2 pairs plus another with 4 gives 9.
        var qte = 0
        for (item in itensPedido){
            for (grade in item.gradePedido){
                qte += grade.qtePedida
            }
        }

        // Stays empty if the date cannot be parsed; the second argument is true only in offline
        // mode.
        var dataStr = ""
        try {
            dataStr = pedido.dataEntregaSolicitada.formataData(0, status == "STATUS_OFFLINE")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val subtitulo = Paragraph()
        adicionaTitulo("Informações do cliente", tam80N, subtitulo)

        subtitulo.add(Paragraph("Cliente: " + pedido.cgcCliente?.razaoSocial?.toUpperCase(), tam70N))
        // The CNPJ and state-registration lines are skipped only for an empty string; a null
        // client still prints them.
        if (pedido.cgcCliente?.cgc != "")
            subtitulo.add(Paragraph("CNPJ: " + pedido.cgcCliente?.cgc, tam70N))
        if (pedido.cgcCliente?.inscEstadual != "")
            subtitulo.add(Paragraph("Insc. Estadual: " + pedido.cgcCliente?.inscEstadual, tam70N))

        // The "Sem Endereço" fallback applies only when the neighbourhood is null, not when it is
        // empty.
        subtitulo.add(Paragraph("Endereço: " + pedido.cgcCliente?.endereco?.toLowerCase() + ", "
                + (pedido.cgcCliente?.bairro?.toLowerCase()?.capitalize() ?: "Sem Endereço"), tam70N))
        val cidade: String? = pedido.cgcCliente?.fkCidade?.nome?.toLowerCase()?.capitalize()

        // With a postal code, the UF is read from the client's own siglaUf field; without one, it
        // is read from the city's UF, which is the only place the online mapping fills.
        if (pedido.cgcCliente?.cep != ""){
            val uf: String = (pedido.cgcCliente?.siglaUf?.siglaUf ?: "").toUpperCase()
            if (pedido.cgcCliente?.siglaUf?.siglaUf != null)
                subtitulo.add(Paragraph("Cidade: $cidade - $uf, ${pedido.cgcCliente?.cep}", tam70N))
            else
                subtitulo.add(Paragraph("Cidade: $cidade, ${pedido.cgcCliente?.cep}", tam70N))
        }else{
            val uf: String = (pedido.cgcCliente?.fkCidade?.uf?.siglaUf ?: "").toUpperCase()
            subtitulo.add(Paragraph("Cidade: $cidade - $uf", tam70N))
        }

        subtitulo.add(Paragraph("Tel. Comercial: " + pedido.cgcCliente?.fone1, tam70N))
        subtitulo.add(Paragraph("Tel. Celular: " + pedido.cgcCliente?.fone2, tam70N))
        subtitulo.add(Paragraph("Email: " + pedido.cgcCliente?.eMail, tam70N))
        addEmptyLine(subtitulo, 1)

        adicionaTitulo("Informações do pedido", tam80N, subtitulo)
        // Falls back to the order's own number when the client-side order number is empty.
        if (pedido.numeroCliente != "")
            subtitulo.add(Paragraph("Número do cliente: " + pedido.numeroCliente, tam70N))
        else
            subtitulo.add(Paragraph("Número do cliente: " + pedido.numero, tam70N))
        subtitulo.add(Paragraph("Condição de pagamento: ${if(pedido.formaPagamento != null) pedido.formaPagamento?.descricao?.toUpperCase() else ""}", tam70N))
        subtitulo.add(Paragraph("Previsão de entrega: $dataStr", tam70N))
        subtitulo.add(Paragraph("Quantidade de itens do pedido: " + qte, tam70N))
        // String.format without a locale uses the device default, so 1234.5 may print as 1234.50
        // or 1234,50.
        subtitulo.add(Paragraph(String.format("Valor pedido: R$: %.2f", pedido.valorPedido), tam70N))
        subtitulo.add(Paragraph("Observações: " + pedido.obs, tam70N))
        addEmptyLine(subtitulo, 1)

        document.add(subtitulo)
    }

    /**
     * Builds a full-width, one-column table with a light-gray filled cell as a section heading and
     * adds it to the given paragraph rather than directly to the document.
     */
    private fun adicionaTitulo(titulo: String, tam80N: Font, subtitulo: Paragraph) {
        val table = PdfPTable(1)

        val cell = PdfPCell(Phrase(titulo, tam80N))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.border = Rectangle.TOP or Rectangle.BOTTOM or Rectangle.LEFT or Rectangle.RIGHT
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        cell.isUseVariableBorders = true
        table.addCell(cell)

        // A4 is 595 points wide, so the table is locked to 525 points.
        table.totalWidth = PageSize.A4.width - 70
        table.isLockedWidth = true

        subtitulo.add(table)
    }

    private fun addItensPedido(document: Document) {
        val tam80B = Font(Font.FontFamily.HELVETICA, 10f, Font.BOLD)
        val tam60B = Font(Font.FontFamily.HELVETICA, 8f, Font.BOLD)
        val tam60N = Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL)

        // --- GERAR RELATORIO E COLOCAR EM UM ARQUIVO --- //
        val preHeaderFooter = Paragraph()

        LineSeparator(1f, 100f, null, Element.ALIGN_CENTER, 20f)

        // Seven relative column widths summing to 16.5, so "Produto" gets about 42% of the width;
        // every data row below must add exactly seven cells in this order.
        val table = PdfPTable(floatArrayOf(1.5f, 7.0f, 3.0f, 1f, 1f, 1.5f, 1.5f))
        estilizaCampo("Ref", tam80B, table)
        estilizaCampo("Produto", tam80B, table)
        estilizaCampo("Cor", tam80B, table)
        estilizaCampo("Tam", tam80B, table)
        estilizaCampo("Qte", tam80B, table)
        estilizaCampo("Unit", tam80B, table)
        estilizaCampo("Total", tam80B, table)

        table.totalWidth = PageSize.A4.getWidth() - 70
        table.isLockedWidth = true
        // Marks the first row as a header so it repeats when the table breaks across pages.
        table.headerRows = 1

        // Flattens items into their size entries, pointing each entry at its parent item, model
        // and version; this mutates the grade objects held in itensPedido, and an item with three
        // sizes becomes three table rows.
        val listaItens = arrayListOf<PedidoItemGrade>()
        for(item in itensPedido) {
            for (grade in item.gradePedido) {
                grade.sequencia = item
                grade.modelo = item.modelo
                grade.versao = item.versao
                listaItens.add(grade)
            }
        }
        for (item in listaItens){

            val numeroItem = item.sequencia
            val tamCalcado = item.tamanhoCalcado
            val gradeEspecial = item.gradeEspecial
            val qte = item.qtePedida
            val produto = item.modelo
            val versao = item.versao

            // Placeholder texts are shown when the item's model or version is missing.
            var strRef = "Este produto não possui referência na base da dados atual"
            var strNomeProduto = "Este produto não consta na base da dados atual"
            var strVersao = "Esta cor não consta na base de dados atual"
            if(produto != null){
                strNomeProduto = produto.descricao.toLowerCase()
                if (produto.fkLinha != null) strRef = produto.fkLinha?.descricao ?: ""
            }
            if(versao != null){
                strVersao = versao.nome.toLowerCase()
            }

            estilizaCampoPDF(strRef, tam60N, table)
            estilizaCampoPDF(strNomeProduto, tam60N, table)
            estilizaCampoPDF(strVersao, tam60N, table)
            adicionaCampoTamanho(gradeEspecial, tamCalcado, tam60N, table)
            estilizaCampoPDF("" + qte, tam60N, table)
            estilizaCampoPDF(String.format("R$ %.2f", numeroItem?.precoUnit), tam60N, table)

            // Row total is the parent item's unit price times this size's quantity, e.g. 25.00 × 3
            // = 75.00; without a parent item the price counts as 0.
            val valTotal: Double = (numeroItem?.precoUnit ?: 0.0) * qte
            estilizaCampoPDF(String.format("R$ %.2f", valTotal), tam60N, table)
        }

        // The twelve spacer cells fill one full seven-column row and five cells of the next, so
        // the two total cells complete that second row in the last two columns.
        saltaQteLinhas(tam60N, table)

        estilizaCampoPDFTotal("Total: ", tam60B, table)
        // The printed total is the stored order value, not the sum of the row totals above.
        estilizaCampoPDFTotal(String.format("R$ %.2f", pedido.valorPedido), tam60B, table)

        document.add(table)
    }

    /**
     * Adds twelve borderless blank cells of 15 points each; changing the count means the count
     * plus the two total cells should stay a multiple of seven so the final row is complete.
     */
    private fun saltaQteLinhas(fonte: Font, table: PdfPTable) {
        for (i in 0..11) {
            val celulaEmpty = PdfPCell(Phrase(""))
            celulaEmpty.phrase = Phrase(" ", fonte)
            celulaEmpty.border = 0
            celulaEmpty.fixedHeight = 15f
            table.addCell(celulaEmpty)
        }
    }

    /**
     * Shows the special-grade text in place of the numeric size whenever that text is non-empty.
     */
    private fun adicionaCampoTamanho(gradeEspecial: String, tamCalcado: Int, normal8: Font, table: PdfPTable) {
        val cell = PdfPCell(Phrase(""))

        if (gradeEspecial.isEmpty())
            cell.phrase = Phrase(tamCalcado.toString(), normal8)
        else
            cell.phrase = Phrase(gradeEspecial, normal8)

        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.border = Rectangle.BOTTOM
        cell.borderColorBottom = BaseColor.LIGHT_GRAY
        cell.isUseVariableBorders = true
        cell.fixedHeight = 15f
        table.addCell(cell)
    }

    /**
     * Right-aligned cell with only a top border, used for the total label and amount.
     */
    private fun estilizaCampoPDFTotal(nomeCampo: String, fonte: Font, table: PdfPTable) {
        val cell = PdfPCell(Phrase(""))
        cell.phrase = Phrase(nomeCampo, fonte)
        cell.horizontalAlignment = Element.ALIGN_RIGHT
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.border = Rectangle.TOP
        cell.borderColorBottom = BaseColor.BLACK
        cell.fixedHeight = 15f
        table.addCell(cell)
    }

    /**
     * Standard body cell: left-aligned, 15 points high, with a light-gray bottom rule.
     */
    private fun estilizaCampoPDF(nomeCampo: String, fonte: Font, table: PdfPTable) {
        val cell = PdfPCell(Phrase(""))
        cell.phrase = Phrase(nomeCampo, fonte)
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.border = Rectangle.BOTTOM
        cell.borderColorBottom = BaseColor.LIGHT_GRAY
        cell.isUseVariableBorders = true
        cell.fixedHeight = 15f
        table.addCell(cell)
    }

    /**
     * Header cell filled light gray; its height follows the text instead of being fixed.
     */
    private fun estilizaCampo(nomeCampo: String, fonte: Font, table: PdfPTable) {

        val cell = PdfPCell(Phrase(nomeCampo, fonte))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)
    }

    /**
     * Adds one blank paragraph per count; zero or a negative count adds nothing.
     */
    private fun addEmptyLine(paragraph: Paragraph, number: Int = 1) {
        for (i in 0 until number) {
            paragraph.add(Paragraph(" "))
        }
    }
}
