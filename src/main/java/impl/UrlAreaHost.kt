package impl

import api.AreaHost

/** Area host with a fixed check-update URL. */
internal class UrlAreaHost(private val url: String) : AreaHost {
    override fun getArea(): String = url
}
