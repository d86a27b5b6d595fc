/*
 * Shows a receipt screen: it reads receipt fields from the launching Intent's extras, shows them
 * with fixed fallback text, and renders a QR image either generated from a URL or decoded from a
 * Base64 image. When automatic printing is off and a job id is given, a button posts that job to a
 * print endpoint on the local HTTP API, taking the port and bearer token from AppSettings, and
 * shows the result on its label. A CountDownTimer closes the screen after a configurable number of
 * seconds. The timer field is shared by setup, the QR click handler and onDestroy, and tapping the
 * QR or destroying the activity cancels it.
 */
package com.synezo.rycos

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReceiptQRActivity : AppCompatActivity() {

    /**
     * Assigned only when qrDisplaySeconds is above zero, so every later use checks isInitialized
     * first.
     */
    private lateinit var countDownTimer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ustaw pełną jasność ekranu
        val lp = window.attributes
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        // The attributes object must be assigned back to the window for the brightness change to
        // take effect; this applies to this window only.
        window.attributes = lp

        setContentView(R.layout.activity_receipt_qr)

        val ivQrCode: ImageView = findViewById(R.id.ivQrCode)
        val tvReceiptNumber: TextView = findViewById(R.id.tvReceiptNumber)
        val tvIssuerNip: TextView = findViewById(R.id.tvIssuerNip)
        val tvCashRegisterId: TextView = findViewById(R.id.tvCashRegisterId)
        val tvReceiptDate: TextView = findViewById(R.id.tvReceiptDate)
        val tvJpkId: TextView = findViewById(R.id.tvJpkId)
        val tvExternalRef: TextView = findViewById(R.id.tvExternalRef)
        val tvVatAmount: TextView = findViewById(R.id.tvVatAmount)
        val tvGrossAmount: TextView = findViewById(R.id.tvGrossAmount)
        val btnPrint: Button = findViewById(R.id.btnPrint)
        val btnClose: Button = findViewById(R.id.btnClose)
        val tvTimer: TextView = findViewById(R.id.tvTimer)

        val qrBase64 = intent.getStringExtra("qrCodeBase64")
        val receiptNumber = intent.getStringExtra("receiptNumber")
        val amountFormat = intent.getStringExtra("amountFormat")
        val vatAmountFormat = intent.getStringExtra("vatAmountFormat")

        val issuerNip = intent.getStringExtra("issuerNip")
        val cashRegisterId = intent.getStringExtra("cashRegisterId")
        val receiptDate = intent.getStringExtra("receiptDate")
        val jpkId = intent.getStringExtra("jpkId")
        val externalRef = intent.getStringExtra("externalRef")
        // Defaults to true, so the print button stays hidden unless the caller explicitly passes
        // false together with a job id.
        val autoPrint = intent.getBooleanExtra("autoPrint", true)
        val jobId = intent.getStringExtra("jobId")
        
        // Pobierz czas wyświetlania QR z Intent (domyślnie 30 sekund, wartość <= 0 wyłącza odliczanie)
        val qrDisplaySeconds = intent.getIntExtra("qrDisplaySeconds", 30)

        tvReceiptNumber.text = receiptNumber ?: "Brak"
        tvIssuerNip.text = issuerNip ?: "Brak"
        tvCashRegisterId.text = cashRegisterId ?: "Brak"
        tvReceiptDate.text = receiptDate ?: "Brak"
        tvJpkId.text = jpkId ?: "Brak"
        tvExternalRef.text = externalRef ?: "Brak"
        tvVatAmount.text = vatAmountFormat ?: "0,00 PLN"
        tvGrossAmount.text = amountFormat ?: "0,00 PLN"

        val qrUrl = intent.getStringExtra("qrUrl")
        
        // A non-empty qrUrl takes precedence over qrBase64. If both are empty, the ImageView keeps
        // whatever the layout gives it.
        if (!qrUrl.isNullOrEmpty()) {
            // Generuj kod QR w tle, by nie zamrażać UI
            CoroutineScope(Dispatchers.Main).launch {
                val bitmap = withContext(Dispatchers.Default) {
                    try {
                        // Runs on the Default dispatcher. Any exception becomes null, and the
                        // image is then left unchanged.
                        QRCodeHelper.generateQRBitmap(qrUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                if (bitmap != null) {
                    ivQrCode.setImageBitmap(bitmap)
                }
            }
        } else if (!qrBase64.isNullOrEmpty()) {
            try {
                // Strip a data URI prefix (e.g. "data:image/png;base64,") if present
                val cleanBase64 = qrBase64.substringAfter("base64,")
                // The MIME decoder skips line separators and other characters outside the Base64
                // alphabet. decodeByteArray below returns null if the bytes are not a decodable
                // image.
                val imageBytes = java.util.Base64.getMimeDecoder().decode(cleanBase64)
                val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                ivQrCode.setImageBitmap(decodedImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (!autoPrint && !jobId.isNullOrEmpty()) {
            btnPrint.visibility = View.VISIBLE
            btnPrint.setOnClickListener {
                // Disabled before the request starts so repeated taps cannot send duplicate print
                // requests. It is re-enabled only on failure, so after a success the button stays
                // disabled.
                btnPrint.isEnabled = false
                btnPrint.text = "DRUKOWANIE..."
                
                // Kod drukowania 
                CoroutineScope(Dispatchers.IO).launch {
                    var conn: HttpURLConnection? = null
                    try {
                        // Uri.encode percent-encodes the job id, so slashes or spaces stay inside
                        // one path segment. The port comes from the api.port setting, falling back
                        // to MainActivity.RYCOS_API_PORT.
                        val url = URL("http://127.0.0.1:${AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)}/printer/jobs/print/${Uri.encode(jobId)}")
                        conn = url.openConnection() as HttpURLConnection
                        conn.requestMethod = "POST"
                        conn.setRequestProperty("Content-Type", "application/json")
                        conn.setRequestProperty("Authorization", "Bearer ${AppSettings.get("api.token", "YOUR_API_TOKEN")}")
                        conn.doOutput = true
                        val os = OutputStreamWriter(conn.outputStream)
                        // The body is an empty JSON object. The writer is closed before
                        // responseCode is read so the request is fully sent first.
                        os.write("{}")
                        os.flush()
                        os.close()

                        // Blocks until the status line arrives. Only codes 200 to 299 count as
                        // printed; anything else shows the code on the button.
                        val responseCode = conn.responseCode
                        // The button and the Toast are view operations, so they switch back to the
                        // main thread.
                        withContext(Dispatchers.Main) {
                            if (responseCode in 200..299) {
                                btnPrint.text = "WYDRUKOWANO"
                                Toast.makeText(this@ReceiptQRActivity, "Paragon wysłany do drukarki", Toast.LENGTH_SHORT).show()
                            } else {
                                btnPrint.text = "BŁĄD DRUKU ($responseCode)"
                                btnPrint.isEnabled = true
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        withContext(Dispatchers.Main) {
                            btnPrint.text = "BŁĄD POŁĄCZENIA"
                            btnPrint.isEnabled = true
                        }
                    } finally {
                        // Runs after both success and failure, so the connection is released on
                        // every path.
                        conn?.disconnect()
                    }
                }
            }
        }

        btnClose.setOnClickListener {
            // Zamykamy ekran
            finish()
        }
        
        ivQrCode.setOnClickListener {
            // Kliknięcie kodu zatrzymuje automatyczne zamknięcie
            if (::countDownTimer.isInitialized) countDownTimer.cancel()
            tvTimer.text = ""
        }

        // Obsługa countdowna w zależności od ustawień
        if (qrDisplaySeconds > 0) {
            // For 30 seconds this is 30000 ms with a tick every 1000 ms. onTick uses integer
            // division, so 29999 ms shows as 29s.
            countDownTimer = object : CountDownTimer(qrDisplaySeconds * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tvTimer.text = "Zniknie automatycznie za ${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    // Closes the screen the same way the close button does.
                    finish()
                }
            }.start()
        } else {
            tvTimer.text = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks and the onFinish call once the activity is being destroyed.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
    }
}
