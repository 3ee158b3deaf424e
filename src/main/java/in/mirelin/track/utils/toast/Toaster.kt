/*
 * Marker interface with no members, implemented by ApplicationToaster.
 */
package `in`.mirelin.track.utils.toast

interface Toaster
