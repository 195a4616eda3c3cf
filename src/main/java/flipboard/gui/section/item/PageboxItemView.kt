package flipboard.gui.section.item

import android.content.Context
import android.widget.Button
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.model.SidebarGroup
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.IntentFactory

/**
 * A pagebox that invites the user to do something (create an account, add a service, find
 * friends, complete the profile): a text and a button that opens the right screen.
 */
class PageboxItemView(context: Context) : PageboxView(context) {
    init {
        inflate(context, R.layout.item_pagebox_prompt, this)
    }

    override fun onGroup(section: Section, group: SidebarGroup) {
        val type = group.pageboxHints?.type
        findViewById<TextView>(R.id.pagebox_prompt_text).setTextOrHide(group.items.firstOrNull()?.title ?: group.title)
        findViewById<Button>(R.id.pagebox_prompt_button).setOnClickListener {
            val activity = context as? flipboard.activities.FlipboardActivity ?: return@setOnClickListener
            when (type) {
                "pageboxCreateAccount" -> IntentFactory.openSignUp(activity, "pagebox")
                "pageboxFindFriends" -> IntentFactory.openFriendFinder(activity, FlipboardManager.instance.user.uid, "pagebox")
                else -> IntentFactory.openProfile(activity, "pagebox")
            }
        }
    }
}
