/*
 * Orders socket bucket models by ascending bucketId, casting both arguments to BucketListModel.
 */
package `in`.mirelin.track.base

import `in`.mirelin.track.data.models.socket.BucketListModel
import java.util.Comparator

class BucketIdComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as BucketListModel).bucketId,(o2 as BucketListModel).bucketId)
}
