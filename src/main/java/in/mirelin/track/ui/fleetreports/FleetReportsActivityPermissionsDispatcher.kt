@file:JvmName("FleetReportsActivityPermissionsDispatcher")

package `in`.mirelin.track.ui.fleetreports

import android.Manifest

/**
 * Both storage permissions are requested together in one call by proceed().
 */
@JvmField
val PERMISSION_NEEDSPERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
