/*
 * Single-method interface that tests a view against a set of classes.
 */
package views

import android.view.View

fun interface ViewMatcher {
    fun matchesAnyClass(view: View): Boolean
}
