package flipboard.service

import app.json.TypeToken

/** The type of the trending searches file: a list of search terms. */
internal class TrendingSearchesTypeToken : TypeToken<List<String>>()
