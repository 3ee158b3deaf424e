package `in`.mirelin.track.base

import android.app.Application
import com.mixpanel.android.mpmetrics.MixpanelAPI
import `in`.mirelin.network.ConnectivityStateHolder.registerConnectivityBroadcaster
import `in`.mirelin.track.di.appModule
import `in`.mirelin.track.di.persistenceModule
import `in`.mirelin.track.di.retrofitModule
import `in`.mirelin.track.di.viewModelModule
import `in`.mirelin.track.utils.MixPanelHelper
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // watches cellular and wifi networks for connectivity changes
        registerConnectivityBroadcaster()

        // The initialised check keeps the existing shared Mixpanel instance, so only the first
        // onCreate assigns one.
        if (!MixPanelHelper.isInitialised())
            MixPanelHelper.mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN")!!
        // Koin starts after the analytics setup, and its context is this application, so modules
        // can resolve Android dependencies.
        startKoin {
            // Errors only: at INFO Koin 2.1.6 times the module loading with kotlin.time's TimeMark,
            // a class in the Kotlin it was built with and an interface in today's runtime.
            androidLogger(Level.ERROR)
            androidContext(this@BaseApplication)
            modules(listOf(appModule, retrofitModule, persistenceModule, viewModelModule))
        }
    }
}
