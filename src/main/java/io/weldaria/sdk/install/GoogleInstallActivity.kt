/*
 * Shows an install flow as an expanded bottom sheet whose navigation graph starts at the Google
 * install fragment. Callers go through the companion startActivity, which stores the listener,
 * environment and UI configuration in companion fields that attachBaseContext, onCreate and finish
 * read later. The success flag starts as the inverse of the listener's isMustInstall and becomes
 * true once updateValue is called. Back presses and hiding the sheet both end in finish, which
 * reports the flag to the listener with a blocking call and then clears the listener.
 */
package io.weldaria.sdk.install

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dev.chrisbanes.insetter.applyInsetter
import io.weldaria.sdk.databinding.ActivityInstallBinding
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.WIDE_SCREENS
import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.VerticalUI
import io.weldaria.sdk.utils.textColor
import io.weldaria.sdk.utils.widthDp
import io.weldaria.sdk_internal.data.DataEnvironments
import io.weldaria.sdk_store.R
import java.util.Locale
import kotlinx.coroutines.runBlocking

class GoogleInstallActivity : AppCompatActivity(), GoogleInstallListener {
    private lateinit var binding: ActivityInstallBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is locked before super.onCreate so a rotation cannot rebuild the sheet
        // partway through the flow.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        super.onCreate(savedInstanceState)
        binding = ActivityInstallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after inflation because createUiConfigurations writes to views in binding.
        createUiConfigurations()


        // The footer needs this bottom padding because setDecorFitsSystemWindows(false) below lets
        // content draw behind the navigation bar.
        binding.weldariaFooterLayout.weldariaFooterLayout.applyInsetter {
            type(navigationBars = true) {
                padding(bottom = true)
            }
        }

        binding.weldariaFooterLayout.poweredBy.text =
            getString(R.string.powered_by)

        binding.weldariaFooterLayout.weldaria.text = getString(R.string.weldaria_sdk)

        binding.weldariaFooterLayout.version.text = "2.1.89"

        binding.weldariaFooterLayout.installType.apply {
            visibility = View.VISIBLE
            text = "Play Store"
        }

