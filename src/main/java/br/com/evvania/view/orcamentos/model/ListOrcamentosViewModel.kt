/*
 * Loads a company's quotes ("orçamentos") and exports one of them as a PDF report. getData fills
 * the shared quote list from the DAOs and, when the company's control flag asks for it,
 * recalculates temporary stock quantities from the items of quotes whose numero is 0.
 * gerarRelatorio runs gerarPDF off the main thread. gerarPDF opens one iText Document, fills it
 * with addTitlePage and then addItensPedido, and returns a FileProvider URI, or Uri.EMPTY on
 * failure. The results live in companion fields, so every instance sees and overwrites the same
 * list and temporary order.
 */
package br.com.evvania.view.orcamentos.model

import android.app.Application
import java.text.ParseException
import android.net.Uri
import android.os.Environment

import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueDisponivelDao
import br.com.evvania.dao.PedidoDao
import br.com.evvania.dao.PedidoItemGradeDao
import br.com.evvania.dao.PedidoTempDao
import br.com.evvania.models.database.Pedido
import br.com.evvania.models.database.PedidoItemGrade
import br.com.evvania.models.database.PedidoTemp
import br.com.evvania.utils.formataData

import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.LineSeparator

import java.io.File
import java.io.FileOutputStream
import java.sql.SQLException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ListOrcamentosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These fields belong to the class, not to an instance, so each view model reads and replaces
     * the same values; getData and buscarPedidoTemp overwrite them on every load.
     */
    companion object {
        /**
         * If the DAO query throws before this is assigned, the previous list stays here. If a
         * later step throws, the new list stays here even though getData returns null.
         */
        var mListPedido = ArrayList<Pedido>()
        var mPedidoTemp = PedidoTemp()
    }

    /**
     * The query runs in a GlobalScope async block and the caller suspends on await. Any exception
     * becomes a null result, so callers must treat null as a failed load rather than an empty
     * list.
     */
    suspend fun getData(prefIdEmp: String): ArrayList<Pedido>? {
        return GlobalScope.async {
            try {
                mListPedido = PedidoDao.getInstance(getApplication()).getListOrcamentos(prefIdEmp) as ArrayList<Pedido>
                // Temporary stock is recalculated only when the company's control record has
                // validarEstoqueDisponivel equal to "T"; any other value leaves stock untouched.
                if (ControleSistemaDao.getInstance(getApplication()).getControleSistema(prefIdEmp).validarEstoqueDisponivel == "T") {
                    atualizarEstoqueTemporario(mListPedido as List<Pedido>, prefIdEmp)
                }
                mListPedido
            } catch (e: Exception) {
                null
            }
        }.await()
    }

    /**
     * Adds up the requested quantity per available-stock id across the listed quotes, then writes
     * each total as that record's temporary quantity. For example, two items that resolve to stock
     * id 7 with qtePedida 3 and 2 give the map {7: 5} and a single UpdateQuantidadeTemp(7, 5).
     */
    private fun atualizarEstoqueTemporario(mListPedido: List<Pedido>, prefIdEmp: String) {
        try {
            val estoqueDisponivelDao = EstoqueDisponivelDao.getInstance(getApplication())
            val estoqueQuantidade = HashMap<Int, Int>()
            for (pedido in mListPedido) {
                val listPedidoItemGrade =
                        PedidoItemGradeDao.getInstance(getApplication()).getListPedidoItemGrade(pedido.idPedido) as ArrayList<PedidoItemGrade>
                for (pedidoItemGrade in listPedidoItemGrade) {
                    // An item counts only when it has both a modelo and a versao and its quote has
                    // numero 0; every other item adds nothing to the totals.
                    if (pedidoItemGrade.modelo != null) {
                        if (pedidoItemGrade.versao != null) {
                            if (pedido.numero == 0) {
                                val estoqueDisponivel =
                                        estoqueDisponivelDao.getEstoqueDisponivel(pedidoItemGrade.modelo!!.modelo,
                                                pedidoItemGrade.versao!!.versao,
                                                pedidoItemGrade.tamanhoCalcado,
                                                prefIdEmp) ?: continue
                                // When no stock record matches modelo, versao, size and company,
                                // the elvis continue above skips the item, so only found records
                                // reach this line.
                                val idEstoqueDisponivel = estoqueDisponivel.idEstoqueDisponivel!!
                                // The first item for an id stores its quantity and later items add
                                // to it, so repeated ids are summed rather than replaced.
                                if (estoqueQuantidade[idEstoqueDisponivel] != null) {
                                    val qte = estoqueQuantidade.getValue(idEstoqueDisponivel)
                                    estoqueQuantidade[idEstoqueDisponivel] = qte + pedidoItemGrade.qtePedida
                                } else {
                                    estoqueQuantidade[idEstoqueDisponivel] = pedidoItemGrade.qtePedida
                                }
                            }
                        }
                    }
                }
            }

            // The company's temporary quantities are zeroed first and then the ids found here are
            // updated, so records absent from the map end at zero.
            estoqueDisponivelDao.zerarQuantidadeTemp(prefIdEmp)
            for ((key, value) in estoqueQuantidade) {
                estoqueDisponivelDao.UpdateQuantidadeTemp(key, value)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    /**
     * Loads the company's temporary order into the shared field and returns it. When the DAO
     * throws, the result is null and the field keeps its previous value.
     */
    suspend fun buscarPedidoTemp(prefIdEmp: String): PedidoTemp? {
        return GlobalScope.async {
            try {
                val pedidoTempDao = PedidoTempDao.getInstance(getApplication())
                mPedidoTemp = pedidoTempDao.getPedidoTempByPrefId(prefIdEmp)

                mPedidoTemp
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }.await()
    }

    /**
     * Runs on Dispatchers.Default because building and writing the PDF is blocking work. gerarPDF
     * already turns its own failures into Uri.EMPTY, so both paths give callers the same Uri.EMPTY
     * signal to check.
     */
    suspend fun gerarRelatorio(packageName: String?, pedido: Pedido): Uri {
        return withContext(Dispatchers.Default) {
            try {
                gerarPDF(packageName, pedido)
            } catch (e: Exception) {
                e.printStackTrace()
                Uri.EMPTY
            }
        }
    }

    private fun gerarPDF(packageName: String?, pedido: Pedido): Uri {
        // The directory is built from the external storage root plus the package name. A null
        // packageName becomes the literal text "null" in the path. mkdirs creates any missing
        // parent folders.
        val path = File("${Environment.getExternalStorageDirectory()}/Android/data/$packageName/files/pdf/")
        if (!path.exists()) path.mkdirs()

        // The file name never changes, so each report overwrites the previous one at the same
        // location.
        val pedidoFile = File("$path/Orçamento.pdf")
        return try {
            val os = FileOutputStream(pedidoFile)
            val document = Document()
            try {
                PdfWriter.getInstance(document, os)
                document.open()
                addTitlePage(document, pedido)
                addItensPedido(document, pedido)
            } finally {
                // An opened document is closed, which finishes the PDF. When the writer or open
                // step failed, the document never opened, so the stream is closed directly
                // instead.
                if (document.isOpen) document.close() else os.close()
            }

            // The authority string has to match a FileProvider configured for the app. If it does
            // not, getUriForFile throws and the catch below returns Uri.EMPTY.
            FileProvider.getUriForFile(
                    getApplication(),
                    "br.com.evvania.sidimobile",
                    pedidoFile)
        } catch (e: Exception) {
            e.printStackTrace()
            Uri.EMPTY
        }
    }

    /**
     * Builds the client block and the order block inside one Paragraph and adds it to the document
     * only at the end, so nothing reaches the document if an earlier step throws.
     */
    @Throws(DocumentException::class)
    private fun addTitlePage(document: Document, pedido: Pedido) {
        val fontTitle = Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD)
        val fontText = Font(Font.FontFamily.HELVETICA, 10f, Font.NORMAL)
        val line = LineSeparator(1f, 100f, null, Element.ALIGN_CENTER, -5f)

        val quantidadePedidos = pedido.qteTotalVolume
        var dataEntrega = ""
        // A date that cannot be parsed is logged and leaves the delivery date printed as empty
        // text.
        try {
            dataEntrega = pedido.dataEntregaSolicitada.formataData(0, true)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val preface = Paragraph()
        //Cliente
        val ctCliente = PdfPTable(1)
        ctCliente.addCell(PdfPCell(Phrase("Informações do cliente", fontTitle)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            verticalAlignment = Element.ALIGN_MIDDLE
            border = PdfPCell.LEFT or PdfPCell.RIGHT or PdfPCell.TOP or PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
            setUseVariableBorders(true)
        })
        // A4 is 595 points wide, so the header bar is locked to 525 points, the same width as the
        // items table further down.
        ctCliente.setTotalWidth(PageSize.A4.width - 70)
        ctCliente.isLockedWidth = true
        preface.add(ctCliente)

        //Nome
        preface.add(Paragraph("Cliente: ${pedido.cgcCliente?.razaoSocial?.toUpperCase()}", fontText))
        // Only an empty string hides these lines. A null client or a null field still passes the
        // check and prints "null" after the label.
        if (pedido.cgcCliente?.cgc != "") preface.add(Paragraph("CNPJ: ${pedido.cgcCliente?.cgc}", fontText))
        if (pedido.cgcCliente?.inscEstadual != "") preface.add(Paragraph("Insc. Estadual: ${pedido.cgcCliente?.inscEstadual}", fontText))

        val logradouro = pedido.cgcCliente?.endereco?.toLowerCase()
        val bairro = pedido.cgcCliente?.bairro?.toLowerCase()?.capitalize()
        // The "Sem Endereço" fallback replaces only a missing neighborhood; a null street still
        // prints as "null".
        val endereco = bairro ?: "Sem Endereço"
        preface.add(Paragraph("Endereço: $logradouro, $endereco", fontText))

        val cidadeNome = pedido.cgcCliente?.fkCidade?.nome?.toLowerCase()?.capitalize()
        // A non-empty CEP with the client's own UF gives "Cidade: name - UF, CEP". A non-empty CEP
        // without that UF drops the UF. An empty CEP falls back to the city's UF and prints no
        // CEP.
        val cidade =
            if (pedido.cgcCliente?.cep != "") {
                if (pedido.cgcCliente?.siglaUf?.siglaUf != null) {
                    "Cidade: $cidadeNome - ${pedido.cgcCliente?.siglaUf?.siglaUf?.toUpperCase() ?: ""}, ${pedido.cgcCliente?.cep}"
                } else "Cidade: $cidadeNome, ${pedido.cgcCliente?.cep}"
            } else "Cidade: $cidadeNome - ${pedido.cgcCliente?.fkCidade?.uf?.siglaUf?.toUpperCase() ?: ""}"

        preface.add(Paragraph(cidade, fontText))

        //Telefones
        preface.add(Paragraph("Tel. Comercial: ${pedido.cgcCliente?.fone1}", fontText))
        preface.add(Paragraph("Tel. Celular: ${pedido.cgcCliente?.fone2}", fontText))
        preface.add(Paragraph("Email: ${pedido.cgcCliente?.eMail}", fontText))
        addEmptyLine(preface)

        val ctPedido = PdfPTable(1)
        ctPedido.addCell(PdfPCell(Phrase("Informações do pedido", fontTitle)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            verticalAlignment = Element.ALIGN_MIDDLE
            border = PdfPCell.LEFT or PdfPCell.RIGHT or PdfPCell.TOP or PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
            setUseVariableBorders(true)
        })
        ctPedido.setTotalWidth(PageSize.A4.width - 70)
        ctPedido.isLockedWidth = true
        preface.add(ctPedido)

        if (pedido.numeroCliente != "") preface.add(Paragraph("Número do cliente: ${pedido.numeroCliente}", fontText))

        var formaPagamento: String? = ""
        // With no payment form the label is followed by empty text; otherwise the description is
        // printed in upper case.
        if (pedido.formaPagamento != null) formaPagamento = pedido.formaPagamento?.descricao?.toUpperCase()
        preface.add(Paragraph("Condição de pagamento: $formaPagamento", fontText))
        preface.add(Paragraph("Previsão de entrega: $dataEntrega", fontText))
        preface.add(Paragraph("Quantidade de pedidoItens: $quantidadePedidos", fontText))
        // String.format uses the device's default locale, so the decimal separator follows the
        // phone's settings.
        preface.add(Paragraph(String.format("Valor pedido: R$: %.2f", pedido.valorPedido), fontText))
        preface.add(Paragraph("Observações: ${pedido.obs}", fontText))
        addEmptyLine(preface)

        document.add(preface)
    }

    /**
     * Builds a seven-column items table whose relative widths give the product column the most
     * space, and marks the first row as a header that iText repeats on every page the table spans.
     */
    @Throws(DocumentException::class, SQLException::class)
    private fun addItensPedido(document: Document, pedido: Pedido) {
        val fontCell = Font(Font.FontFamily.HELVETICA, 10f, Font.BOLD)
        val fontTotal = Font(Font.FontFamily.HELVETICA, 8f, Font.BOLD)
        val fontCellText = Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL)
        val paragraph = Paragraph()
        LineSeparator(1f, 100f, null, Element.ALIGN_CENTER, 20f)
        val ctProdutos = PdfPTable(floatArrayOf(1.5f, 7f, 3f, 1f, 1f, 1.5f, 1.5f))
        ctProdutos.addCell(PdfPCell(Phrase("Ref", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.addCell(PdfPCell(Phrase("Produto", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.addCell(PdfPCell(Phrase("Cor", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.addCell(PdfPCell(Phrase("Tam", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.addCell(PdfPCell(Phrase("Qte", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.addCell(PdfPCell(Phrase("Unit", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.addCell(PdfPCell(Phrase("Total", fontCell)).apply {
            horizontalAlignment = Element.ALIGN_LEFT
            border = PdfPCell.BOTTOM
            borderColor = BaseColor.LIGHT_GRAY
            backgroundColor = BaseColor.LIGHT_GRAY
        })
        ctProdutos.totalWidth = PageSize.A4.width - 70
        ctProdutos.isLockedWidth = true
        ctProdutos.headerRows = 1

        val listPedidoItemGrade = PedidoItemGradeDao.getInstance(getApplication()).getListPedidoItemGrade(pedido.idPedido)
        // The destructuring is positional: it takes the 3rd, 4th, 5th, 6th, 8th and 9th components
        // of PedidoItemGrade. Reordering that class's constructor properties would silently change
        // which values land in these variables.
        for ((_, _, pedidoItem, tamanhoCalcado, grade, qtePedida, _, modelo, versao) in listPedidoItemGrade) {
            var nomeModelo = "Este produto não possui referência na base da dados atual"
            // A missing modelo or versao prints a fixed notice in place of the text. The Ref
            // column shows the line description only when the modelo has a fkLinha.
            val descricao = if (modelo != null) {
                if (modelo.fkLinha != null) nomeModelo = modelo.fkLinha?.descricao ?: ""
                modelo.descricao!!.toLowerCase()
            } else "Este produto não consta na base da dados atual"
            val cor = if (versao != null) {
                versao.nome!!.toLowerCase()
            } else "Esta cor não consta na base de dados atual"

            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                setPhrase(Phrase(nomeModelo, fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })
            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                setPhrase(Phrase(descricao, fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })
            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                setPhrase(Phrase(cor, fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })
            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                // A non-empty grade text takes priority, and the numeric shoe size is shown only
                // when grade is empty.
                setPhrase(if (grade.isEmpty()) Phrase(tamanhoCalcado.toString(), fontCellText) else Phrase(grade, fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })
            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                setPhrase(Phrase("$qtePedida", fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })
            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                // With a null pedidoItem the argument is null, and "%.2f" then prints "null"
                // rather than a number.
                setPhrase(Phrase(String.format("R$ %.2f", pedidoItem?.precoUnit), fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })

            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                // Here a missing price counts as 0.0. For example, a unit price of 12.5 and a
                // quantity of 4 print "R$ 50.00", or "R$ 50,00" under a comma-decimal locale.
                setPhrase(Phrase(String.format("R$ %.2f", (pedidoItem?.precoUnit
                        ?: 0.0) * qtePedida.toDouble()), fontCellText))
                horizontalAlignment = Element.ALIGN_LEFT
                verticalAlignment = Element.ALIGN_MIDDLE
                border = PdfPCell.BOTTOM
                borderColorBottom = BaseColor.LIGHT_GRAY
                setUseVariableBorders(true)
                fixedHeight = 15f
            })
        }
        // The twelve borderless blank cells fill one full 7-column row plus the first five cells
        // of the next row. The two cells below then complete that row, placing "Total:" under the
        // Unit column and the amount under the Total column.
        for (i in 0..11) {
            ctProdutos.addCell(PdfPCell(Phrase("")).apply {
                setPhrase(Phrase(" ", fontCellText))
                border = PdfPCell.NO_BORDER
                fixedHeight = 15f
            })
        }

        ctProdutos.addCell(PdfPCell(Phrase("")).apply {
            setPhrase(Phrase("Total: ", fontTotal))
            horizontalAlignment = Element.ALIGN_RIGHT
            verticalAlignment = Element.ALIGN_MIDDLE
            border = PdfPCell.TOP
            borderColorBottom = BaseColor.BLACK
            fixedHeight = 15f
        })
        ctProdutos.addCell(PdfPCell(Phrase("")).apply {
            // The printed total comes from pedido.valorPedido and is not the sum of the row totals
            // above, so the two can differ.
            setPhrase(Phrase(String.format("R$ %.2f", pedido.valorPedido), fontTotal))
            horizontalAlignment = Element.ALIGN_LEFT
            verticalAlignment = Element.ALIGN_MIDDLE
            border = PdfPCell.TOP
            borderColorBottom = BaseColor.BLACK
            fixedHeight = 15f
        })

        document.add(ctProdutos)
    }

    /**
     * Appends number single-space paragraphs as vertical spacing; a number of zero or less appends
     * nothing.
     */
    private fun addEmptyLine(paragraph: Paragraph, number: Int = 1) {
        for (i in 0 until number) {
            paragraph.add(Paragraph(" "))
        }
    }
}
