/*
 * Fills a LinearLayout with one tile per entry of the pagebox group, using the same tile layout as
 * the grid variant; bindEntry from PageboxView sets each tile's content and tap action.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import flipboard.app.R
import flipboard.model.SidebarGroup
import flipboard.service.Section

/**
 * A pagebox shown as a row of tiles that scrolls sideways.
 */
class PageboxPaginatedCarousel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PageboxView(context, attrs) {
    override fun onGroup(section: Section, group: SidebarGroup) {
        val row = findViewById<LinearLayout>(R.id.pagebox_entries)
        row.removeAllViews()
        val inflater = LayoutInflater.from(context)
        // An empty group leaves the row empty after the clear above.
        group.items.forEach { entry ->
            val tile = inflater.inflate(R.layout.item_pagebox_tile, row, false)
            bindEntry(tile, entry)
            row.addView(tile)
        }
    }
}
