package campaign

/** What the display needs to show one message and report on it. */
class DisplayRequest(
    val storageClient: Any?,
    val timeProvider: Any?,
    val schedulers: Any?,
    val limiterClient: Any?,
    val rateLimit: Any?,
    val loggerClient: Any?,
    val collectionHelper: Any?,
    val message: Any?,
    val campaignName: String?
)
