package app.json;

import java.util.Map;

/**
 * Base of the JSON models that keep the fields their class does not declare, so that a model
 * read and written back loses nothing (see GsonHelper.registerTypeAdapters).
 */
public class JsonModel {
    private transient Map<String, Object> unknownElements;

    public Map<String, Object> getUnknownElements() {
        return unknownElements;
    }

    public void setUnknownElements(Map<String, Object> unknownElements) {
        this.unknownElements = unknownElements;
    }

    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }
}
