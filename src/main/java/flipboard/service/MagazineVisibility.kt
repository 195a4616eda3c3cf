package flipboard.service

import com.google.gson.annotations.SerializedName

/**
 * Visibility of a magazine, serialized by its key.
 */
enum class MagazineVisibility(val key: String) {
    @SerializedName("public")
    publicMagazine("public"),
    @SerializedName("private")
    privateMagazine("private");

    /**
     * Returns the wire key, e.g. "public", not the constant name.
     */
    override fun toString() = key
}
