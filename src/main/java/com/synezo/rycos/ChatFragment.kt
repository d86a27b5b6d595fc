package com.synezo.rycos

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import java.net.Inet4Address
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class ChatFragment : Fragment() {

    companion object {
        /**
         * Argument key read in onViewCreated; a non-blank value there wins over any target already
         * given through setTargetDevice.
         */
        const val ARG_TARGET_DEVICE = "target_device"
    }

    /**
     * SupervisorJob means one failed request does not cancel the other coroutines. The scope is
     * cancelled only in onDestroy, so result handlers reach the UI through context?.let.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Main-looper handler that runs both repeating loops and the delayed peer check; the loops'
     * callbacks are removed in onPause.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var recyclerView: RecyclerView
    private lateinit var messageInput: EditText
    private lateinit var targetInput: EditText
    private lateinit var sendButton: MaterialButton
    private lateinit var transportBadge: TextView
    private lateinit var peerCountText: TextView
    private lateinit var peersScrollView: View
    private lateinit var peersContainer: LinearLayout
    private lateinit var chatSubtitle: TextView

    private val adapter = ChatAdapter()
    /**
     * Kept outside the view so a target can be set before the view exists; onViewCreated copies it
     * into targetInput.
     */
    private var selectedTarget = ""
    @Volatile private var lastTs: Long = 0L
    /**
     * Starts true and is cleared on each exit path of loadHistory, including failures, and after a
     * successful clear.
     */
    private var isLoadingHistory = true  // blokuj polling do zakończenia historii

    /**
     * Caps each request at 5 s to connect and 10 s to read, so a stalled local server cannot hold
     * a coroutine indefinitely.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Used in bind with Date(msg.ts), so ts is treated as epoch milliseconds and shown as
     * hour:minute in the default locale.
     */
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())

    // Polling co 2 s
    private val pollRunnable = object : Runnable {
        // Re-posts itself after 2000 ms, forming a loop that runs until onPause removes it; ticks
        // during history loading return early but the loop keeps going.
        override fun run() {
            fetchNewMessages()
            mainHandler.postDelayed(this, 2000)
        }
    }

    private val statusRunnable = object : Runnable {
        // Same self-reposting pattern every 3000 ms for the connection badge and subtitle.
        override fun run() {
            updateStatusBar()
            mainHandler.postDelayed(this, 3000)
        }
    }

    /**
     * Implemented by the host to react to the back button; listener stays null until the host
     * assigns it.
     */
    interface ChatFragmentListener {
        fun onChatBackClicked()
    }

    var listener: ChatFragmentListener? = null

    /**
     * Can be called before onCreateView; the isInitialized check avoids touching targetInput
     * before findViewById has assigned it.
     */
    fun setTargetDevice(displayId: String) {
        selectedTarget = displayId
        if (::targetInput.isInitialized) targetInput.setText(displayId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.chatRecyclerView)
        messageInput = view.findViewById(R.id.messageInput)
        targetInput = view.findViewById(R.id.targetDeviceInput)
        sendButton = view.findViewById(R.id.sendButton)
        transportBadge = view.findViewById(R.id.transportBadge)
        peerCountText = view.findViewById(R.id.peerCountText)
        peersScrollView = view.findViewById(R.id.peersScrollView)
        peersContainer = view.findViewById(R.id.peersContainer)
        chatSubtitle = view.findViewById(R.id.chatSubtitle)

        val layoutManager = LinearLayoutManager(requireContext())
        // stackFromEnd keeps a short conversation anchored at the bottom, next to the input.
        layoutManager.stackFromEnd = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        view.findViewById<MaterialButton>(R.id.backButton).setOnClickListener {
            listener?.onChatBackClicked()
        }

        view.findViewById<MaterialButton>(R.id.scanPeersButton).setOnClickListener {
            refreshAndShowPeers()
        }

        view.findViewById<MaterialButton>(R.id.clearChatButton).setOnClickListener {
            confirmClearHistory()
        }

        sendButton.setOnClickListener { sendMessage() }

        messageInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                true
            } else false
        }

        // Target priority: fragment argument first, then a value from setTargetDevice, then
        // prefillTarget's single-peer guess.
        val argTarget = arguments?.getString(ARG_TARGET_DEVICE)
        if (!argTarget.isNullOrBlank()) {
            targetInput.setText(argTarget)
            selectedTarget = argTarget
        } else if (selectedTarget.isNotBlank()) {
            targetInput.setText(selectedTarget)
        } else {
            prefillTarget()
        }

        // Załaduj historię
        loadHistory()
    }

    override fun onResume() {
        super.onResume()
        // post instead of postDelayed runs the first poll and status update at once on resume.
        mainHandler.post(pollRunnable)
        mainHandler.post(statusRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Removing both callbacks here ensures each onResume starts exactly one copy of each loop
        // instead of stacking them.
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.removeCallbacks(statusRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels in-flight requests and pending result handlers along with the fragment.
        scope.cancel()
    }

    // ── Czyszczenie historii ──────────────────────────────────────────────────

    private fun confirmClearHistory() {
        // Only the positive button calls clearHistory; cancelling leaves everything unchanged.
        AlertDialog.Builder(requireContext())
            .setTitle("🗑️ Wyczyścić historię?")
            .setMessage("Wszystkie wiadomości zostaną usunięte z tego urządzenia.\nInne urządzenia zachowają swoją historię.")
            .setPositiveButton("Usuń") { _, _ -> clearHistory() }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * POSTs an empty body to the clear endpoint. On success it empties the adapter, including its
     * seen ids, resets lastTs so the next poll asks since=0, and unblocks polling.
     */
    private fun clearHistory() {
        scope.launch {
            try {
                val req = Request.Builder()
                    .url("http://127.0.0.1:5897/chatSB/clear")
                    .post(ByteArray(0).toRequestBody(null))
                    .header("Authorization", "Bearer YOUR_API_TOKEN")
                    .build()
                // use closes the response after the main-thread block finishes; non-2xx codes are
                // shown as a toast with the status code.
                http.newCall(req).execute().use { resp ->
                    withContext(Dispatchers.Main) {
                        if (resp.isSuccessful) {
                            adapter.setMessages(emptyList())
                            lastTs = 0L
                            isLoadingHistory = false
                            context?.let { Toast.makeText(it, "✔ Historia czatu wyczyszczona", Toast.LENGTH_SHORT).show() }
                        } else {
                            context?.let { Toast.makeText(it, "Błąd: ${resp.code}", Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    context?.let { Toast.makeText(it, "Błąd połączenia: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    // ── Wysyłanie ─────────────────────────────────────────────────────────────

    private fun sendMessage() {
        // Target is uppercased, so "sbt-abcdef" and "SBT-ABCDEF" address the same device.
        val text = messageInput.text.toString().trim()
        val to = targetInput.text.toString().trim().uppercase()

        // Empty text is ignored silently; an empty target shows a hint and moves focus to the
        // target field.
        if (text.isEmpty()) return
        if (to.isEmpty()) {
            Toast.makeText(requireContext(), "Wpisz ID urządzenia docelowego (np. SBT-ABCDEF)", Toast.LENGTH_SHORT).show()
            targetInput.requestFocus()
            return
        }

        // Input is cleared before the request, so the typed text is not restored if sending fails.
        selectedTarget = to
        messageInput.text.clear()

        scope.launch {
            try {
                // JSONObject handles escaping, so quotes or newlines in the message produce valid
                // JSON.
                val body = JSONObject().apply {
                    put("to", to)
                    put("text", text)
                }.toString()

                val req = Request.Builder()
                    .url("http://127.0.0.1:5897/chatSB")
                    .post(body.toRequestBody("application/json".toMediaType()))
                    .header("Authorization", "Bearer YOUR_API_TOKEN")
                    .build()

                // Only failures are reported; on success the message list is left to the next
                // poll.
                http.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        withContext(Dispatchers.Main) {
                            context?.let { Toast.makeText(it, "Błąd wysłki: ${resp.code}", Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    context?.let { Toast.makeText(it, "Błąd połączenia: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    // ── Historia ──────────────────────────────────────────────────────────────

    private fun loadHistory() {
        // Requests the last 100 messages once per view creation; polling waits for this to finish.
        scope.launch {
            try {
                val req = Request.Builder()
                    .url("http://127.0.0.1:5897/chatSB?limit=100")
                    .get()
                    .header("Authorization", "Bearer YOUR_API_TOKEN")
                    .build()
                http.newCall(req).execute().use { resp ->
                    val json = JSONObject(resp.body?.string() ?: run { isLoadingHistory = false; return@launch })
                    val arr = json.optJSONArray("messages") ?: run { isLoadingHistory = false; return@launch }
                    val msgs = mutableListOf<ChatMessageStore.ChatMessage>()
                    for (i in 0 until arr.length()) {
                        msgs.add(ChatMessageStore.ChatMessage.fromJson(arr.getJSONObject(i)))
                    }
                    // Ustaw lastTs z NAJWIĘKSZEGO ts w historii
                    if (msgs.isNotEmpty()) lastTs = msgs.maxOf { it.ts }
                    // The list and seen ids are installed before the flag clears on the main
                    // thread, so the first poll deduplicates against the full history.
                    withContext(Dispatchers.Main) {
                        adapter.setMessages(msgs)
                        isLoadingHistory = false
                        scrollToBottom()
                    }
                }
            } catch (_: Exception) {
                // On any error the list stays empty but polling is enabled, starting from lastTs
                // 0.
                isLoadingHistory = false
            }
        }
    }

    // Polling: pobiera wiadomości od lastTs
    // Zabezpieczenie przed duplikatami: addMessage() sprawdza po ID
    private fun fetchNewMessages() {
        // Runs on the main thread from pollRunnable; it only skips this tick, and the loop still
        // reschedules.
        if (isLoadingHistory) return  // czekaj na załadowanie historii
        scope.launch {
            try {
                // Asks for at most 50 messages newer than lastTs per tick; larger backlogs arrive
                // over several polls.
                val req = Request.Builder()
                    .url("http://127.0.0.1:5897/chatSB?limit=50&since=$lastTs")
                    .get()
                    .header("Authorization", "Bearer YOUR_API_TOKEN")
                    .build()
                http.newCall(req).execute().use { resp ->
                    val json = JSONObject(resp.body?.string() ?: return@launch)
                    val arr = json.optJSONArray("messages") ?: return@launch
                    val newMsgs = mutableListOf<ChatMessageStore.ChatMessage>()
                    for (i in 0 until arr.length()) {
                        newMsgs.add(ChatMessageStore.ChatMessage.fromJson(arr.getJSONObject(i)))
                    }
                    if (newMsgs.isNotEmpty()) {
                        // Advances to the batch maximum, e.g. a batch with ts 4000 and 4500 makes
                        // the next request since=4500.
                        lastTs = newMsgs.maxOf { it.ts }
                        withContext(Dispatchers.Main) {
                            var anyNew = false
                            // Scrolls only if at least one message was new, so repeated ids do not
                            // jump the list.
                            newMsgs.forEach { if (adapter.addMessage(it)) anyNew = true }
                            if (anyNew) scrollToBottom()
                        }
                    }
                }
            } catch (_: Exception) {}
        }
    }

    // ── Status ────────────────────────────────────────────────────────────────

    private fun updateStatusBar() {
        // Runs on the main thread; MQTT takes precedence over LAN, and OFFLINE shows only when
        // there are neither an MQTT connection nor peers.
        val mqttConnected = MqttService.getInstance(requireContext()).isConnected()
        val peers = LanDiscoveryService.getInstance(requireContext()).getPeers()

        if (mqttConnected) {
            transportBadge.text = "MQTT"
            transportBadge.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.primary_blue)
        } else if (peers.isNotEmpty()) {
            transportBadge.text = "LAN"
            transportBadge.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.success_green)
        } else {
            transportBadge.text = "OFFLINE"
            transportBadge.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.error_red)
        }

        // Peer count is shown even when MQTT is the active transport.
        peerCountText.text = "${peers.size} urząd."
        chatSubtitle.text = when {
            mqttConnected -> "Połączono przez MQTT"
            peers.isNotEmpty() -> "Połączono przez LAN (${peers.size} urząd.)"
            else -> "Brak połączenia"
        }
    }

    // ── Peers — mDNS + skan podsieci + ręczne IP ──────────────────────────────

    private fun refreshAndShowPeers() {
        // Unpaired devices, with a null displayId, stop here before any discovery starts.
        val portal = PortalClient.getInstance(requireContext())
        val displayId = portal.getDisplayId()
        if (displayId == null) {
            Toast.makeText(requireContext(), "Urządzenie nie sparowane — brak displayId", Toast.LENGTH_SHORT).show()
            return
        }

        val certSha256 = LanCertManager.getInstance(requireContext()).getCertSha256Hex()
        val lan = LanDiscoveryService.getInstance(requireContext())
        // Starts discovery with this device's id, LAN port and certificate fingerprint.
        lan.refresh(displayId, MainActivity.RYCOS_API_PORT_LAN, certSha256)

        val localIp = getLocalIp()
        val subnet = localIp?.substringBeforeLast(".")
        if (subnet != null) {
            Toast.makeText(requireContext(), "📡 Szukam w sieci $subnet.x (4s)…", Toast.LENGTH_LONG).show()
            lan.scanSubnet(subnet, MainActivity.RYCOS_API_PORT_LAN) { foundIp ->
                Log.i("ChatSB", "Skan znalazł port 5898 @ $foundIp")
                // Scan hits are posted to the main handler and ignored once the fragment is
                // detached.
                mainHandler.post { if (isAdded) addIpChip(foundIp) }
            }
        } else {
            Toast.makeText(requireContext(), "📡 Odszukuję urządzenia (4s)…", Toast.LENGTH_LONG).show()
        }

        // After 4000 ms, discovered peers replace any scan chips via showPeers. Otherwise the chip
        // row is shown, and the manual dialog opens only if the scan added no chips.
        mainHandler.postDelayed({
            if (!isAdded) return@postDelayed
            val peers = lan.getPeers()
            if (peers.isNotEmpty()) {
                showPeers()
            } else {
                peersScrollView.visibility = View.VISIBLE
                if (peersContainer.childCount == 0) showManualIpDialog()
            }
        }, 4000)
    }

    /**
     * Chips are tagged with their IP, so a repeated scan hit or manual entry for the same address
     * adds nothing.
     */
    private fun addIpChip(ip: String) {
        for (i in 0 until peersContainer.childCount) {
            val v = peersContainer.getChildAt(i)
            if (v is MaterialButton && v.tag == ip) return
        }
        peersScrollView.visibility = View.VISIBLE
        val chip = MaterialButton(requireContext()).apply {
            tag = ip
            text = "📶 $ip"
            textSize = 12f
            setPadding(24, 8, 24, 8)
            setOnClickListener { showIpConfirmDialog(ip) }
        }
        peersContainer.addView(chip)
    }

    /**
     * Any non-empty trimmed text becomes a chip; the dialog shows this device's own IPv4 address,
     * or "??" if none was found.
     */
    private fun showManualIpDialog() {
        val et = EditText(requireContext()).apply {
            hint = "192.168.1.X"
            inputType = android.text.InputType.TYPE_CLASS_PHONE
        }
        val localIp = getLocalIp()
        AlertDialog.Builder(requireContext())
            .setTitle("📡 Wpisz IP urządzenia")
            .setMessage("mDNS nie wykrył peerów.\nWłasne IP tego urządzenia: ${localIp ?: "??"}\n\nWpisz IP ręcznie:")
            .setView(et)
            .setPositiveButton("Dodaj") { _, _ ->
                val ip = et.text.toString().trim()
                if (ip.isNotEmpty()) addIpChip(ip)
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Registers the address as a manual peer under the entered uppercased displayId with an empty
     * final argument, makes it the target and hides the chip row.
     */
    private fun showIpConfirmDialog(ip: String) {
        val et = EditText(requireContext()).apply {
            hint = "SBT-XXXXXX"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }
        AlertDialog.Builder(requireContext())
            .setTitle("Urządzenie @ $ip")
            .setMessage("Podaj displayId tego urządzenia (widoczne na jego ekranie ChatSB):")
            .setView(et)
            .setPositiveButton("Dodaj peera") { _, _ ->
                val dId = et.text.toString().trim().uppercase()
                if (dId.isNotEmpty()) {
                    LanDiscoveryService.getInstance(requireContext()).addManualPeer(dId, ip, MainActivity.RYCOS_API_PORT_LAN, "")
                    targetInput.setText(dId)
                    selectedTarget = dId
                    peersScrollView.visibility = View.GONE
                    Toast.makeText(requireContext(), "Dodano: $dId @ $ip", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Returns the first non-loopback IPv4 address of the active network. IPv6 is skipped, and no
     * network, no link properties or any exception gives null.
     */
    private fun getLocalIp(): String? {
        try {
            val cm = requireContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
            val network = cm.activeNetwork ?: return null
            val props = cm.getLinkProperties(network) ?: return null
            for (addr in props.linkAddresses) {
                val ip = addr.address
                if (ip is Inet4Address && !ip.isLoopbackAddress) {
                    return ip.hostAddress
                }
            }
        } catch (_: Exception) {}
        return null
    }

    /**
     * Rebuilds the chip row from scratch, one chip per peer displayId; tapping a chip sets it as
     * target and hides the row.
     */
    private fun showPeers() {
        val peers = LanDiscoveryService.getInstance(requireContext()).getPeers()
        if (peers.isEmpty()) {
            Toast.makeText(requireContext(), "Brak wykrytych urządzeń w sieci LAN", Toast.LENGTH_SHORT).show()
            return
        }

        peersContainer.removeAllViews()
        peers.values.forEach { peer ->
            val chip = MaterialButton(requireContext()).apply {
                text = peer.displayId
                textSize = 12f
                setPadding(24, 8, 24, 8)
                setOnClickListener {
                    targetInput.setText(peer.displayId)
                    selectedTarget = peer.displayId
                    peersScrollView.visibility = View.GONE
                }
            }
            peersContainer.addView(chip)
        }
        peersScrollView.visibility = View.VISIBLE
    }

    /**
     * Prefills only when exactly one peer is known; sendMessage reads targetInput, so the
     * prefilled value is used even though selectedTarget stays unchanged.
     */
    private fun prefillTarget() {
        val peers = LanDiscoveryService.getInstance(requireContext()).getPeers()
        if (peers.size == 1) targetInput.setText(peers.values.first().displayId)
    }

    /**
     * Guard avoids scrolling to position -1 on an empty list.
     */
    private fun scrollToBottom() {
        if (adapter.itemCount > 0) recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
    }

    // ── Chat Adapter ──────────────────────────────────────────────────────────

    inner class ChatAdapter : RecyclerView.Adapter<ChatAdapter.MsgViewHolder>() {

        /**
         * items and seenIds hold the same ids; both are replaced together in setMessages and grown
         * together in addMessage.
         */
        private val items = mutableListOf<ChatMessageStore.ChatMessage>()
        private val seenIds = mutableSetOf<String>()

        fun setMessages(list: List<ChatMessageStore.ChatMessage>) {
            items.clear()
            seenIds.clear()
            items.addAll(list)
            list.forEach { seenIds.add(it.id) }  // seenIds musi być identyczne z items.ids
            notifyDataSetChanged()
        }

        /** Dodaje wiadomość jeśli jeszcze nie widziana. Zwraca true jeśli dodała nową. */
        fun addMessage(msg: ChatMessageStore.ChatMessage): Boolean {
            // New messages are appended at the end in arrival order, not sorted by ts.
            if (msg.id in seenIds) return false
            seenIds.add(msg.id)
            items.add(msg)
            notifyItemInserted(items.size - 1)
            return true
        }

        override fun getItemCount(): Int = items.size

        /**
         * One layout holds the sent, received and system variants; bind picks which one is
         * visible.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chat_message, parent, false)
            return MsgViewHolder(view)
        }

        override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
            holder.bind(items[position])
        }

        inner class MsgViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            private val bubbleSent: View = v.findViewById(R.id.bubbleSent)
            private val bubbleReceived: View = v.findViewById(R.id.bubbleReceived)
            private val systemMsg: TextView = v.findViewById(R.id.systemMessage)
            private val textSent: TextView = v.findViewById(R.id.textSent)
            private val textReceived: TextView = v.findViewById(R.id.textReceived)
            private val timeSent: TextView = v.findViewById(R.id.timeSent)
            private val timeReceived: TextView = v.findViewById(R.id.timeReceived)
            private val transportSent: TextView = v.findViewById(R.id.transportSent)
            private val transportRcv: TextView = v.findViewById(R.id.transportReceived)
            private val senderName: TextView = v.findViewById(R.id.senderName)

            fun bind(msg: ChatMessageStore.ChatMessage) {
                // Recycled holders keep their previous visibility, so all three variants are
                // hidden before one is shown.
                bubbleSent.visibility = View.GONE
                bubbleReceived.visibility = View.GONE
                systemMsg.visibility = View.GONE

                val time = timeFmt.format(Date(msg.ts))
                // Transports other than mqtt and lan get an empty label.
                val transportLabel = when (msg.transport) {
                    "mqtt" -> "• MQTT"
                    "lan" -> "• LAN"
                    else -> ""
                }

                // Any direction other than sent or received is shown as a centred system line
                // without time or transport.
                when (msg.direction) {
                    "sent" -> {
                        bubbleSent.visibility = View.VISIBLE
                        textSent.text = msg.text
                        timeSent.text = time
                        transportSent.text = transportLabel
                    }
                    "received" -> {
                        bubbleReceived.visibility = View.VISIBLE
                        textReceived.text = msg.text
                        timeReceived.text = time
                        transportRcv.text = transportLabel
                        senderName.text = msg.from
                    }
                    else -> {
                        systemMsg.visibility = View.VISIBLE
                        systemMsg.text = msg.text
                    }
                }
            }
        }
    }
}
