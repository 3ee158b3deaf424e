/*
 * Shows stored notifications in a list, with a loading overlay and an empty-state message.
 * onCreateView sets the host HomeActivity's toolbar titles and inflates the layout. onViewCreated
 * then marks the view model's LiveData as LOADING and launches a coroutine that reads
 * notifications from the DAO. That coroutine posts either SUCCESS or ERROR. The observer
 * registered afterwards reacts to each state by hiding or showing clLoader, and then either builds
 * a NotificationsAdapter or shows the problem UI. The LiveData is the only state shared between
 * loading and rendering.
 */
package `in`.mirelin.track.ui.notifications.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.notifications.adapter.NotificationsAdapter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NotificationsFragment : BaseFragment<HomeActivity>() {

    val mViewModel by lazy {
        getViewModel(NotificationsViewModel::class)
    }
    lateinit var rvAdapter: NotificationsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title views belong to the activity layout, not to this fragment, so they are looked
        // up through mActivity. If mActivity or a view is missing, the !! throws a
        // NullPointerException.
        mActivity?.setTextOnToolbar(
            "Notifications", mActivity?.findViewById<TextView>(R.id.tvToolbarTitle)!!
        )
        mActivity?.setTextOnToolbar(
            mActivity?.getThisActivityTitle(HomeActivity::class.java.simpleName)!!,
            mActivity?.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!
        )
        mActivity?.showHideToolbar()
        return inflater.inflate(R.layout.fragment_notifications, container, false).also {
            mActivity?.adjustWindow(it.findViewById<FrameLayout>(R.id.flMain))
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // LOADING is set synchronously, before the query starts, so the observer added below first
        // receives it as the latest value and shows the loader.
        mViewModel.notifications.value = Resource(Resource.Status.LOADING, null, null)

        // Any exception from the DAO query becomes an ERROR resource carrying the exception text.
        // The ERROR branch below only hides the loader and never displays that text.
        val handler = CoroutineExceptionHandler { context, exception ->
            mViewModel.notifications.value =
                Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
        }

        // viewModelScope runs on the main dispatcher, so assigning value directly is allowed. The
        // query is tied to the view model's lifetime, not the view's.
        mViewModel.viewModelScope.launch(handler) {
            val notifList = mViewModel.dataRepository.dao.getNotifications()
            mViewModel.notifications.value = Resource(Resource.Status.SUCCESS, notifList, null)
        }
        // The observer is owned by the fragment rather than its view, so it outlives view
        // recreation. Removing earlier observers first stops duplicates from stacking when
        // onViewCreated runs again.
        mViewModel.notifications.removeObservers(this@NotificationsFragment)

        mViewModel.notifications.observe(this@NotificationsFragment, Observer {
            when (it.status) {
                Resource.Status.LOADING -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).apply {
                        visibility = View.VISIBLE
                    }
                }
                Resource.Status.SUCCESS -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).apply {
                        visibility = View.GONE
                    }
                    // Null data leaves the screen blank after hiding the loader, while an empty
                    // list shows "No Notifications found".
                    it.data?.let {
                        if (it.isNotEmpty()) {
                            rvAdapter = NotificationsAdapter(requireContext(), it)
                            requireView().findViewById<RecyclerView>(R.id.rvNotifications).apply {
                                this.adapter = rvAdapter
                            }
                            rvAdapter.notifyDataSetChanged()
                        } else {
                            showProblemUi(
                                "No Notifications found", requireView().findViewById(
                                    R.id.clProblem
                                )
                            )
                        }
                    }
                }
                Resource.Status.ERROR -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).apply {
                        visibility = View.GONE
                    }
                }
                else -> {}
            }
        })

    }

}
