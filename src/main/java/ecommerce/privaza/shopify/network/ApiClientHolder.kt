package ecommerce.privaza.shopify.network

/*
    For using ApiClient as a singleton
 */
@Volatile private var instance:ApiClient? = null

fun getApiClient():ApiClient?{
    return instance
}

fun setApiClient(repository:ApiClient?){
    instance = repository
}
