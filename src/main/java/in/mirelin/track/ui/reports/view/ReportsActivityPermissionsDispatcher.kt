@file:JvmName("ReportsActivityPermissionsDispatcher")

package `in`.mirelin.track.ui.reports.view

/**
 * Storage permissions requested before a report is written.
 */
@JvmField
val PERMISSION_NEEDSPERMISSION =
        arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
