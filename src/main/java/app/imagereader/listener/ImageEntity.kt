/*
 * Serializable image record with a URL, plus height and width that default to 0, and a fixed
 * serialVersionUID.
 */
package app.imagereader.listener

import java.io.Serializable

data class ImageEntity(
    var url: String,
    var height: Int = 0,
    var width: Int = 0
) : Serializable {

    override fun toString(): String {
        return "Image(url='$url', height=$height, width=$width)"
    }

    companion object {
        private const val serialVersionUID = 3243727468044458073L
    }
}
