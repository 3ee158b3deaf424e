/*
 * Runs a password reset inside HomeActivity in three steps. The user enters an email and requests
 * an OTP, then enters the OTP and a new password, which is checked and confirmed before the reset
 * is sent. One button drives both requests, and its current label decides which one runs: "Send
 * Otp" sends the OTP email through LauncherViewModel, and any other label sends resetPass. Text
 * watchers on the email, new-password and confirm fields show, hide and clear the later fields, so
 * any edit to the email returns the form to the first step. The companion's token goes with both
 * the OTP and the reset requests.
 */
package `in`.mirelin.track.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.ui.launcher.view.LauncherViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePassFragment : BaseFragment<HomeActivity>() {
    /**
     * Koin's viewModel() delegate resolves a LauncherViewModel for this fragment on first access.
     * That happens inside the click handlers and watchers, not when the fragment is created.
     */
    private val mViewModel: LauncherViewModel by viewModel()

    companion object{
        // @JvmField exposes this as a plain static field. One value is shared by every instance of
        // the fragment and outlives any single view. It stays empty until other code assigns it.
        @JvmField
        var token:String = ""
    }

    /**
     * Turns the shared error TextView red, sets the message and shows it. Because it uses
     * requireView, it must only run while the fragment has a view, between onViewCreated and
     * onDestroyView.
     */
    fun displayForgotPassErr(msg:String){
        requireView().findViewById<TextView>(R.id.forgotPassErrMessage).setTextColor(resources.getColor(R.color.red))
        requireView().findViewById<TextView>(R.id.forgotPassErrMessage).text = msg
        requireView().findViewById<TextView>(R.id.forgotPassErrMessage).visibility = View.VISIBLE

    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_changepass, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starting state: only the email section is visible. The OTP, new-password and confirm
        // fields stay hidden until the matching step succeeds.
        requireView().findViewById<ConstraintLayout>(R.id.forgotPassLayout).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.tilOtp).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.tilConfirmPass).visibility = View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.forgotPassLayout).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.tilOtp).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.tilConfirmPass).visibility = View.GONE
        handleVerify(token)

        // The button has two modes, chosen by its label rather than a separate flag. Anything that
        // changes the label also changes what the next click does.
        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).setOnClickListener {
            // For example, "Send Otp" lowercases to "send otp" and takes this branch. "Reset
            // password" becomes "reset password", fails the comparison and falls to the reset
            // branch below.
            if (requireView().findViewById<MaterialButton>(R.id.sentOtpButton).text.toString().lowercase() == "send otp") {
                // Only null or empty text is rejected here, with "*Email required" and no request.
                // An email made only of spaces still goes to sendOtpEmail.
                if (!requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.isNullOrEmpty()) {
                    Log.d(LauncherActivity::class.java.simpleName, "TOKEN SUCCESS")

                    // The email field and the button stay disabled while the request is pending.
                    // Each callback below re-enables both.
                    requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.tilUsernameForgotpass).isEnabled = false
                    requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = false

                    mViewModel.sendOtpEmail(requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.toString(), token, {
                        requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.GONE
                        requireView().findViewById<TextInputLayout>(R.id.tilUsernameForgotpass).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        // Changing the label moves the next click into the reset branch. The
                        // confirm field is not shown yet; it appears only after the new password
                        // passes validatePass.
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).text = "Reset password"
                        requireView().findViewById<TextInputLayout>(R.id.tilOtp).visibility = View.VISIBLE
                        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).visibility = View.VISIBLE

                    }, {
                        requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.GONE
                        requireView().findViewById<TextInputLayout>(R.id.tilUsernameForgotpass).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        // Every error message from the view model is shown with a leading "*", the
                        // same as the local messages.
                        displayForgotPassErr("*$it")
                    })
                } else {
                    displayForgotPassErr("*Email required")
                }
            } else {
                // Equality is the only local check before resetting. The OTP field is not checked
                // here, and two empty password fields count as a match.
                if (requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString() == requireView().findViewById<TextInputEditText>(R.id.confirmPass).text.toString()) {
                    // Only the button is disabled during the reset request; the fields stay
                    // editable. Editing the email meanwhile sets the label back to "Send Otp".
                    requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = false
                    mViewModel.resetPass(requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.forgotPassOtp).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString(),
                            token, {
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        toaster.show("Password reset successfully")
                        // callOnClick runs the cancel listener, so a successful reset leaves the
                        // screen the same way Cancel does, through the activity's back handling.
                        requireView().findViewById<MaterialButton>(R.id.cancelButton).callOnClick()
                    }, {
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        displayForgotPassErr("*$it")
                    })
                } else {
                    displayForgotPassErr("*Password mismatch")
                }
            }
        }

        requireView().findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            // activity is null once the fragment is detached, so the safe call makes this a no-op
            // then.
            activity?.onBackPressed()
        }

        requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any change to the email hides the later steps and clears them, so an OTP is
                // never sent with a different address than the one it was requested for.
                requireView().findViewById<TextInputLayout>(R.id.tilOtp).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.tilConfirmPass).visibility = View.GONE
                // Clearing newPass fires its watcher, which clears confirmPass. The confirm
                // watcher then finds two empty strings equal and can show imageCheckConfirm. The
                // icons are therefore hidden only after all the clears have run.
                requireView().findViewById<TextInputEditText>(R.id.forgotPassOtp).text?.clear()
                requireView().findViewById<TextInputEditText>(R.id.newPass).text?.clear()
                requireView().findViewById<TextInputEditText>(R.id.confirmPass).text?.clear()
                requireView().findViewById<TextView>(R.id.forgotPassErrMessage).visibility = View.GONE
                // This label lowercases to "send otp", which puts the button back into its
                // OTP-sending mode.
                requireView().findViewById<MaterialButton>(R.id.sentOtpButton).text = "Send Otp"
                requireView().findViewById<ImageView>(R.id.imageCheck).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageCheckConfirm).visibility = View.GONE

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        requireView().findViewById<TextInputEditText>(R.id.newPass).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // onTextChanged runs before afterTextChanged. The confirm field is hidden and emptied
            // on every edit, so a confirmation never outlives the password it was typed against.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextInputLayout>(R.id.tilConfirmPass).visibility = View.GONE
                requireView().findViewById<TextInputEditText>(R.id.confirmPass).text?.clear()
            }

            override fun afterTextChanged(s: Editable?) {
                // An empty password triggers no validation. The confirm field stays hidden after
                // the clear above.
                if (requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString().isNotEmpty()) {
                    requireView().findViewById<ProgressBar>(R.id.passwordProgress).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageCheck).visibility = View.GONE
                    requireView().findViewById<TextInputEditText>(R.id.confirmPass).text?.clear()

                    // Each non-empty edit sends its own validatePass call with the email and the
                    // whole current password. Typing "abc" one key at a time sends three calls:
                    // "a", "ab" and "abc".
                    mViewModel.validatePass(requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString(), {
                                requireView().findViewById<TextView>(R.id.forgotPassErrMessage).visibility = View.GONE
                                requireView().findViewById<ProgressBar>(R.id.passwordProgress).visibility = View.GONE
                                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).isEnabled = true
                                requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                                requireView().findViewById<ImageView>(R.id.imageCheck).visibility = View.VISIBLE
                                // The confirm field becomes visible only here, after the
                                // server-side check succeeds.
                                requireView().findViewById<TextInputLayout>(R.id.tilConfirmPass).visibility = View.VISIBLE

                            }, {
                        requireView().findViewById<ProgressBar>(R.id.passwordProgress).visibility = View.GONE
                        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        // On failure the confirm field stays hidden and imageCheck stays hidden.
                        // The user has to change the password to trigger a new check.
                        displayForgotPassErr("*$it")
                    })
                }
            }

        })

        requireView().findViewById<TextInputEditText>(R.id.confirmPass).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The check runs after each edit to the confirm field. The tick shows only while both
            // fields hold identical text, including when both are empty.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.forgotPassErrMessage).visibility = View.GONE
                if (requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString() == requireView().findViewById<TextInputEditText>(R.id.confirmPass).text.toString()) {
                    requireView().findViewById<ImageView>(R.id.imageCheckConfirm).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.imageCheckConfirm).visibility = View.GONE
                }
            }

        })
    }

    // The listener set here is replaced by the one set right after in onViewCreated
    private fun handleVerify(tokenResult: String) {
        // tokenResult is captured once, when handleVerify is called. A later change to the
        // companion's token does not reach this listener, while the handler in onViewCreated reads
        // token on every click.
        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).setOnClickListener {
            // The same label test as in onViewCreated decides between sending the OTP and
            // resetting the password.
            if (requireView().findViewById<MaterialButton>(R.id.sentOtpButton).text.toString().lowercase() == "send otp") {
                if (!requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.isNullOrEmpty()) {
                    Log.d(LauncherActivity::class.java.simpleName, "TOKEN SUCCESS")

                    requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.tilUsernameForgotpass).isEnabled = false
                    requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = false

                    // Success switches the label to "Reset password" and shows the OTP and
                    // new-password fields. Failure re-enables the inputs and keeps the "Send Otp"
                    // label so the user can retry.
                    mViewModel.sendOtpEmail(requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.toString(), tokenResult, {
                        requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.GONE
                        requireView().findViewById<TextInputLayout>(R.id.tilUsernameForgotpass).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).text = "Reset password"
                        requireView().findViewById<TextInputLayout>(R.id.tilOtp).visibility = View.VISIBLE
                        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).visibility = View.VISIBLE

                    }, {
                        requireView().findViewById<ProgressBar>(R.id.emailProgress).visibility = View.GONE
                        requireView().findViewById<TextInputLayout>(R.id.tilUsernameForgotpass).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        displayForgotPassErr("*$it")
                    })
                } else {
                    displayForgotPassErr("*Email required")
                }
            } else {
                // As in the handler in onViewCreated, the only check before resetPass is that the
                // two password fields hold equal text.
                if (requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString() == requireView().findViewById<TextInputEditText>(R.id.confirmPass).text.toString()) {
                    requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = false
                    mViewModel.resetPass(requireView().findViewById<TextInputEditText>(R.id.forgotPassUsername).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.forgotPassOtp).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.newPass).text.toString(),
                            tokenResult, {
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        toaster.show("Password reset successfully")
                        // A successful reset triggers the cancel button, which leaves the screen
                        // through the activity's back handling.
                        requireView().findViewById<MaterialButton>(R.id.cancelButton).callOnClick()
                    }, {
                        requireView().findViewById<MaterialButton>(R.id.sentOtpButton).isEnabled = true
                        displayForgotPassErr("*$it")
                    })
                } else {
                    displayForgotPassErr("*Password mismatch")
                }
            }
        }
    }
}
