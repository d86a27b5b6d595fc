package io.weldaria.sdk_internal.hiddenApp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The transport to the payment plugin: an invisible activity that starts the plugin's request
 * activity (action [ACTION_REQUEST] in the package named by "paymentPlugin") with the request
 * bundle as extras, and hands the result extras to the request's callback. One instance per
 * request.
 */
class CommunicationActivity : Activity() {

    private var key = NO_KEY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        key = intent.getIntExtra(EXTRA_KEY, NO_KEY)
        val request = pending[key]
        if (request == null) {
            finish()
            return
        }
        // After a re-creation the plugin activity is already running and its result still comes.
        if (savedInstanceState != null) return
        val pluginIntent = Intent(ACTION_REQUEST)
            .setPackage(request.bundle.getString("paymentPlugin"))
            .putExtras(request.bundle)
        try {
            startActivityForResult(pluginIntent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "payment plugin cannot be reached", e)
            deliver(null)
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) deliver(data?.extras)
    }

    /**
     * A cancelled or empty result still reaches the callback, as an empty reply; its handler then
     * reports a general failure.
     */
    private fun deliver(result: Bundle?) {
        val request = pending.remove(key) ?: return
        finish()
        val reply = result ?: Bundle()
        // The login reply handler needs the session key even in a failed reply.
        if (!reply.containsKey("loginSessionUuid")) {
            reply.putString("loginSessionUuid", request.bundle.getString("loginSessionUuid") ?: "")
        }
        if (request.requestId != null && requestId == request.requestId) requestId = null
        replyScope.launch { request.callback(reply) }
    }

    private class Request(
        val bundle: Bundle,
        val requestId: String?,
        val callback: suspend (Bundle) -> Unit
    )

    companion object {
        private const val TAG = "CommunicationActivity"

        /** The intent action of the plugin's request activity. */
        const val ACTION_REQUEST = "io.weldaria.plugin.action.REQUEST"
        private const val EXTRA_KEY = "io.weldaria.sdk.communicationKey"
        private const val REQUEST_CODE = 4711
        private const val NO_KEY = -1

        private val pending = ConcurrentHashMap<Int, Request>()
        private val nextKey = AtomicInteger()

        /**
         * Reply handlers switch to Main themselves; a failure inside one is logged, not thrown.
         */
        private val replyScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e ->
                Log.e(TAG, "handling the plugin reply failed", e)
            }
        )

        /**
         * The lowercased "localTransactionId" of the request in flight, or null when none is; a
         * cancel is accepted only for this id.
         */
        @Volatile
        var requestId: String? = null

        fun send(context: Context, bundle: Bundle, callback: suspend (Bundle) -> Unit) {
            val key = nextKey.incrementAndGet()
            val request = Request(bundle, bundle.getString("localTransactionId")?.lowercase(), callback)
            pending[key] = request
            if (request.requestId != null) requestId = request.requestId
            val intent = Intent(context, CommunicationActivity::class.java)
                .putExtra(EXTRA_KEY, key)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Requests come from worker threads; activities are started from the main thread.
            Handler(Looper.getMainLooper()).post { context.startActivity(intent) }
        }
    }
}
