package app.ui

typealias HolderPool<K> = ViewPool<K>
