package `in`.mirelin.track.ui.home.view

import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.base.GpsrtListener
import `in`.mirelin.track.base.SocketConnectListener
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.models.socket.Stat
import io.socket.client.Socket
import java.util.Vector
import org.koin.core.KoinComponent

class HomeViewModel : BaseViewModel(), KoinComponent {

    /**
     * Listeners are removed before disconnecting.
     */
    fun stopSocket() {
        socket.off()
        socket.disconnect()
        socket.close()
    }

    /**
     * The connect listener of this view model's feed; a later startSocket (another Home) or
     * stopSocket takes it off the one socket.
     */
    private var connectListener: SocketConnectListener? = null

    /**
     * Whether the socket still carries this view model's feed.
     */
    fun holdsSocket() = socket.listeners(Socket.EVENT_CONNECT).contains(connectListener)

    /**
     * Joins the socket listeners and connects: on connect the token is sent, then the gps
     * subscription and the bucket paging run (SocketConnectListener, GpsrtListener). Each stats
     * batch goes to onStats; everything else to callback.
     */
    fun startSocket(callback: OnUpdateGPSRT, onStats: (Vector<Stat>) -> Unit) {
        val onUpdateGPSRT = object : OnUpdateGPSRT by callback {
            override fun onUpdateStats(stats: List<Stat>) = onStats(Vector(stats))
        }
        gpsrt = GpsrtListener(this, onUpdateGPSRT)
        val listener = SocketConnectListener(this, onUpdateGPSRT)
        connectListener = listener
        socket.off()
        socket.on(Socket.EVENT_CONNECT, listener)
        if (socket.connected()) listener.call() else socket.connect()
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
