/*
 * Room entity stored in notification_table. Leaving id at 0 lets Room assign the next key on
 * insert, and timestamp is stored in the datetime column.
 */
package `in`.mirelin.track.data.models.notifications

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notification_table")
data class Notification(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    val title: String? = null,
    val message: String? = null,
    @ColumnInfo(name = "datetime")
    val timestamp: Long? = null,
    val status: Int? = null
)
