/*
 * Builds a KSeF "FA (3)" invoice XML document as text from a KsefInvoiceData by appending lines to
 * one StringBuilder in the order the schema elements must appear. convertToXml walks the items
 * twice. The first pass sums net and VAT per rate bucket and the returnable packaging totals.
 * Those sums then drive the P_13/P_14/P_15 totals, the exemption annotation and the Rozliczenie
 * amount. The second pass writes one FaWiersz per general item, while private helpers escape text,
 * strip the NIP to digits, format numbers with a dot decimal, flatten addresses and map payment
 * method names to codes.
 */
package com.synezo.rycos

import java.time.Instant
import java.time.LocalDate
import java.util.Locale

/**
 * Has no fields, so calls share no state and each call builds a new document from its argument
 * alone.
 */
class InvoiceXmlConverter {

    /**
     * Elements are appended strictly in schema sequence, so any new element must be inserted at
     * its schema position, not at the end; any exception raised while building is rethrown as
     * IllegalArgumentException carrying the original message.
     */
    fun convertToXml(invoice: KsefInvoiceData): String {
        return try {
            // Instant.toString gives an ISO-8601 UTC timestamp ending in Z, so two calls on the
            // same invoice never produce identical output.
            val currentTimestamp = Instant.now().toString()
            val invoiceTypeUpper = invoice.invoiceType?.uppercase()
            // The type is compared case-insensitively; a null invoiceType is treated as a regular
            // VAT invoice.
            val isCorrectionInvoice = invoiceTypeUpper == "CORRECTION"

            val sb = StringBuilder()
            
            // Header
            sb.appendLine("""<?xml version="1.0" encoding="utf-8"?>""")
            sb.appendLine("""<Faktura xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns="http://crd.gov.pl/wzor/2025/06/25/13775/">""")
            
            // Naglowek
            sb.appendLine("  <Naglowek>")
            sb.appendLine("""    <KodFormularza kodSystemowy="FA (3)" wersjaSchemy="1-0E">FA</KodFormularza>""")
            sb.appendLine("    <WariantFormularza>3</WariantFormularza>")
            sb.appendLine("    <DataWytworzeniaFa>${currentTimestamp}</DataWytworzeniaFa>")
            sb.appendLine("    <SystemInfo>Aplikacja Podatnika KSeF</SystemInfo>")
            sb.appendLine("  </Naglowek>")

            // Podmiot1 (Sprzedawca)
            sb.appendLine("  <Podmiot1>")
            sb.appendLine("    <PrefiksPodatnika>PL</PrefiksPodatnika>")
            sb.appendLine("    <DaneIdentyfikacyjne>")
            // Only digits survive sanitizeNip, so a NIP typed with dashes, spaces or a country
            // prefix is written as bare digits.
            sb.appendLine("      <NIP>${sanitizeNip(invoice.seller.nip)}</NIP>")
            sb.appendLine("      <Nazwa>${escapeXml(invoice.seller.name)}</Nazwa>")
            sb.appendLine("    </DaneIdentyfikacyjne>")
            sb.appendLine("    <Adres>")
            sb.appendLine("      <KodKraju>${escapeXml(invoice.seller.address.country)}</KodKraju>")
            
            // A non-empty addressL1 is used as given, with addressL2 only alongside it; otherwise
            // one line is assembled from the structured fields and addressL2 is ignored.
            if (!invoice.seller.address.addressL1.isNullOrEmpty()) {
                sb.appendLine("      <AdresL1>${escapeXml(invoice.seller.address.addressL1)}</AdresL1>")
                if (!invoice.seller.address.addressL2.isNullOrEmpty()) {
                    sb.appendLine("      <AdresL2>${escapeXml(invoice.seller.address.addressL2)}</AdresL2>")
                }
            } else {
                val adresL1Seller = formatAddress(invoice.seller.address)
                sb.appendLine("      <AdresL1>${escapeXml(adresL1Seller)}</AdresL1>")
            }
            sb.appendLine("    </Adres>")
            sb.appendLine("    <DaneKontaktowe>")
            // A fixed fallback email is written when the seller has none, so DaneKontaktowe always
            // contains an Email element.
            if (!invoice.seller.email.isNullOrEmpty()) sb.appendLine("      <Email>${escapeXml(invoice.seller.email)}</Email>") else sb.appendLine("      <Email>office@vendor.example</Email>")
            if (!invoice.seller.phone.isNullOrEmpty()) sb.appendLine("      <Telefon>${escapeXml(invoice.seller.phone)}</Telefon>")
            sb.appendLine("    </DaneKontaktowe>")
            sb.appendLine("  </Podmiot1>")

            // Podmiot2 (Nabywca)
            sb.appendLine("  <Podmiot2>")
            sb.appendLine("    <DaneIdentyfikacyjne>")
            sb.appendLine("      <NIP>${sanitizeNip(invoice.buyer.nip)}</NIP>")
            sb.appendLine("      <Nazwa>${escapeXml(invoice.buyer.name)}</Nazwa>")
            sb.appendLine("    </DaneIdentyfikacyjne>")
            sb.appendLine("    <Adres>")
            sb.appendLine("      <KodKraju>${escapeXml(invoice.buyer.address.country)}</KodKraju>")
            
            if (!invoice.buyer.address.addressL1.isNullOrEmpty()) {
                sb.appendLine("      <AdresL1>${escapeXml(invoice.buyer.address.addressL1)}</AdresL1>")
                if (!invoice.buyer.address.addressL2.isNullOrEmpty()) {
                    sb.appendLine("      <AdresL2>${escapeXml(invoice.buyer.address.addressL2)}</AdresL2>")
                }
            } else {
                val adresL1Buyer = formatAddress(invoice.buyer.address)
                sb.appendLine("      <AdresL1>${escapeXml(adresL1Buyer)}</AdresL1>")
            }
            sb.appendLine("    </Adres>")
            // JST and GV are written as 2 for every buyer; the buyer record carries no field that
            // changes them.
            sb.appendLine("    <JST>2</JST>")
            sb.appendLine("    <GV>2</GV>")
            sb.appendLine("  </Podmiot2>")

            // Calculations per VAT rate
            var totalGross = 0.0
            // Both are kept as positive totals for the Rozliczenie section and are never added to
            // the per-rate buckets or P_15.
            var plusSum = 0.0
            var minusSum = 0.0

            // One net/VAT pair per rate group; zero-rated and exempt groups carry net only because
            // they have no VAT element.
            var net23 = 0.0
            var vat23 = 0.0
            var net8 = 0.0
            var vat8 = 0.0
            var net5 = 0.0
            var vat5 = 0.0
            var net0 = 0.0
            var netZw = 0.0

            invoice.items.forEach { item ->
                val type = item.typeItem?.uppercase() ?: "GENERAL"
                // RETURNABLE_MINUS items add their gross value unchanged to plusSum, and
                // RETURNABLE_PLUS items add the absolute gross value to minusSum; every other
                // type, including a null one, counts as a taxed line.
                if (type == "RETURNABLE_MINUS") {
                    plusSum += item.grossValue
                } else if (type == "RETURNABLE_PLUS") {
                    minusSum += kotlin.math.abs(item.grossValue)
                } else {
                    totalGross += item.grossValue
                    val code = item.ptuCode?.lowercase() ?: ""
                    // The PTU letter or a numeric code decides the rate, and an unrecognised or
                    // missing code falls back to item.vatRate; for example ptuCode null with
                    // vatRate 8 gives code "" and rate 8, landing in the 8% bucket.
                    val rate = when (code) { "a", "23" -> 23; "b", "8" -> 8; "c", "5" -> 5; "d" -> 0; "e", "zw" -> null; else -> item.vatRate }
                    when {
                        // The first matching branch wins, and any rate not listed, such as vatRate
                        // 7 with no code, falls through to the 23% bucket.
                        code == "a" || rate == 23 -> { net23 += item.netValue; vat23 += item.vatValue }
                        code == "b" || rate == 8 -> { net8 += item.netValue; vat8 += item.vatValue }
                        code == "c" || rate == 5 -> { net5 += item.netValue; vat5 += item.vatValue }
                        // The && binds tighter than ||, so this reads code "d" or (rate 0 and not
                        // exempt).
                        code == "d" || rate == 0 && code != "e" && code != "zw" -> { net0 += item.netValue }
                        code == "e" || code == "zw" -> { netZw += item.netValue }
                        else -> { net23 += item.netValue; vat23 += item.vatValue }
                    }
                }
            }

            // Fa
            sb.appendLine("  <Fa>")
            // An empty currency string becomes PLN.
            val currencyCode = invoice.currency.ifEmpty { "PLN" }
            sb.appendLine("    <KodWaluty>${escapeXml(currencyCode)}</KodWaluty>")
            sb.appendLine("    <P_1>${escapeXml(invoice.issueDate)}</P_1>")
            sb.appendLine("    <P_2>${escapeXml(invoice.invoiceNumber)}</P_2>")
            // P_6 is written only when a supply date is given.
            if (!invoice.supplyDate.isNullOrEmpty()) {
                sb.appendLine("    <P_6>${escapeXml(invoice.supplyDate)}</P_6>")
            }
            // A rate group whose net and VAT are both zero writes no P_13/P_14 pair at
            // all.
            if (net23 != 0.0 || vat23 != 0.0) {
                sb.appendLine("    <P_13_1>${formatMoney(net23)}</P_13_1>")
                sb.appendLine("    <P_14_1>${formatMoney(vat23)}</P_14_1>")
            }
            if (net8 != 0.0 || vat8 != 0.0) {
                sb.appendLine("    <P_13_2>${formatMoney(net8)}</P_13_2>")
                sb.appendLine("    <P_14_2>${formatMoney(vat8)}</P_14_2>")
            }
            if (net5 != 0.0 || vat5 != 0.0) {
                sb.appendLine("    <P_13_3>${formatMoney(net5)}</P_13_3>")
                sb.appendLine("    <P_14_3>${formatMoney(vat5)}</P_14_3>")
            }
            if (net0 != 0.0) {
                sb.appendLine("    <P_13_6_1>${formatMoney(net0)}</P_13_6_1>")
            }
            if (netZw != 0.0) {
                sb.appendLine("    <P_13_7>${formatMoney(netZw)}</P_13_7>")
            }
            // P_15 is rebuilt from the buckets rather than from item gross values, so returnable
            // items never reach it; for example 100.00+23.00 at 23% plus 50.00+4.00 at 8% gives
            // 177.00.
            val calcGross = net23 + vat23 + (net8 + vat8) + (net5 + vat5) + net0 + netZw
            sb.appendLine("    <P_15>${formatMoney(calcGross)}</P_15>")

            // Adnotacje
            sb.appendLine("    <Adnotacje>")
            // These annotation flags are fixed for every invoice; only the exemption block below
            // depends on the data.
            sb.appendLine("      <P_16>2</P_16>")
            sb.appendLine("      <P_17>2</P_17>")
            sb.appendLine("      <P_18>2</P_18>")
            sb.appendLine("      <P_18A>2</P_18A>")
            sb.appendLine("      <Zwolnienie>")
            // P_19 with a statutory reason is chosen only when exempt net is positive; a zero or
            // negative exempt total writes P_19N.
            if (netZw > 0) {
                sb.appendLine("        <P_19>1</P_19>")
                sb.appendLine("        <P_19C>Zwolnienie ustawowe</P_19C>")
            } else {
                sb.appendLine("        <P_19N>1</P_19N>")
            }
            sb.appendLine("      </Zwolnienie>")
            sb.appendLine("      <NoweSrodkiTransportu>")
            sb.appendLine("        <P_22N>1</P_22N>")
            sb.appendLine("      </NoweSrodkiTransportu>")
            sb.appendLine("      <P_23>2</P_23>")
            sb.appendLine("      <PMarzy>")
            sb.appendLine("        <P_PMarzyN>1</P_PMarzyN>")
            sb.appendLine("      </PMarzy>")
            sb.appendLine("    </Adnotacje>")
            // KOR is written for a correction type even when no correction details are attached,
            // in which case the block below is skipped.
            sb.appendLine("    <RodzajFaktury>${if (isCorrectionInvoice) "KOR" else "VAT"}</RodzajFaktury>")

            // Corrections
            if (isCorrectionInvoice && invoice.correction != null) {
                val correction = invoice.correction
                if (!correction.correctionReason.isNullOrEmpty()) {
                    sb.appendLine("    <PrzyczynaKorekty>${escapeXml(correction.correctionReason)}</PrzyczynaKorekty>")
                }
                if (!correction.correctionEffectType.isNullOrEmpty()) {
                    sb.appendLine("    <TypKorekty>${escapeXml(correction.correctionEffectType)}</TypKorekty>")
                }
                sb.appendLine("    <DaneFaKorygowanej>")
                // The corrected invoice date falls back to this invoice's issue date and then to
                // today's local date.
                val correctedDate = correction.correctedInvoiceDate ?: invoice.issueDate ?: LocalDate.now().toString()
                sb.appendLine("      <DataWystFaKorygowanej>${escapeXml(correctedDate)}</DataWystFaKorygowanej>")
                sb.appendLine("      <NrFaKorygowanej>${escapeXml(correction.correctedInvoiceNumber)}</NrFaKorygowanej>")
                // NrKSeF is always 1, so the corrected invoice's KSeF number is written as well.
                sb.appendLine("      <NrKSeF>1</NrKSeF>")
                sb.appendLine("      <NrKSeFFaKorygowanej>${escapeXml(correction.correctedInvoiceKsefNumber)}</NrKSeFFaKorygowanej>")
                sb.appendLine("    </DaneFaKorygowanej>")
            }

            // UserTAG (Uwagi)
            if (!invoice.userTAG.isNullOrEmpty()) {
                // A non-empty userTAG becomes a single key/value note under the key Uwagi.
                sb.appendLine("    <DodatkowyOpis>")
                sb.appendLine("      <Klucz>Uwagi</Klucz>")
                sb.appendLine("      <Wartosc>${escapeXml(invoice.userTAG)}</Wartosc>")
                sb.appendLine("    </DodatkowyOpis>")
            }

            // FaWiersz
            var itemNum = 1
            // Only items whose type is GENERAL (or null) get a line; returnable items are listed
            // under Rozliczenie, and other types count in the totals without a line.
            invoice.items.forEach { item ->
                val type = item.typeItem?.uppercase() ?: "GENERAL"
                if (type == "GENERAL") {
                    sb.appendLine("    <FaWiersz>")
                    sb.appendLine("      <NrWierszaFa>${itemNum}</NrWierszaFa>")
                    // Line numbers run 1, 2, 3 over written lines only, so skipped items leave no
                    // gaps.
                    itemNum++
                    sb.appendLine("      <P_7>${escapeXml(item.name)}</P_7>")
                    // The unit is escaped and then stripped of dots, so "szt." becomes "szt".
                    val unitSafe = escapeXml(item.unit).replace(".", "")
                    sb.appendLine("      <P_8A>${unitSafe}</P_8A>")
                    sb.appendLine("      <P_8B>${formatQuantity(item.quantity)}</P_8B>")
                    // The unit gross price is derived from the line gross, e.g. 24.60 over
                    // quantity 2 gives 12.30; a zero or negative quantity writes 0.00 instead of
                    // dividing.
                    val grossPrice = if (item.quantity > 0.0) item.grossValue / item.quantity else 0.0
                    sb.appendLine("      <P_9B>${formatMoney(grossPrice)}</P_9B>")
                    sb.appendLine("      <P_11A>${formatMoney(item.grossValue)}</P_11A>")

                    val ptuLower = item.ptuCode?.lowercase()
                    // Mirrors the bucket mapping of the first pass, but here an unknown code with
                    // vatRate 0 is written as "0 KR", while code "d" gives plain "0".
                    val p12val = when (ptuLower) {
                        "a", "23" -> "23"
                        "b", "8" -> "8"
                        "c", "5" -> "5"
                        "d" -> "0"
                        "e", "zw" -> "zw"
                        else -> {
                            if (item.vatRate == 0) "0 KR" else item.vatRate.toString()
                        }
                    }
                    sb.appendLine("      <P_12>${p12val}</P_12>")
                    if (!item.gtu.isNullOrEmpty()) {
                        // A bare GTU number is prefixed and left-padded to two digits, so "5"
                        // becomes GTU_05; a value already starting with GTU_ is kept as is.
                        val gtuValue = if (item.gtu.startsWith("GTU_")) item.gtu else "GTU_${item.gtu.padStart(2, '0')}"
                        sb.appendLine("      <GTU>${gtuValue}</GTU>")
                    }
                    sb.appendLine("    </FaWiersz>")
                }
            }

            // Rozliczenie
            val packagingMinus = invoice.items.filter { it.typeItem?.uppercase() == "RETURNABLE_MINUS" }
            val packagingPlus = invoice.items.filter { it.typeItem?.uppercase() == "RETURNABLE_PLUS" }
            // A pending payment has a due date but no payment date.
            val pendingPayments = invoice.payments?.filter { it.date == null && it.dueDate != null } ?: emptyList()
            
            // Amounts are held in minor units, so pending amounts 12345 and 5000 sum to 173.45;
            // with no pending payment the due amount is the computed gross plus plusSum minus
            // minusSum, e.g. 100.00 + 5.00 - 2.00 = 103.00.
            val pendingAmount = if (pendingPayments.isNotEmpty()) {
                pendingPayments.sumOf { it.amount } / 100.0
            } else {
                calcGross + plusSum - minusSum
            }

            // The settlement block appears only when there is packaging to list or something is
            // still due.
            if (packagingMinus.isNotEmpty() || packagingPlus.isNotEmpty() || pendingAmount > 0.0) {
                sb.appendLine("    <Rozliczenie>")
                
                // Each RETURNABLE_MINUS item becomes a charge whose reason reads name, quantity
                // and dot-stripped unit, e.g. "Crate 3 szt".
                packagingMinus.forEach { item ->
                    sb.appendLine("      <Obciazenia>")
                    sb.appendLine("        <Kwota>${formatMoney(item.grossValue)}</Kwota>")
                    val unitSafe = item.unit.replace(".", "")
                    sb.appendLine("        <Powod>${escapeXml(item.name)} ${formatQuantity(item.quantity)} ${unitSafe}</Powod>")
                    sb.appendLine("      </Obciazenia>")
                }
                
                if (plusSum > 0) {
                    sb.appendLine("      <SumaObciazen>${formatMoney(plusSum)}</SumaObciazen>")
                }
                
                // Each RETURNABLE_PLUS item becomes a deduction written as a positive amount.
                packagingPlus.forEach { item ->
                    sb.appendLine("      <Odliczenia>")
                    sb.appendLine("        <Kwota>${formatMoney(kotlin.math.abs(item.grossValue))}</Kwota>")
                    val unitSafe = item.unit.replace(".", "")
                    sb.appendLine("        <Powod>${escapeXml(item.name)} ${formatQuantity(item.quantity)} ${unitSafe}</Powod>")
                    sb.appendLine("      </Odliczenia>")
                }
                
                if (minusSum > 0) {
                    sb.appendLine("      <SumaOdliczen>${formatMoney(minusSum)}</SumaOdliczen>")
                }
                
                if (pendingAmount > 0) {
                    sb.appendLine("      <DoZaplaty>${formatMoney(pendingAmount)}</DoZaplaty>")
                }
                sb.appendLine("    </Rozliczenie>")
            }

            // Platnosc
            val platnoscPayments = invoice.payments
            // Platnosc is opened for a non-null payments list, even an empty one, as well as for a
            // payment method or a bank account.
            val hasPlatnoscContent = platnoscPayments != null || invoice.paymentMethod != null || invoice.seller.bankAccount != null
            if (hasPlatnoscContent) {
                sb.appendLine("    <Platnosc>")
                if (!platnoscPayments.isNullOrEmpty()) {
                    // A single dated payment marks the invoice as paid on that date. Otherwise, if
                    // any payment is dated, each dated payment is listed as a partial payment, and
                    // a single undated payment writes neither.
                    if (platnoscPayments.size == 1 && platnoscPayments[0].date != null) {
                        sb.appendLine("      <Zaplacono>1</Zaplacono>")
                        sb.appendLine("      <DataZaplaty>${escapeXml(platnoscPayments[0].date!!)}</DataZaplaty>")
                    } else if (platnoscPayments.any { it.date != null }) {
                        // The flag is 2 when every listed payment is dated and 1 when some are
                        // still undated.
                        val allPaid = platnoscPayments.all { it.date != null }
                        sb.appendLine("      <ZnacznikZaplatyCzesciowej>${if (allPaid) "2" else "1"}</ZnacznikZaplatyCzesciowej>")
                        platnoscPayments.filter { it.date != null }.forEach { p ->
                            sb.appendLine("      <ZaplataCzesciowa>")
                            // Payment amounts are in minor units, so 5000 is written as 50.00.
                            sb.appendLine("        <KwotaZaplatyCzesciowej>${formatMoney(p.amount / 100.0)}</KwotaZaplatyCzesciowej>")
                            sb.appendLine("        <DataZaplatyCzesciowej>${escapeXml(p.date!!)}</DataZaplatyCzesciowej>")
                            val methodCode = mapPaymentMethodToCode(p.method)
                            if (methodCode != null) sb.appendLine("        <FormaPlatnosci>$methodCode</FormaPlatnosci>")
                            sb.appendLine("      </ZaplataCzesciowa>")
                        }
                    }
                }
                
                // Only the first pending payment's due date is written, even when several payments
                // are pending.
                val pendingPayment = invoice.payments?.find { it.dueDate != null && it.date == null }
                if (pendingPayment?.dueDate != null) {
                    sb.appendLine("      <TerminPlatnosci>")
                    sb.appendLine("        <Termin>${escapeXml(pendingPayment.dueDate!!)}</Termin>")
                    sb.appendLine("      </TerminPlatnosci>")
                }
                
                // The method is taken from the pending payment first, then from the first payment
                // in the list, and only then from invoice.paymentMethod; a name
                // mapPaymentMethodToCode does not know writes no FormaPlatnosci.
                val mainPaymentMethod = pendingPayment?.method ?: (if (!invoice.payments.isNullOrEmpty()) invoice.payments[0].method else invoice.paymentMethod)
                if (mainPaymentMethod != null) {
                    val methodCode = mapPaymentMethodToCode(mainPaymentMethod)
                    if (methodCode != null) sb.appendLine("      <FormaPlatnosci>$methodCode</FormaPlatnosci>")
                }
                
                if (invoice.seller.bankAccount != null) {
                    sb.appendLine("      <RachunekBankowy>")
                    // Spaces are removed so a grouped account number is written as one run of
                    // characters.
                    val cleanBankAccount = invoice.seller.bankAccount.replace(" ", "")
                    sb.appendLine("        <NrRB>${escapeXml(cleanBankAccount)}</NrRB>")
                    sb.appendLine("      </RachunekBankowy>")
                }
                sb.appendLine("    </Platnosc>")
            }

            sb.appendLine("  </Fa>")

            // Stopka
            sb.appendLine("  <Stopka>")
            sb.appendLine("    <Informacje>")
            // The footer is the same fixed text on every invoice.
            val footerText = "Faktura wygenerowana przez RYCOS Suite. Wiecej informacji na stronie www.vendor.example"
            sb.appendLine("      <StopkaFaktury>${escapeXml(footerText)}</StopkaFaktury>")
            sb.appendLine("    </Informacje>")
            sb.appendLine("  </Stopka>")
            
            sb.appendLine("</Faktura>")
            
            sb.toString()
        } catch (e: Exception) {
            // Every failure inside the builder surfaces as this one exception type, with the
            // cause's message appended.
            throw IllegalArgumentException("Failed to convert invoice to XML: ${e.message}")
        }
    }

