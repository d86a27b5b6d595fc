/*
 * Builds a fixed sample KsefInvoiceData for the given seller, dated today, with a buyer NIP that
 * is used only if it is exactly ten digits and is otherwise replaced by a generic one, two 23% VAT
 * items and one transfer payment due fourteen days after issue.
 */
package com.synezo.rycos

import java.time.LocalDate

/**
 * Creates a sample invoice for testing
 */
fun createTestInvoice(
    sellerNip: String,
    buyerNip: String? = null
): KsefInvoiceData {
    // The date is read once, so the issue date, the invoice number and the due date all agree.
    val today = LocalDate.now()
    // The month is not zero-padded, and the suffix is the clock's last four digits without leading
    // zeros, so millis ending in 0042 give a number like TEST/<year>/3/42.
    val invoiceNumber = "TEST/${today.year}/${today.monthValue}/${System.currentTimeMillis() % 10000}"

    // Use the buyer NIP if it is valid, otherwise a generic one
    val validBuyerNip = buyerNip?.takeIf { it.length == 10 && it.all { c -> c.isDigit() } }
        ?: "1111111111" // Generic test NIP

    // The issue date is ISO yyyy-MM-dd, which generateQrVerificationUrl reorders to dd-MM-yyyy.
    // The payment amount 24600 equals the summed gross values, 246.00, times 100.
    return KsefInvoiceData(
        invoiceNumber = invoiceNumber,
        issueDate = today.toString(),
        seller = KsefParty(
            nip = sellerNip,
            name = "Test Seller Company Sp. z o.o.",
            address = KsefAddress(
                street = "Testowa",
                buildingNumber = "1",
                apartmentNumber = "10",
                city = "Warszawa",
                postalCode = "00-001",
                country = "PL"
            ),
            bankAccount = "PL61109010140000071219812874"
        ),
        buyer = KsefParty(
            nip = validBuyerNip,
            name = "Test Buyer Company S.A.",
            address = KsefAddress(
                street = "Przykładowa",
                buildingNumber = "123",
                apartmentNumber = null,
                city = "Kraków",
                postalCode = "30-001",
                country = "PL"
            )
        ),
        items = listOf(
            KsefInvoiceItem(
                name = "Testowa usługa informatyczna",
                quantity = 1.0,
                unit = "szt.",
                netPrice = 10000.0,
                vatRate = 23,
                netValue = 100.00,
                vatValue = 23.00,
                grossValue = 123.00
            ),
            KsefInvoiceItem(
                name = "Testowy produkt cyfrowy",
                quantity = 2.0,
                unit = "szt.",
                netPrice = 5000.0,
                vatRate = 23,
                netValue = 100.00,
                vatValue = 23.00,
                grossValue = 123.00
            )
        ),
        currency = "PLN",
        payments = listOf(
            KsefPayment(
                method = "przelew",
                amount = 24600,
                dueDate = today.plusDays(14).toString()
            )
        )
    )
}
