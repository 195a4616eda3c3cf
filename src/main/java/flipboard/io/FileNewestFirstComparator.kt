/*
 * Orders files by last-modified time, newest first; files with equal times compare as equal.
 */
package flipboard.io

import java.io.File
import java.util.Comparator
import kotlin.comparisons.compareValues

class FileNewestFirstComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.lastModified(), o1.lastModified()) // reversed
    }
}
