/*
 * Lists Record rows by filename, each with a download icon and a delete icon. When offline is true
 * both icons are hidden. Otherwise record.local picks which one is shown. Tapping a name reports
 * the id and position, moves the highlight by setting selectedId, and rebinds every row. Download
 * and delete swap the icons at once. Delete also clears record.local, but download leaves local
 * unchanged, so after a rebind the icons follow whatever local then holds.
 */
package io.valvaro.audiobooks.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.models.Record

class RecordAdapter(val listener: RecordListener) : RecyclerView.Adapter<RecordAdapter.RecordViewHolder>() {

    /**
     * A var, so callers may swap in a whole new list; they must then notify the adapter.
     */
    var items = arrayListOf<Record>()

    var selectedId: String = ""

    /**
     * Checked only in onBindViewHolder, so a change shows after the next rebind.
     */
    var offline = false

    inner class RecordViewHolder(itemView: View, position: Int) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.name)

        val downloadView: ImageView = itemView.findViewById(R.id.download)

        val deleteView: ImageView = itemView.findViewById(R.id.delete)

        init {
            nameView.setOnClickListener {
                // The listener is told before selectedId changes, so during the callback
                // selectedId still holds the previous selection.
                listener.onRecordClicked(items[getAdapterPosition()].id, getAdapterPosition())
                selectedId = items[getAdapterPosition()].id
                // Rebinding all rows clears the old highlight as well as drawing the new one.
                notifyDataSetChanged()
            }
            downloadView.setOnClickListener {
                downloadView.visibility = View.GONE
                deleteView.visibility = View.VISIBLE
                listener.onDownloadRequested(items[getAdapterPosition()].filename)
            }
            deleteView.setOnClickListener {
                downloadView.visibility = View.VISIBLE
                deleteView.visibility = View.GONE
                // The flag is cleared before the listener is called, so a rebind triggered from
                // the callback already shows the download icon.
                items[getAdapterPosition()].local = false
                listener.onDeleteRequested(items[getAdapterPosition()].filename)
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false)
        return RecordViewHolder(view, viewType)
    }

    override fun onBindViewHolder(h: RecordViewHolder, position: Int) {
        val record = items[position]
        h.itemView.setBackgroundColor(ContextCompat.getColor(h.itemView.context,
            if (selectedId == record.id) R.color.selectedColor else R.color.unselectedColor))
        h.nameView.text = record.filename
        // When offline, neither icon is shown, whatever the value of record.local.
        if (offline) {
            h.downloadView.visibility = View.GONE
            h.deleteView.visibility = View.GONE
        } else {
            if (record.local) {
                h.downloadView.visibility = View.GONE
                h.deleteView.visibility = View.VISIBLE
            } else {
                h.deleteView.visibility = View.GONE
                h.downloadView.visibility = View.VISIBLE
            }
        }
    }
}
