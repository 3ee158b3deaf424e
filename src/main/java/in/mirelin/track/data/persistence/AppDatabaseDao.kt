/*
 * Room generates this DAO's code. It inserts a notification and returns its new row id, lists all
 * rows newest first by datetime, or empties the table.
 */
package `in`.mirelin.track.data.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import `in`.mirelin.track.data.models.notifications.Notification

@Dao
interface AppDatabaseDao {
    @Insert
    suspend fun addNotification(notification: Notification): Long

    @Query("Select * from notification_table order by datetime DESC")
    suspend fun getNotifications(): List<Notification>

    @Query("Delete from notification_table")
    suspend fun deleteNotifications()

}
