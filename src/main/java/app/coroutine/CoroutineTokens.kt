package app.coroutine

import app.sync.Symbol

object CoroutineTokens {
    /** Returned by a successful tryResume and handed back to completeResume. */
    @JvmField
    val RESUME_TOKEN = Symbol("RESUME_TOKEN")
}
