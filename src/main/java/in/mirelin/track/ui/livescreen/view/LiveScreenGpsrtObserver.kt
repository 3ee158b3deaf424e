package `in`.mirelin.track.ui.livescreen.view

import android.animation.ValueAnimator
import android.os.Handler
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator

import androidx.lifecycle.Observer

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.rest.Resource

/**
 * Observes a Resource stream for the selected vehicle. On SUCCESS it stores the new GprsModel,
 * animates the marker and camera toward the new fix, updates the marker icon and rotates the
 * marker to the new heading. On ERROR it shows the message.
 */
class LiveScreenGpsrtObserver(private val liveScreenActivity: LiveScreenActivity) : Observer<Any> {
    override fun onChanged(resource: Any?) {
        // The cast throws ClassCastException if anything other than a Resource is emitted.
        when ((resource as Resource<*>).status) {
            // A SUCCESS with null data does nothing. The marker, camera and rotation keep their
            // last state.
            Resource.Status.SUCCESS ->
                resource.data?.let {
                    // The new fix replaces gprsModel before anything else reads it. A payload that
                    // is not a GprsModel throws ClassCastException.
                    liveScreenActivity.gprsModel = it as GprsModel
                    // A fix without a latitude or longitude throws here, before any move or
                    // rotation starts.
                    liveScreenActivity.vehicleTooltipWindowItem.latitude = it.latitude!!
                    liveScreenActivity.vehicleTooltipWindowItem.longitude = liveScreenActivity.gprsModel!!.longitude!!

                    // This is read before the new move starts, so a move that is still running
                    // continues from wherever the marker is now. It is null when no marker exists.
                    val startPosition: LatLng? = liveScreenActivity.markerDetail?.position

                    // Cancel any pending step of the previous move before replacing the handler.
                    // Otherwise two runnables would drive the same marker toward different
                    // targets.
                    liveScreenActivity.mHandler?.let { handler ->
                        liveScreenActivity.mTaskRunnable?.let { runnable -> handler.removeCallbacks(runnable) }
                    }
                    // The handler is created on the observer's thread, which for LiveData is the
                    // main thread, so every step of the move runs there.
                    liveScreenActivity.mHandler = Handler()

                    // Start time and duration are passed to the runnable, which derives
                    // the fraction of the 3000 ms move from the time elapsed since this moment.
                    val start = SystemClock.uptimeMillis()
                    val interpolator = AccelerateDecelerateInterpolator()
                    // 3 * 1000 gives 3000 ms, which must stay equal to the camera duration passed
                    // below.
                    val durationInMs = (3 * 1000).toFloat()
                    // Null when the fix lacks a coordinate. By then the tooltip assignments above
                    // have already thrown on a null latitude or longitude.
                    val finalPosition = if (liveScreenActivity.gprsModel != null && liveScreenActivity.gprsModel!!.latitude != null && liveScreenActivity.gprsModel!!.longitude != null) LatLng(
                        liveScreenActivity.gprsModel!!.latitude!!.toDouble(), liveScreenActivity.gprsModel!!.longitude!!.toDouble()
                    ) else null

                    // The camera pans over the same 3000 ms as the marker, so the map and the
                    // marker arrive together.
                    if (liveScreenActivity.mGoogleMap != null)
                        liveScreenActivity.mGoogleMap!!.animateCamera(
                            CameraUpdateFactory.newLatLng(finalPosition),
                            3000,
                            LiveScreenActivityUpdateSelectedVehicleGpsCallback())

                    liveScreenActivity.mTaskRunnable = LiveScreenMarkerMoveRunnable(liveScreenActivity, start, durationInMs, interpolator, startPosition, finalPosition)
                    // The first step runs on the next pass of the message loop, and the runnable
                    // then reposts itself.
                    liveScreenActivity.mHandler?.post(liveScreenActivity.mTaskRunnable!!)


                    // Only IllegalArgumentException is caught. A bucket with a null bucketId
                    // throws NullPointerException from the sort and escapes.
                    try {
                        liveScreenActivity.markerDetail?.let { marker ->
                            val viewModel = liveScreenActivity.mViewModel
                            val context = liveScreenActivity.applicationContext
                            // After sorting, prefer the first bucket whose id lies in 3..7; with no
                            // bucket the icon is the unknown state's
                            val bucketId = liveScreenActivity.gprsModel?.bucket
                                ?.sortedWith(compareBy { model -> model.bucketId!! })
                                ?.maxByOrNull { model -> if (model.bucketId!! in 3..7) 1 else 0 }
                                ?.bucketId
                            // For example, ids 9, 4 and 6 sort to 4, 6, 9 and 4 is picked, while
                            // ids 1 and 9 give 1, because maxByOrNull keeps the first of equal
                            // keys. find returns null when no BucketType has that id.
                            marker.setIcon(
                                viewModel.getIconFromState(
                                    context,
                                    BucketType.values().find { type -> type.id == bucketId }
                                )
                            )
                        }
                    } catch (exception: IllegalArgumentException) {
                        exception.printStackTrace()
                    }

                    when {
                        // Headings wrap at 360. Going from 30 to 300 this way animates 30→0, then
                        // 360→300, turning 90° instead of 270°.
                        liveScreenActivity.oldRotation < 90 && liveScreenActivity.gprsModel!!.direction!!.toFloat() > 270 -> {

                            // Both animators start together and set the same rotation. The 5000 ms
                            // one ends first, so the 15000 ms one from 360 sets the final angle.
                            val valueAnimator = ValueAnimator.ofFloat(liveScreenActivity.oldRotation, 0f)
                            valueAnimator.duration = 5000
                            valueAnimator.addUpdateListener(LiveScreenActivityRotationListener(0, liveScreenActivity))
                            valueAnimator.interpolator = AccelerateInterpolator()
                            valueAnimator.start()

                            val valueAnimator1 = ValueAnimator.ofFloat(360f, liveScreenActivity.gprsModel!!.direction!!.toFloat())
                            valueAnimator1.duration = 15000
                            valueAnimator1.addUpdateListener(LiveScreenActivityRotationListener(1, liveScreenActivity))
                            valueAnimator1.interpolator = AccelerateInterpolator()
                            valueAnimator1.start()
                        }
                        // Going from 300 to 30 animates 300→360, then 0→30, so the marker turns
                        // forward across north.
                        liveScreenActivity.oldRotation > 270 && liveScreenActivity.gprsModel!!.direction!!.toFloat() < 90 -> {
                            // Both run for 15000 ms and write the same rotation on every frame
                            // until they end.
                            val valueAnimator = ValueAnimator.ofFloat(liveScreenActivity.oldRotation, 360f)
                            valueAnimator.duration = 15000
                            valueAnimator.addUpdateListener(LiveScreenActivityRotationListener(2, liveScreenActivity))
                            valueAnimator.interpolator = AccelerateInterpolator()
                            valueAnimator.start()

                            val valueAnimator1 = ValueAnimator.ofFloat(0f, liveScreenActivity.gprsModel!!.direction!!.toFloat())
                            valueAnimator1.duration = 15000
                            valueAnimator1.addUpdateListener(LiveScreenActivityRotationListener(3, liveScreenActivity))
                            valueAnimator1.interpolator = AccelerateInterpolator()
                            valueAnimator1.start()
                        }
                        else -> {
                            // For example, 90 to 180 turns forward by 90° over 20000 ms. 200 to 10
                            // matches neither wrap case and turns back through 190°.
                            val animator =
                                ValueAnimator.ofFloat(liveScreenActivity.oldRotation, liveScreenActivity.gprsModel!!.direction!!.toFloat())
                            animator.duration = 20000
                            animator.addUpdateListener(LiveScreenActivityRotationListener(4, liveScreenActivity))
                            animator.interpolator = AccelerateInterpolator()
                            animator.start()
                        }
                    }
                    // Store the target as the starting angle for the next update's wrap check,
                    // even though the animators are still running.
                    liveScreenActivity.oldRotation = liveScreenActivity.gprsModel!!.direction!!.toFloat()

                    // Runs after gprsModel is replaced, so it sees the new fix.
                    liveScreenActivity.setGpsrtData()
                }
            Resource.Status.LOADING -> {}
            Resource.Status.ERROR -> {
                // An ERROR without a message throws here.
                liveScreenActivity.toaster.show(resource.message!!)
            }
            else -> {}
        }
    }
}