    /**
     * Joins the non-empty parts as city, postal code, street and building with single spaces, and
     * the apartment after " / "; for example parts C, P, S, 5 and 2 give "C P S 5 / 2".
     */
    private fun formatAddress(address: KsefAddress): String {
        val addr = StringBuilder()
        if (!address.city.isNullOrEmpty()) addr.append(address.city)
        if (!address.postalCode.isNullOrEmpty()) {
            if (addr.isNotEmpty()) addr.append(" ")
            addr.append(address.postalCode)
        }
        if (!address.street.isNullOrEmpty()) {
            if (addr.isNotEmpty()) addr.append(" ")
            addr.append(address.street)
        }
        if (!address.buildingNumber.isNullOrEmpty()) {
            if (addr.isNotEmpty()) addr.append(" ")
            addr.append(address.buildingNumber)
        }
        if (!address.apartmentNumber.isNullOrEmpty()) {
            // The apartment is appended without checking for earlier parts, so an address with
            // only an apartment yields " / 2" instead of the fallback text.
            addr.append(" / ").append(address.apartmentNumber)
        }
        // When every part is empty the fixed placeholder text is returned, so AdresL1 is never
        // empty.
        return addr.toString().ifEmpty { "Brak adresu" }
    }

    /**
     * Drops every non-digit, so "PL 123-456-78-90" becomes "1234567890".
     */
    private fun sanitizeNip(nip: String): String {
        return nip.replace(Regex("[^0-9]"), "")
    }

