/*
 * Binds Book objects into item_book rows, each showing text fields, a favourite icon and a cover
 * image loaded from Firebase Storage. Callers fill items and set selectedId, and the row whose
 * book id matches selectedId gets the selected background. A tap on a row passes its Book to
 * listener.onItemClick. A tap on the heart flips that book's favourite flag in place, redraws the
 * icon and reports the book through onBookChanged.
 */
package io.valvaro.audiobooks.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.GlideUtils
import io.valvaro.audiobooks.models.Book

import uk.co.deanwild.flowtextview.FlowTextView

class BookAdapter(val listener: BookListener) : RecyclerView.Adapter<BookAdapter.BookViewHolder>() {

    /**
     * Callers change this list directly, and the click handlers index it by adapter position, so
     * it and the adapter's notifications must stay in step.
     */
    val items = arrayListOf<Book>()

    /**
     * Checked against Book.id on every bind, so a new value shows only after the rows are bound
     * again.
     */
    var selectedId: String = ""

    inner class BookViewHolder(itemView: View, position: Int) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.image)

        val nameView: TextView = itemView.findViewById(R.id.name)

        val descriptionView: FlowTextView = itemView.findViewById(R.id.description)

        val authorView: TextView = itemView.findViewById(R.id.author)

        val readerView: TextView = itemView.findViewById(R.id.reader)

        val durationView: TextView = itemView.findViewById(R.id.duration)

        val favouriteView: ImageView = itemView.findViewById(R.id.favourite)

        /**
         * Read from the item view on each access; used for resources, colours and the image
         * loader.
         */
        val appContext: Context
            get() = itemView.context.getApplicationContext()

        /**
         * TypedValue scales by the display's scaled density, so 14 sp at a scale of 2.0 gives 28
         * px.
         */
        private fun Float.spToPx(): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, appContext.resources.displayMetrics)
        }

        init {
            // The size is turned into pixels before being handed to FlowTextView.
            descriptionView.setTextSize(14f.spToPx())
            descriptionView.setTextColor(ContextCompat.getColor(appContext, R.color.textColor))
            itemView.setOnClickListener {
                // The position is read when the click happens, not when the holder was built, so
                // it follows later inserts or moves.
                listener.onItemClick(items[getAdapterPosition()])
            }
            favouriteView.setOnClickListener {
                val book = items[getAdapterPosition()]
                // The Book held in items is changed in place, so later binds of this row show the
                // new state.
                book.favourite = !book.favourite
                favouriteView.setImageResource(if (book.favourite) {
                    R.drawable.ic_favorite_white_24dp
                } else {
                    R.drawable.ic_favorite_border_white_24dp
                })
                // The listener is called after the icon has already changed.
                listener.onBookChanged(book)
            }
        }
    }

    // Each position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book, parent, false)
        return BookViewHolder(view, viewType)
    }

    override fun onBindViewHolder(h: BookViewHolder, position: Int) {
        val book = items[position]
        h.itemView.setBackgroundColor(ContextCompat.getColor(h.appContext,
            if (selectedId == book.id) R.color.selectedColor else R.color.unselectedColor))
        h.nameView.text = book.name
        h.descriptionView.text = book.description
        h.authorView.text = book.author
        h.readerView.text = book.reader
        h.durationView.text = book.duration
        h.favouriteView.setImageResource(if (book.favourite) {
            R.drawable.ic_favorite_white_24dp
        } else {
            R.drawable.ic_favorite_border_white_24dp
        })
        // book.image is used as a path in the default Storage bucket, and a new reference is built
        // on every bind.
        val reference = com.google.firebase.storage.FirebaseStorage.getInstance().getReference(book.image)
        GlideUtils.with(h.appContext).load(reference).into(h.imageView)
    }
}
