/*
 * Base fragment that takes shared dependencies from Koin and keeps a typed reference to its host
 * activity. The preferences and repository are resolved when the fragment is constructed, so Koin
 * must already be started, while mActivity and toaster are set only in onAttach. showProblemUi
 * shows an error panel with its retry button hidden.
 */
package `in`.mirelin.track.base

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.persistence.AppPreferences
import `in`.mirelin.track.utils.toast.ApplicationToaster
import org.koin.core.KoinComponent
import org.koin.core.get

open class  BaseFragment<T> : Fragment(), KoinComponent {
    var mActivity:T? =null
    lateinit var toaster: ApplicationToaster

    var appPreferences = get<AppPreferences>()
    var dataRepository = get<DataRepository>()

    fun error(s: String): Int {
        return Log.e(javaClass.simpleName, s)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // T is erased at runtime, so this cast is not checked against T here.
        mActivity=context as T
        toaster = ApplicationToaster(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showProblemUi(error: String?,view: View?){

        // A null view, for example before onCreateView, leaves the UI unchanged.
        if(view!=null) {
            view.findViewById<ConstraintLayout>(R.id.clProblem).visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.clProblem).findViewById<MaterialButton>(R.id.btRetry).visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.clProblem).findViewById<TextView>(R.id.tvProblem).text = error
        }
    }

}
