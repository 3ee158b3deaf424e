/*
 * Creates one Socket.IO client socket for the process. It uses the WebSocket transport only, and
 * its HTTP and WebSocket calls go through an OkHttp client built from a Koin-provided builder. The
 * socket is only created here and not connected.
 */
package `in`.mirelin.track.data

import `in`.mirelin.track.utils.AppConstants

import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException

import okhttp3.OkHttpClient

import org.koin.core.KoinComponent
import org.koin.core.get

class SocketSingleton : KoinComponent{
    val okHttpClientBuilder: OkHttpClient.Builder = get()
    var mSocket: Socket


    companion object {
        @JvmField
        var mInstance: SocketSingleton? = null

        /**
         * The one socket of the process, built on first use.
         */
        @Synchronized
        fun getInstance(): SocketSingleton = mInstance ?: SocketSingleton().also { mInstance = it }
    }
    init {
        try {
            val okHttpClient = okHttpClientBuilder.build()
            val options = IO.Options()
            // Library reconnection is off, so a dropped connection is not retried here.
            options.forceNew = false
            options.callFactory =okHttpClient
            options.webSocketFactory = okHttpClient
            options.reconnection = false
            // Only the WebSocket transport is allowed, with no polling fallback.
            options.transports = arrayOf("websocket")
            mSocket = IO.socket(AppConstants.SOCKET_URL,options)
        } catch (e: URISyntaxException) {
            // A malformed SOCKET_URL is turned into an unchecked exception, so building the
            // instance fails.
            throw RuntimeException(e)
        }
    }
}
