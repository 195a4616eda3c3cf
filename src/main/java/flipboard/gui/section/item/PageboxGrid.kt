/*
 * Lays a pagebox group's entries out in a two-column GridLayout, one tile per entry; tiles fill
 * rows left to right, so five entries take three rows with the last one half full.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridLayout
import flipboard.app.R
import flipboard.model.SidebarGroup
import flipboard.service.Section

/**
 * A pagebox shown as a grid of tiles, two per row.
 */
class PageboxGrid @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PageboxView(context, attrs) {
    override fun onGroup(section: Section, group: SidebarGroup) {
        val grid = findViewById<GridLayout>(R.id.pagebox_entries)
        // Cleared on each bind so tiles of an earlier group do not remain.
        grid.removeAllViews()
        grid.columnCount = 2
        val inflater = LayoutInflater.from(context)
        group.items.forEach { entry ->
            val tile = inflater.inflate(R.layout.item_pagebox_tile, grid, false)
            bindEntry(tile, entry)
            grid.addView(tile)
        }
    }
}
