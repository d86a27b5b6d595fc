/*
 * Builds a Jsonrpc123In receipt request from a WKF payload, client and cashier: header fields
 * first, then elementy in lp order, with the opening element, sale lines, payments, optional buyer
 * NIP, an advertising text and the closing issue element.
 */
package com.synezo.rycos

fun wkf_to_123(wkfPayload: WkfPayload, client: Client, cashier: Cashier): Jsonrpc123In {
    // Pomocnicza funkcja do tworzenia elementów
    fun createElement(lp: Int, typ: Int, dane: Map<String, Any?>): Map<String, Any> =
        mapOf("lp" to lp, "typ" to typ, "dane" to dane)

    val kasjer = mapOf("nazwa" to cashier.nazwa, "hasło" to cashier.haslo)

    val request = mutableMapOf<String, Any>(
        "pakietKlienta" to client.pakietKlienta,
        "guiKasy" to false,
        "żądanieDokumentu" to mapOf("oryginał" to false, "pdf" to 1)
    )

    wkfPayload.transactionNumberPOS?.let {
        request["idWłasnyKlienta"] = it
    }

    request["początek"] = mapOf("kasjer" to kasjer, "drukować" to true)

    val elementy = mutableListOf<Map<String, Any>>()

    elementy += createElement(0, TypElementu.ROZPOCZECIE_PARAGONU.value, mapOf("rodzaj" to 0))

    // Calls setItemWKFAplikasa123 for every position before any element is built; its result is
    // not used.
    wkfPayload.transactionPositions?.forEachIndexed { _, pos ->
        setItemWKFAplikasa123(client, pos)
    }

    wkfPayload.transactionPositions?.forEachIndexed { index, pos ->
        elementy += createElement(index + 1, TypElementu.POZYCJA_SPRZEDAZY.value, mapOf(
            "towar" to mapOf("nazwa" to pos.productName),
            "cena" to pos.priceGross,
            "ilość" to (pos.quantity?.times(1000) ?: 0),
            "akcjaZaliczki" to 0
        ))
    }

    wkfPayload.paymentMethods?.forEachIndexed { index, _ ->
        elementy += createElement((wkfPayload.transactionPositions?.size?.plus(index) ?: 0) + 1, TypElementu.PLATNOSC.value, mapOf("forma" to 1))
    }

    val nip = wkfPayload.customerNip
    // Skipped for null, empty or the literal text "null".
    if (nip !="" && nip != "null" && nip != null ) {
        // elementy.size equals the next lp here, because lp has run from 0 without gaps.
        elementy += createElement(elementy.size, TypElementu.NIP_NABYWCY.value, mapOf(
            "nipNabywcy" to nip.toString()))
    }

    elementy += createElement(elementy.size, TypElementu.REKLAMA.value, mapOf("reklama" to
            listOf(mapOf("typ" to 0, "tekst" to (wkfPayload.nonFiscalDescription ?: " ")))))

    elementy += createElement(elementy.size, TypElementu.WYSTAWIENIE_PARAGONU.value, mapOf("anulowany" to false))

    request["elementy"] = elementy

    return Jsonrpc123In(params = request)
}
