/*
 * Parses JSON text into a given class or generic type with Gson, and adds a Date reader for
 * strings of the form "/Date(ms)/". Each call builds a Gson from the shared builder. Any parse
 * error is printed and turns into a null result instead of an exception.
 */
package com.pelvitec.app.presenter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

public class JsonHelper {
	private static final GsonBuilder gsonBuilder = new GsonBuilder();
	static {
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

			// 实现 JsonDeserializer 接口，并使它返回一个 Date 对象。
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
					throws JsonParseException {
				// 取出原生字符串
				String date = json.getAsJsonPrimitive().getAsString();
				// 用正则匹配，取出 Date(...) 中的毫秒数
				String datePattern = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
				Pattern pattern = Pattern.compile(datePattern);
				// Keeps only group 2, the number: "/Date(1234+0800)/" becomes "1234", which gives
				// new Date(1234). A string that doesn't match is left whole and then fails the
				// number parse.
				String result = pattern.matcher(date).replaceAll("$2");
				// 将字符串转成毫秒数 返回时间对象
				try {
					// This exception ends the Gson parse, and fromJson catches it, so the whole
					// result is null.
					return new Date(Long.valueOf(result));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public static <T> T fromJson(String JSONString, Class<T> classOfT) {
		T entity = null;
		Gson gson = gsonBuilder.create();
		try {
			entity = gson.fromJson(JSONString, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("JsonHelper :JsonPraseError!");
		}
		return entity;
	}

	public static <T> T fromJson(String JSONString, Type classOfT) {
		T entity = null;
		Gson gson = gsonBuilder.create();
		try {
			entity = gson.fromJson(JSONString, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("JsonHelper :JsonPraseError!");
		}
		return entity;
	}
}
