/*
 * Shows a settings screen inside the home activity. On creation it sets the toolbar title and the
 * previous-screen title, shows or hides the toolbar, and fits the inflated layout to the window.
 * Once the view exists, it binds two switches to stored preferences, and the satellite switch also
 * changes the activity's map view. A reset-password link appears only for users flagged as email
 * users. Tapping it runs a reCAPTCHA check, and a non-empty token is stored in
 * ChangePassFragment.token before that fragment is added.
 */
package `in`.mirelin.track.ui.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.switchmaterial.SwitchMaterial
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.launcher.view.LauncherActivity

class SettingsFragment: BaseFragment<HomeActivity>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The `!!` on findViewById makes a missing toolbar title view throw rather than be
        // skipped.
        mActivity?.let { homeActivity ->
            homeActivity.setTextOnToolbar("Settings", homeActivity.findViewById<TextView>(R.id.tvToolbarTitle)!!)
        }
        // The previous-screen label is the title the activity holds under HomeActivity's simple
        // name; a null title throws.
        mActivity?.let { homeActivity ->
            homeActivity.setTextOnToolbar(
                homeActivity.getThisActivityTitle(HomeActivity::class.java.simpleName)!!,
                homeActivity.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!
            )
        }
        mActivity?.showHideToolbar()
        // The view is not attached to the container here. The flMain frame passed to adjustWindow
        // comes from this freshly inflated layout.
        return inflater.inflate(R.layout.fragment_settings, container, false).also {
            mActivity?.adjustWindow(it.findViewById<FrameLayout>(R.id.flMain))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The stored state is applied before the listener is attached, so restoring it neither
        // writes the preference back nor toggles the map.
        view.findViewById<SwitchMaterial>(R.id.swSatellite).isChecked =
            appPreferences.satellitePreference
        view.findViewById<SwitchMaterial>(R.id.swSatellite)?.setOnCheckedChangeListener { _, isChecked ->
            appPreferences.setBoolean("isSatelliteViewEnabled", isChecked)
            mActivity?.toggleSatelliteView(isChecked)
        }
        // The notification flag reads as false when it was never stored, and changing it only
        // updates the preference.
        view.findViewById<SwitchMaterial>(R.id.swNotification).isChecked =
            appPreferences.preferences.getBoolean("isNotificationEnabled", false)
        view.findViewById<SwitchMaterial>(R.id.swNotification)?.setOnCheckedChangeListener { _, isChecked ->
            appPreferences.setBoolean("isNotificationEnabled", isChecked)
        }
        // A missing EMAIL_USER key counts as not an email user, which hides the link.
        val isEmailUser = appPreferences.preferences.getBoolean("EMAIL_USER", false)
        if(isEmailUser == true) {
            view.findViewById<TextView>(R.id.tvResetPass).visibility = View.VISIBLE
        }
        else {
            view.findViewById<TextView>(R.id.tvResetPass).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tvResetPass).setOnClickListener {
            // Passing the activity scopes both listeners to its lifecycle; `activity!!` throws if
            // the fragment is detached when tapped.
            SafetyNet.getClient(activity!!).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY").addOnSuccessListener(activity!!,
                OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse> { recaptchaTokenResponse ->
                    if (recaptchaTokenResponse.tokenResult.isEmpty()) {
                        // An empty token ends the flow here without opening any screen.
                        return@OnSuccessListener
                    }
                    handleVerify(recaptchaTokenResponse.tokenResult)
                },
            ).addOnFailureListener(activity!!) { e ->
                if (e is ApiException) {
                    // An ApiException is logged by its readable status name; any other failure
                    // logs its message.
                    Log.d(
                        LauncherActivity::class.simpleName,
                        "Error message: ${CommonStatusCodes.getStatusCodeString(e.statusCode)}"
                    )
                } else {
                    Log.d(
                        LauncherActivity::class.simpleName,
                        "Unknown type of error: ${e.message}"
                    )
                }
            }
        }
    }

    // Opens the change-password screen with the verified reCAPTCHA token
    private fun handleVerify(token: String?) {
        mActivity?.let {
            // A null token is stored as an empty string.
            ChangePassFragment.token = token ?: ""
            it.addFragment(ChangePassFragment(), true, containerId = R.id.flFragment, animation = false)
        }
    }

}
