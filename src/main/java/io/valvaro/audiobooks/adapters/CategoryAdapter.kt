/*
 * Shows Category names in item_category rows and passes the tapped Category to
 * listener.onItemClick. The row whose category id equals selectedId gets the selected background
 * and all others get the unselected one. Callers own both items and selectedId. The adapter never
 * changes them itself, so after changing either the caller must notify it.
 */
package io.valvaro.audiobooks.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.models.Category

class CategoryAdapter(val listener: ItemClickListener) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    val items = arrayListOf<Category>()

    var selectedId: String = ""

    inner class CategoryViewHolder(itemView: View, position: Int) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.name)

        init {
            itemView.setOnClickListener {
                // The position is read at click time, so the Category passed on is the one now
                // shown in this row.
                listener.onItemClick(items[getAdapterPosition()])
            }
        }
    }

    // Each position gets its own view type
    override fun getItemViewType(position: Int): Int {
        // The viewType that onCreateViewHolder receives is therefore this position.
        return position
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view, viewType)
    }

    override fun onBindViewHolder(h: CategoryViewHolder, position: Int) {
        val category = items[position]
        // Colour is set on every bind, so a reused row cannot keep an old highlight.
        h.itemView.setBackgroundColor(ContextCompat.getColor(h.itemView.context,
            if (selectedId == category.id) R.color.selectedColor else R.color.unselectedColor))
        h.nameView.text = category.name
    }
}
