/*
 * Package item that carries a topic section for the FEED_HEADER_TOPIC view type.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.Section

class TopicHeaderItem(val section: Section) :
    PackageItem(ViewType.FEED_HEADER_TOPIC, false)
