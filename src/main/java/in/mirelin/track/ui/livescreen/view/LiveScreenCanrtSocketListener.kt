/*
 * Turns each socket "canrt" event into CAN data for the view model by parsing its first argument,
 * a JSON object, into CANRT with Gson and posting it to canrt as a SUCCESS Resource.
 */
package `in`.mirelin.track.ui.livescreen.view

import android.util.Log
import com.google.gson.Gson
import `in`.mirelin.track.data.models.socket.CANRT
import `in`.mirelin.track.data.rest.Resource
import io.socket.emitter.Emitter
import org.json.JSONObject

class LiveScreenCanrtSocketListener(
	private val model: LiveScreenViewModel
) : Emitter.Listener {
	override fun call (vararg args : Any?) {
		val jsonData: JSONObject = args[0] as JSONObject
		Log.d("canrt---------", jsonData.toString())
		val canrt: CANRT? = Gson().fromJson(jsonData.toString(), CANRT::class.java)
		model.canrt.postValue(Resource(Resource.Status.SUCCESS, canrt, null))

	}
}
