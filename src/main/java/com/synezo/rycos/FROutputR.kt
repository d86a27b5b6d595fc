package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every option is nullable, so a caller can leave any unset: print, escpos and email stay null,
 * the flags default to false and qrDisplaySeconds to 30. Since every parameter has a default,
 * Kotlin also generates a no-argument constructor.
 */
data class FROutputR (

    /*
	 * Option to print on paper
	 */
    @SerializedName("print")
    var print: Boolean? = null,

    /*
	 * Option to create PDF file
	 */
    @SerializedName("pdf")
    var pdf: Boolean? = false,

    /*
	 * Option to print on paper (for ESC/POS printers only)
	 */
    @SerializedName("escpos")
    var escpos: Boolean? = null,

    /*
	 * Option to send by e-mail
	 */
    @SerializedName("email")
    var email: String? = null,

    /*
	 * Title of e-mail
	 */
    @SerializedName("esubject")
    var esubject: String? = null,

    /*
	 * Body of e-mail
	 */
    @SerializedName("ebody")
    var ebody: String? = null,
    /*
	 * Automatic execution of the command to print
	 */
    @SerializedName("autoPrint")
    var autoPrint: Boolean? = false,
    /*
	 * Printer mac address
	 */
    @SerializedName("printerMac")
    var printerMac: String? = null,
    /*
    * Output display qrcode flag
    * */
    @SerializedName("showQrScreen")
    var showQrScreen: Boolean? = false,
    /*Timeout for displaying the qrcode screen*/
    @SerializedName("qrDisplaySeconds")
    var qrDisplaySeconds: Int?=30,
    /* flag base 64 return*/
    @SerializedName("returnQrCodeBase64")
    var returnQrCodeBase64: Boolean? = false,
    /* Ask the register for the receipt PDF (base64) as well */
    @SerializedName("returnPdfBase64")
    var returnPdfBase64: Boolean? = false
)
