package flipboard.service

import app.json.TypeToken

/** The type of a JSON object read as a map. */
internal class MapTypeReference : TypeToken<MutableMap<String, Any?>>()
