/*
 * Base of the response parsers: each subclass parses into its own public entity with gson, which
 * gsonSkipping builds with nothing skipped at first.
 */
package com.dramevik.truck.parser;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseJsonParser {
	protected Gson gson = gsonSkipping(new HashSet<String>());

	/**
	 * 1 when the response was parsed into the subclass's entity, 0 otherwise.
	 */
	public abstract int parser(String response);

	/**
	 * A default Gson refuses a class with a field that hides a superclass field of the same name
	 * (LoginEntity.type, OrderDetail.billDate). For such a class this Gson leaves the hidden
	 * superclass fields ("Class#field" in skipped) out.
	 */
	private static Gson gsonSkipping(final Set<String> skipped) {
		return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				// Matches the "Class#field" keys that the factory below collects.
				return skipped.contains(f.getDeclaringClass().getName() + "#" + f.getName());
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).registerTypeAdapterFactory(new TypeAdapterFactory() {
			@Override
			public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
				Set<String> hidden = new HashSet<String>(skipped);
				Set<String> names = new HashSet<String>();
				// Walks from the requested class up to Object, skipping static fields. A subclass
				// field is met first, so a repeated name marks the superclass copy: with B extends
				// A and both declaring type, "A#type" is added.
				for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (!Modifier.isStatic(f.getModifiers()) && !names.add(f.getName())) {
							hidden.add(c.getName() + "#" + f.getName());
						}
					}
				}
				// When nothing new is hidden, null lets Gson use its normal adapter. Otherwise a
				// Gson that skips the extra fields builds the adapter, and in that Gson the same
				// type finds nothing new, which ends the recursion.
				return hidden.equals(skipped) ? null : gsonSkipping(hidden).getAdapter(type);
			}
		}).create();
	}
}
