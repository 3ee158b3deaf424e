/*
 * Binds the application Context as a Koin singleton; override lets it replace earlier bindings.
 */
package `in`.mirelin.track.di

import android.content.Context
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val appModule = module(override = true) {
    single<Context> { androidApplication().applicationContext }
}
