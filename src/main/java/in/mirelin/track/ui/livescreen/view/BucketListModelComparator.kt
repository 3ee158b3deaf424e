package `in`.mirelin.track.ui.livescreen.view

import `in`.mirelin.track.data.models.socket.BucketListModel

import java.util.Comparator

/**
 * Orders items by bucketId ascending; every element must be a BucketListModel or the cast throws
 * ClassCastException.
 */
class BucketListModelComparator<T> : Comparator<T> {

    /**
     * compareValues orders a null bucketId before any non-null one, so items without an id sort
     * first.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as BucketListModel).bucketId, (b as BucketListModel).bucketId)
}
