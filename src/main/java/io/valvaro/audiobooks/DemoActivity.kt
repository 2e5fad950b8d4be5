/*
 * Runs MainActivity unchanged; its onCreate only calls the parent.
 */
package io.valvaro.audiobooks

import android.os.Bundle

class DemoActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
