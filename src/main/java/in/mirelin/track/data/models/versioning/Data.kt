/*
 * Carries the islatest flag of a version check; it stays null when absent.
 */
package `in`.mirelin.track.data.models.versioning

class Data {
    var islatest:Boolean?=null
}
