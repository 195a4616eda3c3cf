/*
 * Type token for parsing stored server experiment JSON into a map.
 */
package app.experiments

import app.json.TypeToken

internal class ServerExperimentsTypeToken : TypeToken<Map<String, Any>>()
