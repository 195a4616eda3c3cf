package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/*
 * The stand-in for the app's own ad server (the app reaches it through its `adserver_baseurl`
 * setting), served by the same server. Its campaigns are in stubs/data/ads.json, each for some
 * sections. An ad query gets the next campaign of its section in turn (or the one the developer
 * settings' `ad_override` names, or those of the `order_override` order) as a new ad with its own
 * impression, click and metric URLs on this server (a video ad's video reports to the same metric
 * URLs); a section without campaigns gets no ads. The DFP ad unit a campaign names (`dfp_unit`)
 * goes with its sections' feeds, in their ad hints. A sponsored
 * collection's ad carries a companion ad of its own. Impressions
 * (sent on their own or carried by the next query), clicks and metrics are kept per ad.
 */

internal class AdState {
    /** The ads served, in order, by ad id. */
    val served = LinkedHashMap<String, JsonObject>()
    /** Impressions as "<ad id>:<event>", in the order they came. */
    val impressions = ArrayList<String>()
    /** The ad ids clicked, in order. */
    val clicks = ArrayList<String>()
    /** Metrics as "<ad id>:<metric>". */
    val metrics = ArrayList<String>()
    /** The query parameters of each ad query, in order. */
    val queries = ArrayList<Map<String, List<String>>>()
}

internal val ApiServer.adState: AdState
    get() = synchronized(areaState) { areaState.getOrPut("ads") { AdState() } as AdState }

internal fun ApiServer.adRoutes(call: ApiServer.Call): Boolean {
    if (!call.path.startsWith("v1/ads/")) return false
    val p = call.params
    val s = adState
    synchronized(s) {
        val adId = p.one("ad_id")
        when (call.path) {
            "v1/ads/query" -> {
                s.queries.add(p)
                // The impression of the ad landed on last comes with the query.
                p.one("impression_url")?.let { url -> parseForm(url.substringAfter('?', "")).one("ad_id") }
                    ?.takeIf { it in s.served }?.let { s.impressions.add(it + ":" + (p.one("impression_event") ?: "impression")) }
                val ads = JsonArray()
                nextCampaign(p)?.let { ads.add(newAd(it, p.one("section_id")!!)) }
                sendJson(call.ex, json("success" to true, "ads" to ads))
            }
            "v1/ads/impression", "v1/ads/click", "v1/ads/metric" -> when {
                s.served[adId ?: ""] == null -> respond(call.ex, 404, "application/json", json("success" to false, "errormessage" to "no ad $adId"))
                else -> {
                    when (call.path) {
                        "v1/ads/impression" -> s.impressions.add(adId + ":" + (p.one("event") ?: "impression"))
                        "v1/ads/click" -> s.clicks.add(adId!!)
                        else -> s.metrics.add(adId + ":" + p.one("metric"))
                    }
                    sendJson(call.ex, json("success" to true))
                }
            }
            else -> respond(call.ex, 404, "application/json", json("success" to false, "errormessage" to "no route for /${call.path}"))
        }
    }
    return true
}

/** A section's ad hints, which its feed's metadata carries: the DFP ad units its campaigns name; null when none does. */
internal fun ApiServer.adHints(sectionId: String?): JsonObject? {
    val units = readArray("ads.json").map { it.asJsonObject }.filter { c -> c.str("dfp_unit") != null && c.getAsJsonArray("sections").any { it.asString == sectionId } }
    return if (units.isEmpty()) null else json("units" to JsonArray().apply { units.forEach { add(json("type" to "dfp", "unit_id" to it.str("dfp_unit"))) } })
}

/** The campaign the query gets: the override's, else the section's next in turn; null when none. */
private fun ApiServer.nextCampaign(p: Map<String, List<String>>): JsonObject? {
    val campaigns = readArray("ads.json").map { it.asJsonObject }
    p.one("ad_override")?.let { name -> return campaigns.firstOrNull { it.str("campaign") == name } }
    val sectionId = p.one("section_id") ?: return null
    val order = p.one("order_override")
    val mine = campaigns.filter { c -> if (order != null) c.str("order") == order else c.getAsJsonArray("sections").any { it.asString == sectionId } }
    if (mine.isEmpty()) return null
    return mine[adState.served.values.count { it.str("section") == sectionId && it.get("companion") == null } % mine.size]
}

/** A new ad of the campaign for the section, with its impression, click and metric URLs here. */
private fun ApiServer.newAd(campaign: JsonObject, sectionId: String): JsonObject {
    val s = adState
    val adId = campaign.str("campaign") + "-" + (s.served.size + 1)
    fun url(kind: String) = baseUrl + "v1/ads/" + kind + "?ad_id=" + adId
    // An ad of items links its item to the landing page; a full-page ad's pictures (plain images
    // of this server's) lead there on a tap.
    val item = campaign.getAsJsonObject("item")?.deepCopy()?.apply {
        addProperty("id", "ad-$adId")
        addProperty("sourceURL", campaign.str("landing"))
    }
    val assets = campaign.getAsJsonArray("assets")?.map { a ->
        a.asJsonObject.deepCopy().apply {
            addProperty("url", baseUrl + "img/" + adId + "-" + get("width").asInt + ".png")
            addProperty("click_url", campaign.str("landing"))
        }
    }
    val metrics = json(*listOf("like", "share", "pause", "resume", "rewind", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
        .map { it to url("metric") + "&metric=" + it }.toTypedArray())
    // A video ad's item plays its video with the same metric URLs.
    item?.getAsJsonObject("videoInfo")?.add("metric_values", metrics)
    // A sponsored collection's companion: an ad of its own (its page shows the collection's
    // pictures), reported apart, placed after the collection (or before it, index -2).
    val companions = campaign.getAsJsonObject("companion")?.let { c ->
        val companionId = adId + "-companion"
        fun companionUrl(kind: String) = baseUrl + "v1/ads/" + kind + "?ad_id=" + companionId
        val companion = json("ad_id" to companionId, "ad_type" to "image", "impression_value" to companionUrl("impression"), "click_value" to companionUrl("click"))
        s.served[companionId] = json("section" to sectionId, "ad" to companion, "companion" to true)
        JsonArray().apply { add(json("index" to c.get("index").asInt, "outside_carousel" to true, "companion_ad" to companion)) }
    }
    val ad = json("ad_id" to adId, "ad_type" to campaign.str("ad_type"), "sub_type" to campaign.str("sub_type"), "item" to item, "assets" to assets?.let { JsonArray().apply { it.forEach(::add) } },
        "companion_ads" to companions,
        "min_pages_before_shown" to campaign.get("min_pages_before_shown").asInt,
        "min_items_before_shown" to campaign.get("min_items_before_shown").asInt,
        "impression_value" to url("impression"), "click_value" to url("click"), "metricValues" to metrics)
    s.served[adId] = json("section" to sectionId, "ad" to ad)
    return ad
}
