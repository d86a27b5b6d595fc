/*
 * Shows a loading screen whose indeterminate progress bar cycles its tint through a fixed set of
 * app colours without end. onViewCreated finds the bar and starts a ValueAnimator. On each
 * animation frame, the blended colour is applied to the bar's indeterminate drawable as a colour
 * filter. The animator is kept in a field so onDestroyView can cancel it and drop the reference,
 * which stops updates to the discarded view.
 */
package com.synezo.rycos

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment

class ServiceStartingFragment : Fragment() {
    
    private var colorAnimator: ValueAnimator? = null
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_starting, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        startColorAnimation(progressBar)
    }
    
    private fun startColorAnimation(progressBar: ProgressBar) {
        // The list starts and ends with primary_blue, so the restart at the end of each cycle
        // shows no colour jump.
        val colors = intArrayOf(
            ContextCompat.getColor(requireContext(), R.color.primary_blue),
            ContextCompat.getColor(requireContext(), R.color.primary_red),
            ContextCompat.getColor(requireContext(), R.color.primary_blue_dark),
            ContextCompat.getColor(requireContext(), R.color.primary_blue)
        )
        
        // ArgbEvaluator blends channel by channel between neighbouring values; four colours give
        // three segments, each about a third of the 1000 ms cycle.
        colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), *colors.toTypedArray()).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            
            addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                // SRC_IN keeps the drawable's shape but replaces its colour; the safe call skips
                // frames when the bar has no indeterminate drawable.
                progressBar.indeterminateDrawable?.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
                )
            }
        }
        colorAnimator?.start()
    }
    
    override fun onDestroyView() {
        // Cancel before the view goes away, because the update listener holds the old progress
        // bar.
        colorAnimator?.cancel()
        colorAnimator = null
        super.onDestroyView()
    }
}
