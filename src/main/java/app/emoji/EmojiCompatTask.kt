/*
 * Holds only a Context and has no behaviour of its own.
 */
package app.emoji

import android.content.Context

class EmojiCompatTask(val context: Context)
