package `in`.mirelin.track.ui.livescreen.view

import `in`.mirelin.track.data.models.socket.BucketListModel

import java.util.Comparator

/**
 * Same ordering as BucketListModelComparator: ascending bucketId, and a non-BucketListModel
 * element fails the cast.
 */
class BucketListModelComparator2<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((a as BucketListModel).bucketId, (b as BucketListModel).bucketId)
}
