/*
 * Registers the app's screen view models with Koin, so screens can get them through Koin's view
 * model lookup; each one is built with no constructor arguments and takes nothing from the
 * container.
 */
package `in`.mirelin.track.di

import `in`.mirelin.track.ui.home.view.HomeViewModel
import `in`.mirelin.track.ui.launcher.view.LauncherViewModel
import `in`.mirelin.track.ui.livescreen.view.LiveScreenViewModel
import `in`.mirelin.track.ui.notifications.view.NotificationsViewModel
import `in`.mirelin.track.ui.panic.view.PanicButtonViewModel
import `in`.mirelin.track.ui.reports.view.ReportsViewModel
import `in`.mirelin.track.ui.search.view.SearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * With override set to true, these definitions may replace earlier ones for the same type instead
 * of failing at startup.
 */
val viewModelModule = module(override = true) {
    viewModel { HomeViewModel() }
    viewModel { LiveScreenViewModel() }
    viewModel { ReportsViewModel() }
    viewModel { LauncherViewModel() }
    viewModel { PanicButtonViewModel() }
    viewModel { SearchViewModel() }
    viewModel { NotificationsViewModel() }
}
