package api

import android.content.Context
import log.Logger

/** Statistic handler used when the client was given none: it logs each event. */
class DefaultStatisticHandler(context: Context, private val logger: Logger) : StatisticHandler {
    override fun track(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>) {
        logger.debug("Statistic", "appId=$appId category=$categoryId event=$eventId $map")
    }
}
