package `in`.mirelin.track.ui.home.view

import android.content.Intent
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import `in`.mirelin.track.R
import `in`.mirelin.track.ui.panic.view.PanicButtonFragment
import `in`.mirelin.track.ui.search.view.SearchActivity
import `in`.mirelin.track.utils.Commons

/**
 * One listener per action, chosen by the id given at construction rather than by the clicked view.
 */
class HomeActivityClickListener(private val id:Int,private val capture:HomeActivity):View.OnClickListener  {

    override fun onClick(view: View?) {
        when(id){
          0->  capture.slideDrawer()
          1->  capture.onBackPressed()
          2->  capture.executeIntent( Intent(capture, SearchActivity::class.java))
          3->  {
              Commons.track("User Clicked Search", "Home")
              capture.executeIntent(Intent(capture, SearchActivity::class.java))
          }
          // fragment container id
          4->  capture.addFragment(PanicButtonFragment(), true, null, R.id.flFragment, false)
          5->  {
              // Resets the last communication time to zero before clearing data, then hides the
              // panic views and observes the socket again.
              capture.dataRepository.lastCommunicationTime = 0
              capture.findViewById<FrameLayout>(R.id.flPanicButton).visibility = View.GONE
              capture.findViewById<FloatingActionButton>(R.id.fabPanic).hide()
              capture.resetData()
              capture.observeSocketData()
          }
          else -> throw NullPointerException()
        }
    }

}
