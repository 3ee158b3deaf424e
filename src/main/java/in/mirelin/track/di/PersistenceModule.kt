/*
 * Registers storage singletons with Koin: a private preferences file, preference and repository
 * holders, and a Room database whose DAO is taken from it.
 */
package `in`.mirelin.track.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.persistence.AppDatabase
import `in`.mirelin.track.data.persistence.AppDatabaseDao
import `in`.mirelin.track.data.persistence.AppPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val persistenceModule = module(override = true) {

    // Private mode keeps this preferences file readable only by the app.
    single<SharedPreferences> {
        androidApplication().getSharedPreferences(
            "track-mirelin-sp",
            Context.MODE_PRIVATE
        )
    }

    single { AppPreferences() }

    single { DataRepository() }

    single {
        Room.databaseBuilder(
            androidApplication(),
            AppDatabase::class.java, "track-mirelin-db"
        ).build()
    }

    // Looks up the database singleton, so every DAO request shares one database instance.
    single<AppDatabaseDao> { get<AppDatabase>().appDatabaseDao() }
}
