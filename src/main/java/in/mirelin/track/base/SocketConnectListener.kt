/*
 * Runs on each socket connect and starts a chain of events. It sends the stored user token as
 * "authtoken". On "authsuccess" it subscribes to gps data for all vehicles. On "subscribesuccess"
 * it requests the first bucket, and the view model's gpsrt handler then receives the bucket data.
 */
package `in`.mirelin.track.base

import `in`.mirelin.track.ui.home.view.HomeViewModel
import io.socket.emitter.Emitter
import org.json.JSONArray
import org.json.JSONObject

class SocketConnectListener(private val viewModel: BaseViewModel, private val onUpdateGPSRT: HomeViewModel.OnUpdateGPSRT) :
    Emitter.Listener {
    /**
     * This runs on every connect; the handlers of an earlier connect are taken off before the
     * handlers below are added again, so after a reconnect one event fires one handler.
     */
    override fun call(vararg args: Any?) {
        // With no stored user or a null token, no "authtoken" is sent, so the chain below never
        // starts.
        viewModel.appPreferences?.getUser()?.let { user ->
            if(user.token!=null){
                viewModel.socket.emit("authtoken", user.token)
            }
        }
        listOf("authsuccess", "authfailure", "subscribesuccess", "gpsrt").forEach { viewModel.socket.off(it) }
        viewModel.socket.on("authsuccess") {
            // The payload sent is {"data":[{"datarequested":["gps"],"vehicleid":["all"]}]}.
            viewModel.socket.emit("subscribe", JSONObject().let {
                JSONArray().apply {
                    put(JSONObject().apply {
                        accumulate("datarequested", JSONArray().apply { put("gps") })
                        accumulate("vehicleid", JSONArray().apply { put("all") })
                    })
                }.let { it1 ->
                    JSONObject().accumulate(
                        "data",
                        it1
                    )
                }
            })
        }
        viewModel.socket.on("authfailure") {
            onUpdateGPSRT.authFailed()
        }
        viewModel.socket.on("subscribesuccess") {
            viewModel.socket.emit("getnextbucket", "")
        }

        // This uses the view model's lateinit gpsrt, so it must already be assigned when a connect
        // happens.
        viewModel.socket.on("gpsrt", viewModel.gpsrt)
    }

}
