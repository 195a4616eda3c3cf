package flipboard.service

import app.json.TypeToken

/** The type of dynamicStrings.json (the strings by language) and of one language's strings: a map. */
internal class DynamicStringsTypeToken : TypeToken<Map<String, Any>>()
