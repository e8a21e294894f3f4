package com.fenvetec.geo.model.service;

import com.fenvetec.geo.model.Country;

import java.util.List;

public interface GeoService {
	/**
	 * count distinct countries in random order.
	 */
	List<Country> getRandomCountries(int count);
}
