package io.valvaro.audiobooks

/**
 * The catalogue for browsing only: its lists ignore taps on books and records.
 */
class ContentOverviewActivity : MainActivity()
