/*
 * Converts objects to and from JSON with Gson. Two shared instances are built once in the static
 * initializer: a default one, and one that serializes only fields marked with @Expose. The methods
 * ending in Static reuse those instances, while the others build a fresh default Gson on every
 * call, so both give the same results for default settings.
 */
package de.sylarex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtil {
	private static final Gson gson, gsonExposeOnly;
	static {
		gson = new Gson();
		gsonExposeOnly = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}
	
	public static String toJsonStatic(Object object) {
		return gson.toJson(object);
	}
	
	public static String toJsonStaticOnlyWithExpose(Object object) {
		return gsonExposeOnly.toJson(object);
	}
	
	/**
	 * Hands out the shared default instance for Gson calls this class does not wrap.
	 */
	public static Gson getGsonStatic() {
		return gson;
	}
	
	public static <T> T fromJsonStatic(String jsonString, Class<T> resultType) {
		return gson.fromJson(new StringReader(jsonString), resultType);
	}
	
	public static <T> T fromJsonStatic(JsonElement jsonElement, Class<T> resultType) {
		return gson.fromJson(jsonElement, resultType);
	}
	
	/**
	 * type must describe the whole target list, for example TypeToken getType() for
	 * ArrayList<Foo>, because a Class cannot carry the element type.
	 */
	public static <T> ArrayList<T> listFromJsonArrayStatic(String jsonString, Type type) {
		return gson.fromJson(new StringReader(jsonString), type);
	}
	
	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}

	public static <T> T fromJson(String jsonString, Class<T> resultType) {
		return new Gson().fromJson(new StringReader(jsonString), resultType);
	}
	
	public static <T> T fromJson(JsonElement jsonElement, Class<T> resultType) {
		return new Gson().fromJson(jsonElement, resultType);
	}
	
	public static <T> ArrayList<T> listFromJsonArray(String jsonString, Type type) {
		return new Gson().fromJson(new StringReader(jsonString), type);
	}
}
