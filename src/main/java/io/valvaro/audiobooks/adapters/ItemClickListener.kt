/*
 * Gets the tapped row's item; BookAdapter passes a Book, CategoryAdapter a Category.
 */
package io.valvaro.audiobooks.adapters

interface ItemClickListener {

    fun onItemClick(item: Any)
}
