/*
 * Wraps Gson to convert between objects, JSON strings and JsonObject trees, using a shared compact
 * Gson, a pretty-printing Gson and a JsonParser held in static fields.
 */
package com.sylelin.net.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {

    public static final Gson gson = new Gson();
    private static final JsonParser parser = new JsonParser();
    private static final Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    public static String toJsonString(Object obj) {
        return gson.toJson(obj);
    }

    public static String toPrettyJsonString(Object obj) {
        return prettyGson.toJson(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJsonString(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromJsonObject(JsonObject json, Class<T> classOfT) {
        // Round-trips the tree through text so the compact Gson can bind it to the target class.
        return gson.fromJson(gson.toJson(json), classOfT);
    }

    public static <T> T fromJsonObject(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static JsonObject toJsonObject(String jsonString) {
        // getAsJsonObject throws if the parsed root is not a JSON object, such as an array or a
        // primitive.
        return parser.parse(jsonString).getAsJsonObject();
    }

    public static JsonObject toJsonObject(Object obj) {
        return parser.parse(toJsonString(obj)).getAsJsonObject();
    }

    /**
     * The compiler picks this over toJsonString(Object) when the argument's static type is
     * List<String>; both serialize with the same Gson.
     */
    public static String toJsonString(List<String> list) {
        return gson.toJson(list);
    }
}
