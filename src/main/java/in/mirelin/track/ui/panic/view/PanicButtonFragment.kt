/*
 * Lists the vehicles in the panic-button bucket and lets the user resolve them. onCreateView sets
 * the toolbar titles and inflates the layout. onViewCreated takes the bucket list from the view
 * model's repository, hands it to the adapter and keeps it as vehicleList. A tap on a resolve
 * button reaches onItemTap, which asks the view model to resolve that vehicle. On success it
 * removes the entry from the bucket list and refreshes the adapter; on error it shows the message
 * as a toast.
 */
package `in`.mirelin.track.ui.panic.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.panic.adapter.PanicButtonAdapter

import kotlinx.android.synthetic.main.fragment_panic_button.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class PanicButtonFragment: BaseFragment<HomeActivity>(), PanicButtonAdapter.ItemListener, KoinComponent {
    private val mViewModel: PanicButtonViewModel by viewModel()
    private lateinit var rvAdapter: PanicButtonAdapter

    private var vehicleList = listOf<Int>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity?.setTextOnToolbar("Panic Button", mActivity?.findViewById<TextView>(R.id.tvToolbarTitle)!!)
        // The second title is the home activity's title, looked up by its class simple name;
        // either !! throws if the lookup or the view is null.
        mActivity?.setTextOnToolbar(mActivity?.getThisActivityTitle(HomeActivity::class.java.simpleName)!!, mActivity?.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!)
        mActivity?.showHideToolbar()
        return inflater.inflate(R.layout.fragment_panic_button, container, false).also {
            mActivity?.adjustWindow(it.findViewById<FrameLayout>(R.id.flMain))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemTap(position: Int) {
        // Adapter positions index vehicleList, because the adapter was built on the same list.
        val vehicleId = vehicleList[position]
        mViewModel.resolvePanicButton(vehicleId,
            onResponse = {
                // The row is found again by its vehicle, as an earlier resolve may have moved it.
                val index = vehicleList.indexOf(vehicleId)
                if (index >= 0) {
                    dataRepository.bucketMap[BucketType.PANIC_BTN.id]?.removeAt(index)
                    // This animates the removal of one row at the found index, for example index 2
                    // after the third vehicle resolves.
                    rvAdapter.notifyItemRangeRemoved(index, 1)
                }
                rvAdapter.notifyDataSetChanged()
            },
            onError = {toaster.show(it)})
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = mViewModel.dataRepository.bucketMap[BucketType.PANIC_BTN.id]
        // A missing or empty bucket returns early, so no adapter is attached and rvAdapter stays
        // uninitialised. No row exists, so onItemTap cannot run.
        if (list.isNullOrEmpty())
            return
        // vehicleList and the adapter's mValues are this same list object, so removing from it
        // changes both.
        vehicleList = list
        rvAdapter = PanicButtonAdapter(requireContext(), list, this)
        requireView().findViewById<RecyclerView>(R.id.rvPanicButton).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }
}
