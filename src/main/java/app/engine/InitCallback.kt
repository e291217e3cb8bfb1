package app.engine

/** Run when the engine's initialization is complete. */
fun interface InitCallback : Runnable
