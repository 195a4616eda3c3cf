/*
 * Reads the stored metadata blob for one map from the database table into the map, and leaves an
 * empty data map when nothing was loaded.
 */
package flipboard.service;

import app.ui.StringFormatter;

/** Loads the stored metadata of a map from the database. */
class MetadataLoader extends DatabaseHandler {
    final LazyJsonMap metadataStore;

    MetadataLoader(LazyJsonMap metadataStore) {
        this.metadataStore = metadataStore;
    }

    @Override
    public void execute() {
        try {
            // The row id is the string form of the source's loaded value; only the first matching
            // row is used.
            query(StringFormatter.format("select metadata from %s where id=?", tableName), String.valueOf(this.metadataStore.source.load()));
            if (this.cursor.moveToNext()) {
                this.metadataStore.setData(getBlob("metaData"));
            }
        } catch (Exception e) {
            LazyJsonMap.log.warn("Unexpected exception: %s loading %s.%d.metadata", e, tableName, this.metadataStore.source.load());
        }
        // Runs after the catch as well, so a failed query still leaves data non-null.
        if (this.metadataStore.data == null) {
            this.metadataStore.data = new android.support.v4.util.ArrayMap<>();
        }
    }
}
