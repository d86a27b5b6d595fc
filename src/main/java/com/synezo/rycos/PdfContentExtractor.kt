package com.synezo.rycos

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper

/**
 * Reads the text of a receipt PDF from the register (Apache PDFBox), one content item per non-empty
 * line, in reading order.
 */
class PdfContentExtractor(private val pdfBytes: ByteArray) {

    fun extract(): List<String> =
        PDDocument.load(pdfBytes).use { document ->
            PDFTextStripper().apply { sortByPosition = true }.getText(document)
        }.lines().map { it.trimEnd() }.filter { it.isNotBlank() }
}
