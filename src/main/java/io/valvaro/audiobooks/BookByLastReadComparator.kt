/*
 * Orders books by lastRead descending, most recently read first, by comparing the operands
 * swapped.
 */
package io.valvaro.audiobooks

import io.valvaro.audiobooks.models.Book

class BookByLastReadComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int = compareValues(
            (o2 as Book).lastRead, (o1 as Book).lastRead
    )
}
