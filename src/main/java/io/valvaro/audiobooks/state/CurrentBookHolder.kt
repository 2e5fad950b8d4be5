/*
 * A single process-wide slot; each write replaces the previous book, and null means none.
 */
package io.valvaro.audiobooks.state

import io.valvaro.audiobooks.models.Book

/**
 * Hands a book to ExoPlayerActivity, which reads it back in onCreate.
 */
class CurrentBookHolder {

    companion object {

        var currentBook: Book? = null
    }
}
