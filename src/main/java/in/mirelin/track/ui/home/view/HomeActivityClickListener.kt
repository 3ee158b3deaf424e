/*
 * A single click listener class serves several home-screen controls; the integer id fixed at
 * construction picks which action runs on the activity.
 */
package `in`.mirelin.track.ui.home.view

import android.content.Intent
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import `in`.mirelin.track.R
import `in`.mirelin.track.ui.panic.view.PanicButtonFragment
import `in`.mirelin.track.ui.search.view.SearchActivity
import `in`.mirelin.track.utils.Commons

class HomeActivityClickListener(private val id:Int,private val activity:HomeActivity):View.OnClickListener  {

    override fun onClick(view: View?) {
        // The clicked view is not used; only id decides the action, and any id outside 0 to 5
        // throws NullPointerException.
        when(id){
          0->  activity.slideDrawer()
          1->  activity.onBackPressed()
          // Ids 2 and 3 both open the search screen, but only 3 logs a tracking event first.
          2->  activity.executeIntent( Intent(activity, SearchActivity::class.java))
          3->  {
              Commons.track("User Clicked Search", "Home")
              activity.executeIntent(Intent(activity, SearchActivity::class.java))
          }
          // fragment container id
          4->  activity.addFragment(PanicButtonFragment(), true, null, R.id.flFragment, false)
          // Dismisses the panic UI by zeroing the last communication time and hiding both panic
          // views, then resets data before observing the socket again.
          5->  {
              activity.dataRepository.lastCommunicationTime = 0
              activity.findViewById<FrameLayout>(R.id.flPanicButton).visibility = View.GONE
              activity.findViewById<FloatingActionButton>(R.id.fabPanic).hide()
              activity.resetData()
              activity.observeSocketData()
          }
          else -> throw NullPointerException()
        }
    }

}