    /**
     * The ampersand is replaced first so the entities added by later replacements are not escaped
     * a second time; null becomes an empty string, leaving the element empty.
     */
    private fun escapeXml(input: String?): String {
        if (input == null) return ""
        return input
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    /**
     * Locale.US forces a dot decimal separator whatever the default locale, with two places and no
     * grouping, e.g. 1234.5 gives "1234.50".
     */
    private fun formatMoney(value: Double): String {
        return String.format(Locale.US, "%.2f", value)
    }

    private fun formatQuantity(value: Double): String {
        // Whole quantities lose their decimals, so 3.0 gives "3", while 2.5 gives "2.50".
        if (value % 1.0 == 0.0) return value.toLong().toString()
        return String.format(Locale.US, "%.2f", value)
    }

    /**
     * Matching ignores case and accepts English and Polish names; anything else returns null, so
     * the caller writes no method element.
     */
    private fun mapPaymentMethodToCode(method: String): String? {
        return when (method.lowercase()) {
            "cash", "gotowka", "gotówka" -> "1"
            "card", "karta" -> "2"
            "voucher", "bon" -> "3"
            "cheque", "check", "czek" -> "4"
            "transfer", "przelew" -> "6"
            "mobile", "blik", "mobilna" -> "7"
            "credit", "kredyt", "loan" -> "5"
            else -> null
        }
    }
}
