/*
 * Shows a service-error screen with a retry button. onCreateView inflates the layout, then
 * onViewCreated writes the stored error code and details into two text views and passes retry taps
 * to the registered listener. setListener and setErrorDetails only store values, so
 * setErrorDetails must be called before the view is created for its text to appear, and later
 * calls do not change a view that already exists. If setErrorDetails is never called, the default
 * code and message are shown.
 */
package com.synezo.rycos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton

class ServiceErrorFragment : Fragment() {
    
    /**
     * Nullable and set only through setListener, so a retry tap before registration is ignored.
     */
    private var listener: ServiceErrorListener? = null
    private var errorCode: String = "E1001"
    private var errorDetails: String = "Nie mo\u017cna nawi\u0105za\u0107 po\u0142\u0105czenia z us\u0142ug\u0105. Sprawd\u017a po\u0142\u0105czenie sieciowe i uprawnienia aplikacji."
    
    interface ServiceErrorListener {
        fun onRetryClicked()
    }
    
    fun setListener(listener: ServiceErrorListener) {
        this.listener = listener
    }
    
    fun setErrorDetails(code: String, details: String) {
        this.errorCode = code
        this.errorDetails = details
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_error, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val retryButton = view.findViewById<MaterialButton>(R.id.retryButton)
        retryButton.setOnClickListener {
            listener?.onRetryClicked()
        }
        
        // Set error details and code with actual values
        val errorDetailsTextView = view.findViewById<TextView>(R.id.errorDetailsText)
        val errorCodeTextView = view.findViewById<TextView>(R.id.errorCodeText)
        
        errorDetailsTextView.text = errorDetails
        // The code gets a fixed label in front of it, so the default appears as the label followed
        // by E1001.
        errorCodeTextView.text = "Kod b\u0142\u0119du: $errorCode"
    }
}
