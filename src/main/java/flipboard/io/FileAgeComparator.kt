/*
 * Orders files newest first by comparing their last-modified times in reverse.
 */
package flipboard.io

import java.io.File

class FileAgeComparator<T>: Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p1 as File).lastModified(), (p0 as File).lastModified())
    }

}
