package `in`.mirelin.track.ui.livescreen.view

import android.animation.ValueAnimator

/**
 * Turns the selected vehicle's marker to each heading of a rotation animator; index tells which of
 * the observer's animators (0 to 4) it serves, and all of them turn the marker the same way.
 */
class LiveScreenActivityRotationListener(
    private val index: Int,
    private val activity: LiveScreenActivity
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Each update overwrites the rotation outright, so when two animators run at once the last
        // one to update sets the angle. With no marker present, the frame does nothing.
        activity.markerDetail?.rotation = animation.animatedValue as Float
    }
}
