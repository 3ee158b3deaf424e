/*
 * When the Firebase instance-ID lookup succeeds, the returned token is passed to the home view
 * model for deletion.
 */
package `in`.mirelin.track.ui.home.view

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

class DeletePushNotificationListener(private  val activity:HomeActivity,private val appToken:String)  : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(instanceIdResult: InstanceIdResult) {

        // Both callbacks are empty, so the result of the deletion is ignored.
        activity.mViewModel.deleteFirebaseToken(instanceIdResult.token,appToken, {
        },{})
    }
}
