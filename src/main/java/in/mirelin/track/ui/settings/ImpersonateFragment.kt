/*
 * Shows a screen where a user types a username to impersonate, then either switches the app into
 * that user's session or reports the error inline. The fragment can be hosted by HomeActivity or
 * LauncherActivity, and each branch checks the host type before acting. A tap on the impersonate
 * button sends the text to LauncherViewModel.impersonate with a success callback and an error
 * callback. The success path records a Mixpanel event and hands control to the host. The error
 * path either logs the user out on an "EXPIRED" message or shows the message below the field.
 */
package `in`.mirelin.track.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.ui.launcher.view.LauncherViewModel
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.MixPanelHelper

import org.json.JSONObject

import org.koin.androidx.viewmodel.ext.android.viewModel

class ImpersonateFragment : BaseFragment<HomeActivity>() {
    /**
     * Koin supplies this view model scoped to the fragment, so its impersonate and reset calls act
     * on the fragment's own instance, not the host's.
     */
    private val mViewModel: LauncherViewModel by viewModel()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the Home host gets the toolbar titles; the !! throws if either toolbar TextView is
        // missing from the host layout.
        if (activity is HomeActivity) {
            mActivity?.setTextOnToolbar(
                "Impersonate",
                mActivity?.findViewById<TextView>(R.id.tvToolbarTitle)!!
            )
            mActivity?.setTextOnToolbar(
                "Home",
                mActivity?.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!
            )
        }
        return inflater.inflate(R.layout.fragment_impersonate, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fires each time the view is created, so returning to this screen records the event
        // again.
        Commons.track("User Reached Impersonation Screen","Impersonation")
        requireView().findViewById<MaterialButton>(R.id.impersonateButton).setOnClickListener {
            val username = requireView().findViewById<TextInputEditText>(R.id.impersonateUsername).text
            // Rejects only null or zero-length input; a username made only of spaces passes and is
            // sent as is.
            if (username != null && username.isNotEmpty()) {
                // The progress bar is shown and the button disabled until a callback answers, so a
                // second tap cannot start another request in the meantime.
                requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.impersonateButton).isEnabled = false
                mViewModel.impersonate(
                    requireView().findViewById<TextInputEditText>(R.id.impersonateUsername).text.toString(),
                    { userLoaded ->
                        val properties = JSONObject().accumulate(
                            "Impersonate User",
                            requireView().findViewById<TextInputEditText>(R.id.impersonateUsername).text.toString()
                        )
                        // For the username "driver01", the event carries Screen=Impersonation,
                        // Application=Track, Platform=Android and "Impersonate User"=driver01; a
                        // key repeated in properties would overwrite the common value.
                        val eventProperties = JSONObject()
                        eventProperties.put("Screen", "Impersonation")
                        eventProperties.put("Application", "Track")
                        eventProperties.put("Platform", "Android")
                        // Screen-specific properties are added after the common ones
                        if (properties.length() > 0) {
                            // names() returns null for an empty JSONObject, which the length check
                            // above rules out.
                            val names = properties.names()
                            for (i in 0 until names.length()) {
                                val key = names.getString(i)
                                eventProperties.put(key, properties.getString(key))
                            }
                        }
                        // Throws if MixPanelHelper.mixpanel was never set; the event is sent only
                        // while the user has not opted out.
                        val mixpanel = MixPanelHelper.mixpanel!!
                        if (!mixpanel.hasOptedOutTracking()) {
                            mixpanel.track("User Clicked Impersonate", eventProperties)
                        }

                        // The progress bar and button are restored before navigation, in case the
                        // view stays visible.
                        requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.GONE
                        requireView().findViewById<MaterialButton>(R.id.impersonateButton).isEnabled =
                            true

                        // The host may be LauncherActivity or HomeActivity; from Home, the old
                        // user's feed and vehicles are dropped as on logout, a fresh
                        // LauncherActivity is started so the impersonated user's session loads
                        // from scratch, and Home is finished so back does not return to the old
                        // user.
                        if (activity is LauncherActivity) {
                            (activity as LauncherActivity).goToMainActivity()
                        } else {
                            // Any host other than LauncherActivity is cast to HomeActivity, and
                            // this cast throws if the host is something else.
                            val homeActivity = activity as HomeActivity
                            // The socket is stopped before the data is reset, so no socket update
                            // arrives for the old user after the reset.
                            homeActivity.mViewModel.stopSocket()
                            homeActivity.mViewModel.resetData()
                            val intent = Intent(homeActivity, LauncherActivity::class.java)
                            homeActivity.executeIntent(intent, true)
                            homeActivity.finish()
                        }
                    },
                    { errMsg ->
                        if (errMsg == "EXPIRED") {
                            // "EXPIRED" is the only error text that triggers a logout; any other
                            // text is shown inline.
                            toaster.show("Token Expired")
                            // The auth token is captured here before logOut runs below, so the
                            // later asynchronous Firebase token delete still has it; both
                            // callbacks of that delete are empty, so its result is ignored.
                            appPreferences.getUser()?.token?.let { authToken ->
                                FirebaseInstanceId.getInstance().instanceId
                                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD) { result ->
                                        mViewModel.deleteFirebaseToken(
                                            result.token,
                                            authToken,
                                            {},
                                            {})
                                    }
                            }
                            // Stored preferences and view-model data are cleared before the
                            // host logs out, so no stale user survives; the launcher starts its
                            // login again.
                            appPreferences.logOut()
                            mViewModel.resetData()
                            if (activity is LauncherActivity) {
                                (activity as LauncherActivity).logout(mViewModel)
                            } else {
                                (activity as HomeActivity).logout()
                            }
                        } else {
                            // Other errors keep the user on this screen: the button works again,
                            // and the message is shown in red with a leading asterisk, so "User
                            // not found" reads "*User not found".
                            requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.GONE
                            requireView().findViewById<MaterialButton>(R.id.impersonateButton).isEnabled =
                                true
                            requireView().findViewById<TextView>(R.id.impersonateErrMessage)
                                .setTextColor(resources.getColor(R.color.red))
                            requireView().findViewById<TextView>(R.id.impersonateErrMessage).text =
                                "*".plus(errMsg)
                            requireView().findViewById<TextView>(R.id.impersonateErrMessage)
                                .visibility = View.VISIBLE
                        }
                    }
                )
            } else {
                // Blank input never reaches the view model.
                toaster.show("Username can't be blank!")
            }
        }
        requireView().findViewById<MaterialButton>(R.id.skipButton).setOnClickListener {
            // Skipping keeps the current user, whichever host is active.
            Commons.track("User Clicked Skip Impersonation","Impersonation")
            if (activity is LauncherActivity) {
                (activity as LauncherActivity).goToMainActivity()
            } else {
                // From Home this leaves the screen through back navigation; the safe call makes it
                // a no-op when the fragment is detached.
                activity?.onBackPressed()
            }
        }
    }
}
