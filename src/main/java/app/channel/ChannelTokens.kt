package app.channel

import app.sync.Symbol

/** offerValue: a waiting receiver took the element, or it was buffered. */
@JvmField
val OFFER_SUCCESS = Symbol("OFFER_SUCCESS")

/** offerValue: no receiver was waiting. */
@JvmField
val OFFER_FAILED = Symbol("OFFER_FAILED")

/** takeValue: nothing was there to take. */
@JvmField
val POLL_FAILED = Symbol("POLL_FAILED")

/** enqueueSend: the buffer had room, so the sender should offer instead of waiting. */
internal val ENQUEUE_FAILED = Symbol("ENQUEUE_FAILED")
