/*
 * Runnable that puts the home screen into its loading state: it starts the shimmer and shows the
 * shimmer layout and both progress bars, while hiding the title text and the refresh button. Each
 * lookup is null-safe, so any view that is missing is skipped.
 */
package `in`.mirelin.track.ui.home.view

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import `in`.mirelin.track.R

class ShimmerStartTask(
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        activity.findViewById<ShimmerFrameLayout?>(R.id.shimmerLay)?.apply {
            startShimmer()
        }
        activity.findViewById<FrameLayout?>(R.id.shimmerLay)?.isVisible = true
        activity.findViewById<TextView?>(R.id.tvMirelinTextFinal)?.isGone = true
        // isInvisible keeps the search icon's space in the layout, while isGone removes the title
        // and refresh button from it.
        activity.findViewById<ImageView?>(R.id.ivSearch)?.isInvisible = true
        activity.findViewById<ProgressBar?>(R.id.pbLoader)?.isVisible = true
        activity.findViewById<ProgressBar?>(R.id.pbBucketLoader)?.isVisible = true
        activity.findViewById<FloatingActionButton?>(R.id.fabRefresh)?.isGone = true
    }
}
