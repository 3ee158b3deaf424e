/*
 * Supplies shared behaviour for the app's activities: fragment add and replace with enter
 * transitions, keyboard control, starting activities for a result, status bar styling, logout,
 * vehicle selection and switching the map type. Koin resolves the preferences and repository when
 * the activity object is built. onCreate creates the toaster and forwards connectivity events into
 * dataRepository.isOnline. onResume scans the device networks and, when WIFI or MOBILE is
 * connected, dismisses and clears the snackbar held in Commons.
 */
package `in`.mirelin.track.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.transition.Fade
import androidx.transition.Slide

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.iid.FirebaseInstanceId

import `in`.mirelin.network.Event
import `in`.mirelin.network.NetworkEvents
import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.persistence.AppPreferences
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.MixPanelHelper
import `in`.mirelin.track.utils.toast.ApplicationToaster

import java.util.Date

import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.get

open class BaseActivity : AppCompatActivity(), KoinComponent {

    /**
     * Read once, when the activity object is built, and used by every fragment transaction below.
     */
    val fm: FragmentManager = supportFragmentManager
    val appPreferences: AppPreferences = get()
    val dataRepository: DataRepository = get()
    /**
     * The request code that executeIntent passes to every startActivityForResult call.
     */
    val ACTIVITY_RESULT_CODE = 786
    /**
     * While this is null, toggleSatelliteView changes nothing.
     */
    var mGoogleMap: GoogleMap? = null
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var toaster: ApplicationToaster

    fun log(msg: String) = Log.d(javaClass.simpleName, msg)

    fun error(msg: String?) = Log.e(javaClass.simpleName, msg)

    fun setTextOnToolbar(title: String, textView: TextView) {
        textView.text = title
    }

    /**
     * The bundle replaces the fragment's arguments, and passing null clears them. Only one
     * transition is set: none if animation is false, Slide if withSlide is true, and Fade
     * otherwise.
     */
    fun addFragment(
        fragment: Fragment, addToBackStack: Boolean, bundle: Bundle? = Bundle(),
        containerId: Int, withSlide: Boolean = true, animation: Boolean = true
    ) {
        fragment.arguments = bundle
        ensureSaneDefaultProperties(fragment, animation, withSlide)
        addFragmentToStack(fragment, addToBackStack, containerId)
    }

    /**
     * Both the tag and the back stack name are the fragment's simple class name, so adding the
     * same class twice gives two fragments with one tag. Add places the fragment over any
     * fragments already in the container.
     */
    private fun addFragmentToStack(
        fragment: Fragment,
        addToBackStack: Boolean,
        container: Int
    ) {
        fm.beginTransaction().apply {
            add(container, fragment, fragment.javaClass.simpleName)
            if (addToBackStack) {
                addToBackStack(fragment.javaClass.simpleName)
            }
        }.commit()
    }

    private fun ensureSaneDefaultProperties(
        fragment: Fragment,
        useAnimation: Boolean,
        withSlide: Boolean
    ) {
        if (useAnimation) {
            if (withSlide) {
                fragment.enterTransition = Slide()
            } else {
                fragment.enterTransition = Fade()
            }
        }
    }

    /**
     * The container must hold a BaseFragment. If it is empty or holds another type, the cast
     * throws.
     */
    fun getCurrentFragment(container: Int): BaseFragment<*> {
        return fm.findFragmentById(container) as BaseFragment<*>
    }

    /**
     * For example, "LiveScreenActivity" gives "LiveScreen", and a name without "Activity" comes
     * back unchanged.
     */
    fun getThisActivityTitle(activityName: String) = activityName.substringBeforeLast("Activity")

    /**
     * Non-null only when this activity was started for a result. A caller named
     * "...view.LauncherActivity" gives "Launcher".
     */
    fun getPreviousActivityTitle(): String? {
        return this.callingActivity?.shortClassName?.substringAfterLast(".")
            ?.substringBeforeLast("Activity")
    }

