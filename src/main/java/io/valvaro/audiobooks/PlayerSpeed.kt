/*
 * Both arrays are labels only; PlayerService computes speeds arithmetically rather than parsing
 * them.
 */
package io.valvaro.audiobooks

/**
 * Picker labels for PlayerFragment. Speed entry i stands for 0.25 * (i + 1), so index 3 is 1.0x;
 * sleep entries are minutes.
 */
object PlayerSpeed {

    val speeds = arrayOf("0.25x", "0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x")

    /**
     * Index 0 is 5 minutes, index 8 is 120.
     */
    val quantity = arrayOf("5", "10", "15", "20", "30", "45", "60", "90", "120")
}
