/*
 * One count shared by all lists for the life of the process, starting at 0.
 */
package io.valvaro.audiobooks.ads

/**
 * Taps on categories and books since the last rewarded ad; the lists show one when it reaches 2.
 */
object AdCounter {

    var count = 0
}
