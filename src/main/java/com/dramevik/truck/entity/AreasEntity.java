/*
 * Gson target for the area response: data holds the provinces, and each province holds its city
 * list.
 */
package com.dramevik.truck.entity;

import java.util.List;

/**
 * Provinces, each with its cities.
 */
public class AreasEntity extends BaseEntity {
	public static class City {
		public String id;
		public String name;
	}

	public static class Province {
		public String id;
		public String name;
		public List<City> city;
	}

	public List<Province> data;
}
