package com.synezo.rycos

data class FReceipt(

    /*
	 * Merchant data
	 */
    val merchant: String? = null,

    /*
	 * Client data
	 */
    val client: String? = null)
