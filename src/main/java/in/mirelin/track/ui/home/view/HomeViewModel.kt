package `in`.mirelin.track.ui.home.view

import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.models.socket.Stat
import io.socket.client.Socket
import org.koin.core.KoinComponent

class HomeViewModel : BaseViewModel(), KoinComponent {

    private lateinit var socket: Socket

    /**
     * Listeners are removed before disconnecting; calling this before socket is assigned throws,
     * since it is lateinit.
     */
    fun stopSocket() {
        socket.off()
        socket.disconnect()
        socket.close()
    }

    /**
     * Callbacks for updates, auth failure and loading completion.
     */
    interface OnUpdateGPSRT {
        fun onUpdateGPSRT(gprsModel: GprsModel)
        fun onUpdateStats(stats: List<Stat>)
        fun authFailed()
        fun doneLoadingAllVehicles()
        fun onUpdateCluster()
    }
}
