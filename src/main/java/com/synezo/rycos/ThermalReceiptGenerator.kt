package com.synezo.rycos

import java.io.ByteArrayOutputStream

/**
 * ESC/POS copy of an issued receipt for a thermal printer: the receipt's text lines
 * ([FRIssueResponse.contentItems], else a summary of the response) and, when the receipt has a portal
 * URL, its QR code. Returns the printer bytes and the same text as plain lines.
 */
object ThermalReceiptGenerator {
    private const val ESC = 0x1B
    private const val GS = 0x1D

    fun generate(response: FRIssueResponse): Pair<ByteArray, String> {
        val lines = response.contentItems?.takeIf { it.isNotEmpty() } ?: listOfNotNull(
            response.issuerNip?.let { "NIP $it" },
            response.receiptDate,
            response.receiptNumber?.let { "Paragon nr $it" },
            response.grossAmount?.let { "SUMA ${"%d,%02d".format(it / 100, it % 100)} ${response.currency ?: "PLN"}" },
            response.cashRegisterId?.let { "Kasa $it" },
        )
        val text = lines.joinToString("\n")

        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(ESC.toByte(), '@'.code.toByte()))            // initialise
        out.write(toAscii(text + "\n").toByteArray(Charsets.US_ASCII))
        response.pdfReceiptUrl?.let { url ->
            val data = url.toByteArray(Charsets.US_ASCII)
            out.write(byteArrayOf(ESC.toByte(), 'a'.code.toByte(), 1))      // centre
            // GS ( k: QR model 2, module size 6, error correction M, store the data, print it
            out.write(byteArrayOf(GS.toByte(), 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0))
            out.write(byteArrayOf(GS.toByte(), 0x28, 0x6B, 3, 0, 0x31, 0x43, 6))
            out.write(byteArrayOf(GS.toByte(), 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31))
            val len = data.size + 3
            out.write(byteArrayOf(GS.toByte(), 0x28, 0x6B, (len and 0xFF).toByte(), (len shr 8).toByte(), 0x31, 0x50, 0x30))
            out.write(data)
            out.write(byteArrayOf(GS.toByte(), 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30))
            out.write(byteArrayOf(ESC.toByte(), 'a'.code.toByte(), 0))      // left
        }
        out.write(byteArrayOf(ESC.toByte(), 'd'.code.toByte(), 4))          // feed 4 lines
        out.write(byteArrayOf(GS.toByte(), 'V'.code.toByte(), 66, 0))       // feed and cut
        return Pair(out.toByteArray(), text)
    }

    /** Polish letters without their marks; printers are left in their default code page. */
    private fun toAscii(s: String): String {
        val from = "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ"
        val to = "acelnoszzACELNOSZZ"
        return s.map { c -> from.indexOf(c).let { if (it >= 0) to[it] else if (c.code < 128) c else '?' } }.joinToString("")
    }
}
