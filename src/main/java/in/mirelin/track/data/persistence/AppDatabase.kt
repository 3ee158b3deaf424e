/*
 * A Room database at schema version 1 with one Notification entity, reached through
 * AppDatabaseDao.
 */
package `in`.mirelin.track.data.persistence

import androidx.room.Database
import androidx.room.RoomDatabase

import `in`.mirelin.track.data.models.notifications.Notification

@Database(entities = [Notification::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDatabaseDao(): AppDatabaseDao
}
