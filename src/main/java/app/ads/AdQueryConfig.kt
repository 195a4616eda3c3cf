package app.ads

typealias AdQueryConfig = app.media.AdQueryConfig
