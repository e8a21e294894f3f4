/*
 * Picks count distinct countries by shuffling a copy of the dao's list and taking its first count
 * entries.
 */
package com.fenvetec.geo.model.service.impl;

import com.fenvetec.geo.model.Country;
import com.fenvetec.geo.model.dao.GeoDao;
import com.fenvetec.geo.model.service.GeoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoServiceDefaultImpl implements GeoService {
	private GeoDao geoDao;

	public GeoServiceDefaultImpl(GeoDao geoDao) {
		this.geoDao = geoDao;
	}

	/**
	 * Throws IllegalArgumentException when the dao holds fewer than count countries.
	 */
	@Override
	public List<Country> getRandomCountries(int count) {
		List<Country> countries = new ArrayList<Country>(geoDao.getCountries());
		if (count > countries.size()) {
			throw new IllegalArgumentException("Only " + countries.size() + " countries");
		}
		Collections.shuffle(countries);
		// Copying the sublist detaches the result from the shuffled list; a count of 0 gives an
		// empty list.
		return new ArrayList<Country>(countries.subList(0, count));
	}
}
