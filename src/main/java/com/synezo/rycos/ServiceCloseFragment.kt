/*
 * Shows a full-screen countdown on a progress bar and, about ten seconds after it starts, asks its
 * listener to hide the app. The countdown state lives in fields that outlive the view. A
 * main-thread Handler drives the ticks by reposting countdownRunnable once a second. onPause drops
 * pending ticks but leaves isCountdownRunning true, so onResume reposts the runnable and continues
 * from the current value instead of restarting. The listener must be set with setListener before
 * the last tick, or the final onHideApp call is skipped.
 */
package com.synezo.rycos

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

class ServiceCloseFragment : Fragment() {

    private var listener: ServiceCloseListener? = null
    private var serviceStartTime: Long = 0L
    
    private val statsHandler = Handler(Looper.getMainLooper())
    private val countdownHandler = Handler(Looper.getMainLooper())

    private val statsUpdateRunnable = object : Runnable {
        override fun run() {
            statsHandler.postDelayed(this, 1000)
        }
    }

    interface ServiceCloseListener {
        fun onHideApp()
    }

    fun setListener(listener: ServiceCloseListener) {
        this.listener = listener
    }

    fun setServiceStartTime(startTime: Long) {
        this.serviceStartTime = startTime
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_impossible, container, false)
    }

    private lateinit var countdownProgressBar: ProgressBar
    /**
     * Also used as the bar's max, so each one-second tick lowers the bar by exactly one step.
     */
    private val initialCountdownSeconds = 10
    private var countdownValue = initialCountdownSeconds
    private var isCountdownRunning = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        countdownProgressBar = view.findViewById(R.id.countdownProgressBar)
        countdownProgressBar.max = initialCountdownSeconds
        countdownProgressBar.progress = initialCountdownSeconds

        // onViewCreated runs before onResume, so this normally starts the countdown, and onResume
        // then sees it running and only reschedules the next tick.
        if (!isCountdownRunning) {
            startCountdown()
        }
    }

    override fun onResume() {
        super.onResume()
        statsHandler.post(statsUpdateRunnable)
        if (!isCountdownRunning) {
            startCountdown()
        } else if (countdownValue > 0) {
            // Wznów animację jeśli zatrzymana
            countdownHandler.removeCallbacks(countdownRunnable)
            // The removeCallbacks just above keeps a single tick chain; posting on top of a tick
            // that is still queued would count down twice a second.
            countdownHandler.post(countdownRunnable)
        }
    }

    override fun onPause() {
        super.onPause()
        statsHandler.removeCallbacks(statsUpdateRunnable)
        if (isCountdownRunning) {
            countdownHandler.removeCallbacks(countdownRunnable)
            // Ważne: isCountdownRunning pozostaje true, aby wiedzieć, że trzeba wznowić
        }
    }

    private val countdownRunnable = object : Runnable {
        override fun run() {
            // Traced from 10, the runs show 10, 9 and so on down to 1 on the bar, each one
            // decrementing and rescheduling itself. The eleventh run, about ten seconds in, finds
            // 0, clears the running flag and fires onHideApp.
            if (countdownValue > 0) {
                countdownProgressBar.progress = countdownValue
                countdownValue--
                countdownHandler.postDelayed(this, 1000)
            } else {
                isCountdownRunning = false
                listener?.onHideApp()
            }
        }
    }

    private fun startCountdown() {
        if (isCountdownRunning && countdownValue < initialCountdownSeconds && countdownValue > 0) {
            // Jeśli jesteśmy w środku odliczania i tylko wznawiamy po pauzie z onResume
            countdownHandler.removeCallbacks(countdownRunnable)
            countdownHandler.post(countdownRunnable)
            return
        }

        isCountdownRunning = true
        countdownValue = initialCountdownSeconds
        countdownProgressBar.progress = countdownValue

        countdownHandler.removeCallbacks(countdownRunnable)
        countdownHandler.post(countdownRunnable)
    }
}
