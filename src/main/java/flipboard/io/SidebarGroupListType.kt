package flipboard.io

import app.json.TypeToken
import flipboard.model.SidebarGroup

/** The type of a stored list of sidebar groups. */
class SidebarGroupListType : TypeToken<List<SidebarGroup>>()
