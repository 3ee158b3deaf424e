package `in`.mirelin.track.ui.livescreen.view

import `in`.mirelin.track.data.models.socket.BucketListModel
import java.util.Comparator

/**
 * Orders elements by bucketId; any element that is not a BucketListModel throws
 * ClassCastException.
 */
class MarkerBucketComparator<T> : Comparator<T> {
    /**
     * Casts both sides before comparing, so a mismatched type fails here. Equal bucketIds,
     * including two nulls, return 0.
     */
    override fun compare(first: T, second: T): Int {
        first as BucketListModel
        second as BucketListModel
        // compareValues places null bucketIds before all non-null ones.
        return compareValues(first.bucketId, second.bucketId)
    }
}
