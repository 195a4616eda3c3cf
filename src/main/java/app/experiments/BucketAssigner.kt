package app.experiments

/**
 * Puts an install into one of the buckets 1..bucketCount of an experiment. The bucket depends on
 * both the experiment and the install's touch id (its udid), so an install lands in unrelated buckets of
 * different experiments, and always in the same bucket of one experiment.
 */
object BucketAssigner {

    @JvmStatic
    fun bucketOf(experimentId: Int, touchId: String, bucketCount: Int): Int {
        var hash = experimentId * 31 + touchId.hashCode()
        // Spreads neighbouring ids over the buckets.
        hash = hash xor (hash ushr 16)
        hash *= 0x45d9f3b
        hash = hash xor (hash ushr 16)
        return Math.floorMod(hash, bucketCount) + 1
    }

    /** Whether the install's bucket is in lowerBound..upperBound (both included). */
    @JvmStatic
    fun isInBucket(experimentId: Int, touchId: String, bucketCount: Int, lowerBound: Int, upperBound: Int): Boolean =
            bucketOf(experimentId, touchId, bucketCount) in lowerBound..upperBound
}
