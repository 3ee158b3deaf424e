/*
 * Sorts items by ascending bucketId, treating every compared item as a BucketListModel.
 */
package `in`.mirelin.track.ui.livescreen.view

import `in`.mirelin.track.data.models.socket.BucketListModel

class BucketIdComparator<T> : Comparator<T> {

    /**
     * An item that is not a BucketListModel fails the cast with ClassCastException.
     */
    override fun compare(first: T, second: T): Int = compareValues((first as BucketListModel).bucketId, (second as BucketListModel).bucketId)

}
