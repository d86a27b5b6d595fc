/*
 * Runs the plugin install through GoogleInstallManager and shows its state in the install-state
 * layout. onCreateView keeps the binding until onDestroyView clears it. Every listener callback
 * reaches the view through that nullable field, so a callback that arrives after the view is gone
 * changes nothing. The host activity must implement GoogleInstallListener: it supplies the package
 * name, and on completion it is told true and then finished.
 */
package io.weldaria.sdk.install

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.weldaria.sdk.databinding.LayoutInstallStateBinding
import io.weldaria.sdk.utils.enums.InstallationFailure

/**
 * Start destination of the install activity's graph (google_install_fragment): sends the user to
 * the app store page of the plugin and closes the activity once the package is added.
 */
class GoogleInstallFragment : Fragment() {

    private var binding: LayoutInstallStateBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LayoutInstallStateBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException when the host activity does not implement
        // GoogleInstallListener.
        val host = requireActivity() as GoogleInstallListener
        val binding = binding ?: return
        binding.paymentPluginTv.text = host.name
        // The store does the download, so there is no percentage to show.
        binding.downloadGroup.visibility = View.GONE
        binding.generalProgressBar.visibility = View.VISIBLE
        GoogleInstallManager(requireActivity()).start(
            requireContext().applicationContext, host.name, "", "",
            object : InstallationListener {
                override fun onInstallationStart() {
                    this@GoogleInstallFragment.binding?.versionStateTv?.text = "Install from the store"
                }

                override fun onInstallationFailed(installationFailure: InstallationFailure) {
                    this@GoogleInstallFragment.binding?.apply {
                        generalProgressBar.visibility = View.GONE
                        // The when has no else branch, so adding a subclass to the sealed
                        // InstallationFailure stops this from compiling until it is handled here.
                        versionStateTv.text = when (installationFailure) {
                            is InstallationFailure.InstallFailed -> installationFailure.message
                        }
                    }
                }

                override fun onInstallationCompleted() {
                    // activity is null once the fragment is detached; the result is then dropped
                    // and nothing is finished.
                    val activity = activity ?: return
                    (activity as GoogleInstallListener).updateValue(true)
                    activity.finish()
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