    /**
     * Replace removes the fragments already in the container, unlike addFragment. When animated,
     * the transition is always Fade.
     */
    fun replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean,
        bundle: Bundle?,
        containerId: Int,
        withAnimation: Boolean = true
    ) {
        if (withAnimation) {
            fragment.enterTransition = Fade()
        }
        fragment.arguments = bundle
        fm.beginTransaction()
            .apply {
                replace(containerId, fragment, fragment.javaClass.simpleName)
                if (addToBackStack) {
                    addToBackStack(fragment.javaClass.simpleName)
                }
            }.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toaster = ApplicationToaster(this)
        // The observer follows this activity's lifecycle. It handles only ConnectivityEvent and
        // ignores all other events.
        NetworkEvents.observe(this, Observer {
            when (it) {
                is Event.ConnectivityEvent -> {
                    dataRepository.isOnline = it.isConnected
                }
            }
        })
    }

    /**
     * This check only clears the snackbar. dataRepository.isOnline is set only by the observer in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        var wifiHasInternet = false
        var mobileHasInternet = false
        //app online check
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only networks whose type name is WIFI or MOBILE, ignoring case, count as online here.
        // Any other type leaves both flags false.
        val allNetworks = cm.allNetworkInfo
        for (networkInfo in allNetworks) {
            if (networkInfo.typeName.equals("WIFI", ignoreCase = true)) {
                if (networkInfo.isConnected)
                    wifiHasInternet = true
            }
            if (networkInfo.typeName.equals("MOBILE", ignoreCase = true)) {
                if (networkInfo.isConnected)
                    mobileHasInternet = true
            }
        }
        // When online, a snackbar that is showing is dismissed, and both static references are
        // cleared even if it was not shown.
        if (wifiHasInternet || mobileHasInternet) {
            if (Commons.sBar != null) {
                if (Commons.sBar?.isShown!!) {
                    Commons.sBar?.dismiss()
                }
                Commons.sBar = null
                Commons.sBarTextView = null
            }
        }
    }

    fun hideKeyboard() {
        val view = this.currentFocus
        // With no focused view nothing is hidden. The View created here is discarded.
        if (view == null) {
            View(this)
        } else {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun showKeyboard(view: View) {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is only a request, and the view normally needs focus for the keyboard to
        // appear.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun executeIntent(
        intent: Intent,
        finishAfter: Boolean = false,
        bundle: Bundle? = null
    ) {
        // Extras are merged into the intent only when a bundle is given.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, ACTIVITY_RESULT_CODE)

        if (finishAfter) {
            finish()
        }
    }

    /**
     * Clears the translucent status flag and asks the window to draw its own status bar background
     * in light gray. The view is then marked to fit the system windows.
     */
    fun adjustWindow(view: View?) {
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.window?.statusBarColor = ContextCompat.getColor(this, R.color.mdtp_light_gray)
        view?.fitsSystemWindows = true
        view?.requestFitSystemWindows()
    }

    /**
     * The Firebase token deletion runs asynchronously and both of its callbacks are empty.
     * Preferences are cleared, model data is reset and the launcher is opened straight away,
     * without waiting for the deletion.
     */
    fun logout(model: BaseViewModel) {
        val token = appPreferences.getUser()?.token
        if (token != null) {
            val instanceData = FirebaseInstanceId.getInstance()
            // The success listener runs on the main thread.
            instanceData.instanceId.addOnSuccessListener(TaskExecutors.MAIN_THREAD, { result ->
                val firebaseToken = result.token
                model.deleteFirebaseToken(firebaseToken, token, {

                }, {
                    //DO NOTHING
                })
            })
        }

        appPreferences.logOut()
        model.resetData()
        executeIntent(Intent(this, LauncherActivity::class.java), true)
    }

    fun onVehicleClick(gprsModel: GprsModel?) {
        // A null model does nothing.
        if (gprsModel != null) {
            val currentTime = Date().time
            //if last data was before 120 seconds then set speed to 0
            if (currentTime - (gprsModel.gprsProcessTime?.toLong() ?: 0) > 120000) {
                gprsModel.speed = 0.0
            }
            val bundle = Bundle()
            bundle.putParcelable("gprsModel", gprsModel)
            // If the vehicle id, the vehicle info or the vehicle number is null, these !!
            // operators throw NullPointerException.
            dataRepository.selectedVehicleId = gprsModel.vehicleId!!
            dataRepository.selectedVehicleNumber = gprsModel.vehicleInfo!!.vehicleNo!!
            val jsonObject = JSONObject()
                .accumulate("number", gprsModel.vehicleInfo!!.vehicleNo!!)
                .accumulate("id", gprsModel.vehicleId!!)
                .accumulate("model", gprsModel.vehicleInfo?.modelInfo?.model)
            val properties = JSONObject()
            properties.put("Screen", "Home")
            properties.put("Application", "Track")
            properties.put("Platform", "Android")
            // Every key of jsonObject is copied into properties through getString, so the numeric
            // id is stored as a string.
            val keys = jsonObject.names();
            if (jsonObject.length() > 0) {
                for (i in 0 until keys.length()) {
                    val key = keys.getString(i);
                    properties.put(key, jsonObject.getString(key));
                }
            }
            // The event is sent only if the user has not opted out of tracking. The !! throws if
            // MixPanelHelper.mixpanel is null.
            if (!MixPanelHelper.mixpanel!!.hasOptedOutTracking()) {
                MixPanelHelper.mixpanel!!.track("User Clicked On Vehicle Marker Info Window", properties);
            }
            // LiveScreenActivity receives the model in its extras under the key "gprsModel".
            executeIntent(Intent(this, LiveScreenActivity::class.java), false, bundle)
        }
    }

    fun toggleSatelliteView(enable: Boolean) {
        // The change runs 300 ms later on the looper of the calling thread.
        Handler().postDelayed({
            if (enable) {
                mGoogleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            } else {
                mGoogleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }, 300)
    }
}
