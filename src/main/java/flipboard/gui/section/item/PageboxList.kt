/*
 * Shows a pagebox group as a LinearLayout of rows, one per entry in group order, each filled by
 * bindEntry from PageboxView.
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
 * A pagebox shown as a list of rows.
 */
class PageboxList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PageboxView(context, attrs) {
    override fun onGroup(section: Section, group: SidebarGroup) {
        val rows = findViewById<LinearLayout>(R.id.pagebox_entries)
        // Emptied first, since onGroup may run again on the same view and would otherwise add a
        // second set of rows.
        rows.removeAllViews()
        val inflater = LayoutInflater.from(context)
        group.items.forEach { entry ->
            val row = inflater.inflate(R.layout.item_pagebox_entry, rows, false)
            bindEntry(row, entry)
            rows.addView(row)
        }
    }
}
