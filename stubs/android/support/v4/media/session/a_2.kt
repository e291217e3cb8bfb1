// Stands in for an obfuscated loader callback: p = failed, q = loaded (plainest form; its work can't be told from its callers).
package android.support.v4.media.session

abstract class a_2 {
    abstract fun p(t: Throwable)
    abstract fun q(result: Any?)
}
