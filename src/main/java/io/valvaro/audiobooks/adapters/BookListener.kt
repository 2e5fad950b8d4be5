/*
 * Adds a change callback, which BookAdapter fires after toggling a favourite.
 */
package io.valvaro.audiobooks.adapters

interface BookListener : ItemClickListener {

    fun onBookChanged(item: Any)
}
