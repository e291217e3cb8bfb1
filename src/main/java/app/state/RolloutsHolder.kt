package app.state

import app.rollouts.RolloutsFileStore
import java.util.concurrent.atomic.AtomicMarkableReference

/** Session metadata: the user id, and the store that persists it. */
class RolloutsHolder(val idReference: AtomicMarkableReference<String?>, val fileStore: RolloutsFileStore)
