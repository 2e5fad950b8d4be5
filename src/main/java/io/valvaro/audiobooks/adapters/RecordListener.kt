/*
 * Callbacks from RecordAdapter rows for name taps, downloads and deletes.
 */
package io.valvaro.audiobooks.adapters

interface RecordListener {

    fun onRecordClicked(id: String, position: Int)

    fun onDownloadRequested(filename: String)

    fun onDeleteRequested(filename: String)
}
