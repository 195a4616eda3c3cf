/*
 * Type token for parsing stored flea experiment JSON into a map.
 */
package app.experiments

import app.json.TypeToken

internal class FleaExperimentsTypeToken : TypeToken<Map<String, Any>>()
