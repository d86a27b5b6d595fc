/*
 * Shows reconciliation schemes as cards in a RecyclerView, one card per list entry and in list
 * order. onCreateViewHolder inflates the card layout. onBindViewHolder passes the scheme at that
 * position to its holder, which fills in the English and Arabic names and then shows either the
 * POS and host figures or a no-data panel.
 */
package io.weldaria.sdk.receipt.reconcile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.weldaria.sdk.data.models.ReconciliationSchemes
import io.weldaria.sdk.databinding.LayoutCardSchemeDetailsBinding

class ReconcileSchemeAdapter(
    private val schemesList: List<ReconciliationSchemes>,
) : RecyclerView.Adapter<ReconcileSchemeAdapter.ReconciliationViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int,
    ): ReconciliationViewHolder {
        val binding = LayoutCardSchemeDetailsBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ReconciliationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ReconciliationViewHolder, position: Int) {
        holder.bind(schemesList[position])
    }

    override fun getItemCount(): Int = schemesList.size

    inner class ReconciliationViewHolder(
        val binding: LayoutCardSchemeDetailsBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(scheme: ReconciliationSchemes) {
            binding.schemeTextEn.text = scheme.name.label.english
            binding.schemeTextAr.text = scheme.name.label.arabic

            // Only the POS total count picks the panel, so a count of 0 hides the host totals too,
            // even when they hold values.
            if (scheme.pos.total.count != 0) {
                binding.availableDataLayout.visibility = View.VISIBLE
                binding.noDataLayout.visibility = View.GONE

                // POS counts are converted to text, while the host totals below are shown as the
                // strings they already are.
                binding.debitPos.text = scheme.pos.debit.count.toString()
                binding.creditPos.text = scheme.pos.credit.count.toString()

                binding.debitHost.text = scheme.host.debit.total
                binding.creditHost.text = scheme.host.credit.total
                binding.totalPos.text = scheme.pos.total.count.toString()
                binding.totalHost.text = scheme.host.total.total
            } else {
                binding.availableDataLayout.visibility = View.GONE
                binding.noDataLayout.visibility = View.VISIBLE
            }

        }
    }
}
