package app.track2.api

/** Marks duration events (started, then flushed with their elapsed time). */
interface Recordable
