/*
 * Holds one publisher's name, thumbnail, id and carousel item id, overriding the generated
 * hashCode and toString.
 */
package com.soldavo.android.bean

data class Publisher(
        val name: String,
        val thumbnail: String,
        val id: Long,
        val carouselItemId: String
) {

    /**
     * Hashes all four fields that the generated equals compares, so equal publishers always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + thumbnail.hashCode()
        return 31 * result + carouselItemId.hashCode()
    }

    /**
     * Lists id first, unlike the constructor's field order.
     */
    override fun toString(): String {
        return "Publisher(id=$id, name=$name, thumbnail=$thumbnail, carouselItemId=$carouselItemId)"
    }
}
