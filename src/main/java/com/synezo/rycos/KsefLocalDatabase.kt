/*
 * Keeps one SQLite table on the device that maps each KSeF number to its session and invoice
 * reference numbers, company NIP, and optional invoice number and XML. The SQLiteOpenHelper base
 * opens the file lazily: the first readableDatabase or writableDatabase access runs onCreate, and
 * a higher DATABASE_VERSION runs onUpgrade. saveInvoiceMapping writes one row per KSeF number,
 * getInvoiceMapping reads it back as a KsefInvoiceMapping, and getInvoiceCount counts the rows.
 * Each public method catches exceptions, logs them and returns false, null or 0 instead of
 * throwing.
 */
package com.synezo.rycos

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * Local SQLite database for KSeF invoice mappings
 * Stores: ksefNumber → [sessionRefNumber, invoiceRefNumber]
 */
class KsefLocalDatabase(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val TAG = "KsefLocalDatabase"
        private const val DATABASE_NAME = "ksef_invoices.db"
        /**
         * Raising this number makes onUpgrade drop and rebuild the table on the next open,
         * discarding every stored mapping.
         */
        private const val DATABASE_VERSION = 1

        private const val TABLE_INVOICES = "ksef_invoices"

        // Column names
        private const val COL_ID = "id"
        private const val COL_KSEF_NUMBER = "ksef_number"
        private const val COL_SESSION_REF = "session_reference_number"
        private const val COL_INVOICE_REF = "invoice_reference_number"
        private const val COL_NIP = "nip"
        private const val COL_INVOICE_NUMBER = "invoice_number"
        private const val COL_INVOICE_XML = "invoice_xml"
        private const val COL_CREATED_AT = "created_at"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE constraint on the KSeF number is what lets the replace-on-conflict insert in
        // saveInvoiceMapping overwrite a row instead of duplicating it; created_at is filled by
        // SQLite as Unix seconds whenever an insert leaves it out.
        val createTable = """
            CREATE TABLE $TABLE_INVOICES (
                $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COL_KSEF_NUMBER TEXT UNIQUE NOT NULL,
                $COL_SESSION_REF TEXT NOT NULL,
                $COL_INVOICE_REF TEXT NOT NULL,
                $COL_NIP TEXT NOT NULL,
                $COL_INVOICE_NUMBER TEXT,
                $COL_INVOICE_XML TEXT,
                $COL_CREATED_AT INTEGER DEFAULT (strftime('%s', 'now'))
            )
        """.trimIndent()

        db.execSQL(createTable)
        db.execSQL("CREATE INDEX idx_ksef_number ON $TABLE_INVOICES($COL_KSEF_NUMBER)")
        Log.d(TAG, "Database created successfully")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // There is no migration, so every row is lost and the schema is recreated from scratch.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_INVOICES")
        onCreate(db)
    }

    /**
     * Save an invoice mapping, replacing any existing row with the same KSeF number
     * @param ksefNumber KSeF number
     * @param sessionRefNumber Session reference number
     * @param invoiceRefNumber Invoice reference number
     * @param nip Company NIP (dashes are stripped)
     * @param invoiceNumber Optional invoice number
     * @param invoiceXml Optional invoice XML content
     */
    fun saveInvoiceMapping(
        ksefNumber: String,
        sessionRefNumber: String,
        invoiceRefNumber: String,
        nip: String,
        invoiceNumber: String? = null,
        invoiceXml: String? = null
    ): Boolean {
        return try {
            Log.d(TAG, "Saving invoice mapping: $ksefNumber")
            
            val values = ContentValues().apply {
                put(COL_KSEF_NUMBER, ksefNumber)
                put(COL_SESSION_REF, sessionRefNumber)
                put(COL_INVOICE_REF, invoiceRefNumber)
                // Dashes are removed before storage, so "123-456-78-90" is saved as "1234567890";
                // no query here filters on this column.
                put(COL_NIP, nip.replace("-", ""))
                put(COL_INVOICE_NUMBER, invoiceNumber)
                put(COL_INVOICE_XML, invoiceXml)
            }

            // With CONFLICT_REPLACE, an existing row with the same KSeF number is deleted and the
            // new one inserted, so it gets a new id and created_at is reset to the current time;
            // the call returns the new row id, or -1 on failure.
            val result = writableDatabase.insertWithOnConflict(
                TABLE_INVOICES,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )

            if (result != -1L) {
                Log.d(TAG, "✓ Invoice mapping saved (id=$result)")
                true
            } else {
                Log.e(TAG, "✗ Failed to save mapping")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "✗ Error saving invoice mapping: ${e.message}", e)
            false
        }
    }

    /**
     * Query invoice mapping by KSeF number
     * @param ksefNumber The KSeF number to search for
     * @return KsefInvoiceMapping or null if not found
     */
    fun getInvoiceMapping(ksefNumber: String): KsefInvoiceMapping? {
        return try {
            Log.d(TAG, "Querying invoice mapping for: $ksefNumber")
            
            // Filters by exact KSeF number through a bound argument; because the column is unique,
            // at most one row can match, so the limit of 1 does not change the result.
            val cursor = readableDatabase.query(
                TABLE_INVOICES,
                null,
                "$COL_KSEF_NUMBER = ?",
                arrayOf(ksefNumber),
                null,
                null,
                null,
                "1"  // Limit to first result
            )

            cursor.use {
                if (it.moveToFirst()) {
                    val mapping = KsefInvoiceMapping(
                        ksefNumber = it.getString(it.getColumnIndexOrThrow(COL_KSEF_NUMBER)),
                        sessionReferenceNumber = it.getString(it.getColumnIndexOrThrow(COL_SESSION_REF)),
                        invoiceReferenceNumber = it.getString(it.getColumnIndexOrThrow(COL_INVOICE_REF)),
                        nip = it.getString(it.getColumnIndexOrThrow(COL_NIP)),
                        invoiceNumber = it.getString(it.getColumnIndexOrThrow(COL_INVOICE_NUMBER)),
                        invoiceXml = it.getString(it.getColumnIndexOrThrow(COL_INVOICE_XML))
                    )
                    Log.d(TAG, "✓ Found mapping for $ksefNumber")
                    mapping
                } else {
                    Log.d(TAG, "No mapping found for $ksefNumber")
                    null
                }
            }
        } catch (e: Exception) {
            // Returning null here means an error looks the same to callers as a missing mapping.
            Log.e(TAG, "✗ Error querying invoice mapping: ${e.message}", e)
            null
        }
    }

    /**
     * Returns the number of stored invoice mappings
     */
    fun getInvoiceCount(): Int {
        return try {
            val cursor = readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM $TABLE_INVOICES",
                null
            )
            cursor.use {
                // COUNT(*) yields one row, so the 0 fallback applies only if the cursor comes back
                // empty.
                if (it.moveToFirst()) it.getInt(0) else 0
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting invoice count: ${e.message}")
            // An error also reports 0, so callers cannot tell it apart from an empty table.
            0
        }
    }

    /**
     * Data class for invoice mapping
     */
    data class KsefInvoiceMapping(
        val ksefNumber: String,
        val sessionReferenceNumber: String,
        val invoiceReferenceNumber: String,
        val nip: String,
        val invoiceNumber: String? = null,
        val invoiceXml: String? = null
    )
}
