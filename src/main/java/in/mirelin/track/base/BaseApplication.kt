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
            androidLogger()
            androidContext(this@BaseApplication)
            modules(listOf(appModule, retrofitModule, persistenceModule, viewModelModule))
        }
    }
}
