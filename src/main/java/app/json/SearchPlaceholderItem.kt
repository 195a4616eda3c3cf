package app.json

/**
 * Base of response models that keep the JSON fields they don't declare: a [JsonModel].
 */
open class SearchPlaceholderItem : JsonModel()
