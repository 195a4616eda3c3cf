package app.json;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Reads JSON objects into maps of plain values: nested objects become maps, arrays lists, and
 * numbers BigInteger or BigDecimal so that no digit is lost.
 */
class MapTypeAdapter extends TypeAdapter<Map> {
    private static final Gson plainGson = new Gson();

    @Override
    public void write(JsonWriter out, Map value) throws IOException {
        plainGson.toJson(value, Map.class, out);
    }

    @Override
    public Map read(JsonReader in) throws IOException {
        return (Map) GsonHelper.jsonElementToObject(new JsonParser().parse(in));
    }
}