        // The check compares enum names, so a null environment keeps the default footer colors.
        // Only the sandbox footer gets a red background with white text.
        if (environment?.name == DataEnvironments.SANDBOX.name) {
            binding.weldariaFooterLayout.weldariaFooterLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.error_red
                )
            )

            binding.weldariaFooterLayout.poweredBy.textColor(
                context = this,
                color = R.color.white
            )

            binding.weldariaFooterLayout.weldaria.textColor(
                context = this,
                color = R.color.white
            )

            binding.weldariaFooterLayout.version.textColor(
                context = this,
                color = R.color.white
            )

            binding.weldariaFooterLayout.installType.textColor(
                context = this,
                color = R.color.white
            )
        }



        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
        } // for light status bar to use dark icons
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The sheet opens expanded and skips the collapsed state, so one downward drag hides it
        // and reaches finish through the STATE_HIDDEN callback.
        initBottomSheetBehavior()

        // This callback is enabled from the start, so system back always goes through finish and
        // reports a result to the listener.
        onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()
            }
        })


        // Initialize NavController
        
        val fragmentContainerId = binding.fragmentContainer.id
        val navHostFragment =
            supportFragmentManager.findFragmentById(fragmentContainerId) as NavHostFragment
        val navController = navHostFragment.navController


        val inflater = navController.navInflater
        val graph = inflater.inflate(R.navigation.google_nav_main)
        // The start destination is set in code, so the first screen is google_install_fragment
        // whatever the graph resource declares.
        graph.setStartDestination(R.id.google_install_fragment)
        navController.graph = graph
        // Now navController is initialized and can be used safely


    }


    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so the listener must already be stored by
        // startActivity. Otherwise the device default locale is used. Locale.setDefault also
        // changes the default for the whole process.
        val newLocale = listener?.locale ?: Locale.getDefault()
        Locale.setDefault(newLocale)
        val configuration = newBase.resources.configuration
        configuration.setLocale(newLocale)
        configuration.setLayoutDirection(newLocale)
        super.attachBaseContext(
            newBase.applicationContext.createConfigurationContext(
                configuration
            )
        )
    }

    override fun finish() {
        // runBlocking holds the main thread until onInstallCompleted returns. The listener is
        // cleared afterwards, so a second finish call, such as a back press after the sheet hides,
        // reports nothing.
        runBlocking { listener?.onInstallCompleted(isSuccessfullyInstalled) }
        listener = null
        // Passing zero for both animations matches the NO_ANIMATION flag used at launch, so the
        // sheet leaves without a transition.
        this.overridePendingTransition(0, 0)

        super.finish()

    }

    private fun initBottomSheetBehavior() {
        val bottomSheetBehavior: BottomSheetBehavior<LinearLayout> =
            BottomSheetBehavior.from(binding.activityContainer)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        finish()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }


    private fun onBack() = finish()

    companion object {

        // These fields live in the companion, so they outlive each activity instance and are
        // overwritten by the next startActivity call.
        private var isSuccessfullyInstalled = false
        private var listener: InstallListener? = null
        private var environment: DataEnvironments? = null
        private var uiConfig: UIConfiguration? = null

        fun startActivity(
            context:Context,
            environment: DataEnvironments,
            uiConfiguration: UIConfiguration,
            installListener: InstallListener
        ) {

            listener = installListener
            // If isMustInstall is true, the flag stays false until updateValue is called. If it is
            // false, finish reports success even when nothing was installed.
            isSuccessfullyInstalled = !installListener.isMustInstall
            uiConfig = uiConfiguration
            this.environment = environment
            val intent = Intent(context, GoogleInstallActivity::class.java).apply {

                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }

            context.startActivity(intent)
        }
    }

    /**
     * Returns an empty string when no listener is stored.
     */
    override val name: String
        get() = listener?.paymentPluginName ?: ""

    override fun updateValue(value: Boolean) {
        // The argument is ignored, so any call marks the install as successful.
        isSuccessfullyInstalled = true
    }

    private fun createUiConfigurations() {
        // Only wide screens are repositioned; narrower screens keep the layout's own gravity and
        // background.
        if (widthDp >= WIDE_SCREENS) {
            val horiz = uiConfig?.horizontalUi ?: HorizontalUI.DEFAULT
            val calculateHorizontalGravity =
                HorizontalUI.Companion.horizontalLayoutGravity(horiz.id)
            val vertical = uiConfig?.verticalUi ?: VerticalUI.DEFAULT
            val calculateVerticalGravity = VerticalUI.Companion.verticalLayoutGravity(vertical.id)
            // The two gravities are combined bitwise. For example, TOP with END sets both flags,
            // placing the sheet in the top end corner.
            binding.activityContainer.gravity =
                calculateVerticalGravity or calculateHorizontalGravity

            if (uiConfig?.verticalUi?.id == VerticalUI.TOP.id)
                binding.mainLayout?.background = AppCompatResources.getDrawable(
                    this,
                    R.drawable.round_corners_bottom
                )
            else if (uiConfig?.verticalUi?.id == VerticalUI.BOTTOM.id)
                binding.mainLayout?.background = AppCompatResources.getDrawable(
                    this,
                    R.drawable.round_corners_top
                )
            // This check is separate from the vertical one, so a horizontal match replaces the
            // background chosen above. For example, TOP with LEFT ends with round_corners_right. A
            // null uiConfig matches nothing and leaves the background unchanged.
            if (uiConfig?.horizontalUi?.id == HorizontalUI.LEFT.id || uiConfig?.horizontalUi?.id == HorizontalUI.START.id)
                binding.mainLayout?.background = AppCompatResources.getDrawable(
                    this,
                    R.drawable.round_corners_right
                )
            else if (uiConfig?.horizontalUi?.id == HorizontalUI.RIGHT.id || uiConfig?.horizontalUi?.id == HorizontalUI.END.id)
                binding.mainLayout?.background = AppCompatResources.getDrawable(
                    this,
                    R.drawable.round_corners_left
                )


        }
    }
}
