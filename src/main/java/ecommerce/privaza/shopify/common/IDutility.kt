package ecommerce.privaza.shopify.common

/**
 * Builds endpoints from a base url and an id
 */
object IDutility {

    @JvmStatic
    fun getEndPointwithID(baseUrlQL: String, id:String):String{
        // The id is appended directly, so any separator between base url and id must already be
        // part of baseUrlQL.
        var endPoint: String = baseUrlQL+id
        // Drops every character at or below a space from both ends, including newlines and tabs.
        endPoint = endPoint.trim { it <= ' ' }
        // the result of this replace is not used, the trimmed endpoint is returned
        endPoint.replace("\n".toRegex(), "")


        return endPoint
    }
}
