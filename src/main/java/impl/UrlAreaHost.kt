package impl

import api.AreaHost

/** Area host with a fixed check-update URL. */
class UrlAreaHost(private val url: String) : AreaHost {
    override fun getArea(): String = url
}
