/*
 * Holds the JSON object for one section key and fetches it through loadRemoteFile the first time
 * equals or a getter needs it. setData parses the bytes into the cache; toString never triggers a
 * load.
 */
package flipboard.service;

import app.json.GsonHelper;
import app.ui.MapUtils;
import flipboard.util.FlipLogger;

import java.util.Map;

/**
 * Cached JSON map, loaded on demand.
 */
public class LazyJsonMap {
    static final FlipLogger log = FlipboardManager.getInstance().getLogger();

    Map<String, Object> data;
    SectionKeyed source;

    public LazyJsonMap(SectionKeyed source) {
        this.source = source;
    }

    /**
     * Returns data as it stands after load returns; it is non-null only if setData has run by
     * then.
     */
    private Map<String, Object> getData() {
        if (data == null) {
            load();
        }
        return data;
    }

    private void load() {
        FlipboardManager.getInstance().loadRemoteFile(source.getSectionKey(), new MetadataLoader(this));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LazyJsonMap && getData().equals(((LazyJsonMap)o).getData());
    }

    @Override
    public String toString() {
        if (data == null) {
            return "<not loaded>";
        }
        return GsonHelper.toJson(data);
    }

    public Map<String,Object> getMap(String key) {
        return MapUtils.getMap(getData(), key);
    }

    /**
     * A null argument yields an empty map rather than null, so later accessors see no keys and do
     * not call load again.
     */
    public void setData(byte[] data) {
        if (data != null) {
            this.data = GsonHelper.fromJsonBytes(data, Map.class);
        } else {
            this.data = new android.support.v4.util.ArrayMap<>();
        }
    }

    public boolean getBoolean(String key) {
        return MapUtils.getBoolean(getData(), key, false);
    }
}
