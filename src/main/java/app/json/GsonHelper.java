/*
 * Converts between JSON and Java objects through one shared Gson instance that
 * registerTypeAdapters builds, so that call has to come first; until then getGson returns null.
 * Model classes registered there keep the JSON keys they don't declare and write them back out.
 * The helpers catch every Throwable, print it and return null, an empty list or an empty iterator,
 * and the stream readers close the stream they were given.
 */
package app.json;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GsonHelper {
  /**
   * Assigned only by registerTypeAdapters; each call replaces it, so classes registered in an
   * earlier call lose their adapter.
   */
  private static Gson gson;
  
  private static final JsonParser parser = new JsonParser();
  
  public static Gson getGson() {
    return gson;
  }
  
  /**
   * Base instance the model adapters delegate to; it has no adapter for the model classes, so
   * delegating reflects over declared fields instead of re-entering the adapter.
   */
  private static Gson createGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.serializeNulls();
    gsonBuilder.registerTypeAdapter((Type)Map.class, (Object)new MapTypeAdapter());
    return gsonBuilder.create();
  }
  
  /**
   * Values are converted recursively. ArrayMap orders keys by hash code, not by insertion, so JSON
   * written from this map can list keys in a different order than the input.
   */
  private static Map<String, Object> jsonObjectToMap(JsonObject jsonObject) {
    ArrayMap<String, Object> arrayMap = new ArrayMap<>();
    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet())
      arrayMap.put(entry.getKey(), jsonElementToObject(entry.getValue())); 
    return arrayMap;
  }
  
  /**
   * Every class gets a PreserveUnknownElementsAdapter made nullSafe, so JSON null becomes null
   * without reaching the adapter, and all of them share one base instance. With no arguments the
   * result only serializes nulls.
   */
  @SafeVarargs
  public static void registerTypeAdapters(Class<? extends JsonModel>... types) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.serializeNulls();
    Gson baseGson = createGson();
    int i = types.length;
    for (int j = 0; j < i; j++) {
      Class<? extends JsonModel> clazz = types[j];
      gsonBuilder.registerTypeAdapter(clazz, new PreserveUnknownElementsAdapter(clazz, baseGson).nullSafe());
    } 
    gson = gsonBuilder.create();
  }
  
  /**
   * A failure yields the immutable Collections.emptyList(), while the JSON literal null still
   * yields null.
   */
  public static <T> List<T> fromJsonList(String json, TypeToken<List<T>> typeToken) {
    try {
      return (List<T>)gson.fromJson(json, typeToken.getType());
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return Collections.emptyList();
    } 
  }
  
  static Object jsonElementToObject(JsonElement element) {
    if (element.isJsonObject())
      return jsonObjectToMap(element.getAsJsonObject()); 
    if (element.isJsonArray()) {
      JsonArray jsonArray = element.getAsJsonArray();
      ArrayList<Object> arrayList = new ArrayList<>(jsonArray.size());
      for (JsonElement jsonElement : jsonArray)
        arrayList.add(jsonElementToObject(jsonElement)); 
      return arrayList;
    } 
    if (element.isJsonNull())
      return null; 
    JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();
    if (jsonPrimitive.isBoolean())
      return jsonPrimitive.getAsBoolean(); 
    if (jsonPrimitive.isString())
      return jsonPrimitive.getAsString(); 
    // Numbers try BigInteger first so none lose precision: "42" gives 42, while "4.2" or "1e3"
    // make BigInteger throw and become BigDecimal 4.2 and 1E+3.
    String str = jsonPrimitive.getAsString();
    try {
      return new BigInteger(str);
    } catch (NumberFormatException numberFormatException) {
      return new BigDecimal(str);
    } 
  }
  
  /**
   * Uses the platform default charset; the iterator owns the reader, so closing the iterator is
   * what releases the stream.
   */
  public static <T> JsonIterator<T> readLinesAs(InputStream stream, Class<T> type) {
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
    try {
      return (JsonIterator<T>)new JsonIterator.JsonIteratorImpl<T>(bufferedReader, type);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return (JsonIterator<T>)new JsonIterator.EmptyJsonIterator();
    } 
  }
  
  public static byte[] toJsonBytes(Object object) {
    try {
      return gson.toJson(object).getBytes();
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } 
  }
  
  public static <T> T fromJson(String json, Class<T> type) {
    try {
      return gson.fromJson(json, type);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } 
  }
  
  /**
   * The finally block closes the stream even on success, so it can't be read again afterwards.
   */
  public static <T> T fromJsonStream(InputStream stream, Class<T> type) {
    try {
      return gson.fromJson(new InputStreamReader(stream), type);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } finally {
      closeQuietly(stream);
    } 
    return null;
  }
  
  public static <T> T fromJsonWithType(String json, TypeToken<T> typeToken) {
    try {
      return (T)gson.fromJson(json, typeToken.getType());
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } 
  }
  
  public static <T> T fromJsonStreamWithType(InputStream stream, TypeToken<T> typeToken) {
    try {
      return (T)gson.fromJson(new InputStreamReader(stream), typeToken.getType());
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } finally {
      closeQuietly(stream);
    } 
    return null;
  }
  
  public static <T> T fromJsonBytesWithType(byte[] bytes, TypeToken<T> typeToken) {
    return fromJsonStreamWithType(new ByteArrayInputStream(bytes), typeToken);
  }
  
  public static <T> T fromJsonBytes(byte[] bytes, Class<T> type) {
    return fromJsonStream(new ByteArrayInputStream(bytes), type);
  }
  
  /**
   * If FileReader throws, say for a missing file, bufferedReader stays null and closeQuietly skips
   * it.
   */
  public static <T> T fromJsonFile(File file, Class<T> type) {
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new FileReader(file));
      return (T)gson.fromJson(bufferedReader, type);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } finally {
      closeQuietly(bufferedReader);
    } 
  }
  
  public static <T> T fromJsonFileType(File file, Type type) {
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new FileReader(file));
      return (T)gson.fromJson(bufferedReader, type);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } finally {
      closeQuietly(bufferedReader);
    } 
  }
  
  public static <T> T fromJsonStreamType(InputStream stream, Type type) {
    try {
      return gson.fromJson(new InputStreamReader(stream), type);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } finally {
      closeQuietly(stream);
    } 
    return null;
  }
  
  public static <T> T fromJsonBytesType(byte[] bytes, Type type) {
    return fromJsonStreamType(new ByteArrayInputStream(bytes), type);
  }
  
  public static String toJson(Object object) {
    try {
      return gson.toJson(object);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Flushes but doesn't close: the caller keeps the stream, and without the flush text could stay
   * buffered in the OutputStreamWriter.
   */
  public static void writeJson(Object object, OutputStream stream) {
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream);
    try {
      gson.toJson(object, outputStreamWriter);
      outputStreamWriter.flush();
      return;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return;
    } 
  }
  
  public static void writeJsonFile(Object object, File file) {
    BufferedWriter writer = null;
    try {
      // The folder is made, then an older file is removed before createNewFile.
      file.getParentFile().mkdirs();
      file.delete();
      file.createNewFile();
      writer = new BufferedWriter(new FileWriter(file));
      gson.toJson(object, writer);
      // This close flushes the text before returning; the one in finally covers the exception
      // path, and closing a BufferedWriter twice has no effect.
      closeQuietly(writer);
      return;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return;
    } finally {
      closeQuietly(writer);
    } 
  }
  
  /**
   * Skips null and prints instead of throwing, so it can sit in finally blocks without replacing
   * the result.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null)
      try {
        closeable.close();
        return;
      } catch (IOException iOException) {
        iOException.printStackTrace();
        return;
      }  
  }
  
  /**
   * Keeps JSON fields the model class does not declare in its unknown elements,
   * so they survive a read/write round trip.
   */
  private static final class PreserveUnknownElementsAdapter<T extends JsonModel> extends TypeAdapter<T> {
    final Class<T> type;
    
    final Gson gson;
    
    PreserveUnknownElementsAdapter(Class<T> type, Gson gson) {
      this.type = type;
      this.gson = gson;
    }
    
    @Override
    public void write(JsonWriter writer, T item) {
      Map<String, Object> unknownElements = item.getUnknownElements();
      item.setUnknownElements(null);
      String str = this.gson.toJson(item);
      Map<String, Object> map = GsonHelper.jsonObjectToMap(GsonHelper.parser.parse(str).getAsJsonObject());
      if (unknownElements != null && !unknownElements.isEmpty()) {
        Map<String, Object> merged = new ArrayMap<>();
        merged.putAll(unknownElements);
        merged.putAll(map);
        map = merged;
      } 
      // The merged map is written with the shared instance, not the model's own one.
      GsonHelper.gson.toJson(map, Map.class, writer);
      item.setUnknownElements(unknownElements);
    }
    
    @Override
    public T read(JsonReader reader) {
      // The whole object becomes a map, which is re-serialized so the base instance can fill the
      // declared fields. The full map, known keys included, is stored as the unknown elements,
      // which is why write merges the declared values last.
      Map<String, Object> map = GsonHelper.jsonObjectToMap(GsonHelper.parser.parse(reader).getAsJsonObject());
      String str = GsonHelper.toJson(map);
      JsonModel model = this.gson.fromJson(str, this.type);
      model.setUnknownElements(map);
      return (T)model;
    }
  }
}
