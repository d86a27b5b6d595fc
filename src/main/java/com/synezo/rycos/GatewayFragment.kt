/*
 * Shows an entry screen with three cards, and onViewCreated gives each card one action: go to
 * onboarding, show an informational dialog, or open a web page in an external app. The cards are
 * looked up only after onCreateView has inflated the layout, so their listeners are attached again
 * each time the view is created.
 */
package com.synezo.rycos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GatewayFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gateway, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cardConfigure = view.findViewById<MaterialCardView>(R.id.card_gateway_configure)
        val cardDemo = view.findViewById<MaterialCardView>(R.id.card_gateway_demo)
        val cardBuy = view.findViewById<MaterialCardView>(R.id.card_gateway_buy)

        cardConfigure.setOnClickListener {
            // Navigation uses an action id, so this fragment must be the current destination in
            // the nav graph when the card is clicked.
            findNavController().navigate(R.id.action_gateway_to_onboarding)
        }

        cardDemo.setOnClickListener {
            showDemoDialog()
        }

        cardBuy.setOnClickListener {
            openStoreWebsite()
        }
    }

    private fun showDemoDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Wersja demonstracyjna")
            .setMessage("Tryb demonstracyjny aplikacji RYCOS jest obecnie w trakcie przygotowania. Już wkrótce będzie możliwe przetestowanie systemu na danych testowych bez konieczności parowania z portalem.")
            .setPositiveButton("Rozumiem", null)
            .show()
    }

    private fun openStoreWebsite() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example"))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
