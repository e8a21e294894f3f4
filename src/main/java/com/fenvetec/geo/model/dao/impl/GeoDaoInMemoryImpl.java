/*
 * Serves a fixed list of 32 countries in alphabetical order, built once when the class loads and
 * shared by every caller.
 */
package com.fenvetec.geo.model.dao.impl;

import com.fenvetec.geo.model.Country;
import com.fenvetec.geo.model.dao.GeoDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A fixed list of countries, each with a capital of its own.
 */
public class GeoDaoInMemoryImpl implements GeoDao {
	/**
	 * Wrapping Arrays.asList in unmodifiableList makes the shared list reject set, add and remove.
	 * A caller that wants to reorder it, as GeoServiceDefaultImpl does when shuffling, must copy
	 * it first.
	 */
	private static final List<Country> COUNTRIES = Collections.unmodifiableList(Arrays.asList(
			new Country("Argentina", "Buenos Aires"), new Country("Australia", "Canberra"),
			new Country("Austria", "Vienna"), new Country("Belgium", "Brussels"),
			new Country("Brazil", "Brasilia"), new Country("Canada", "Ottawa"),
			new Country("Chile", "Santiago"), new Country("China", "Beijing"),
			new Country("Egypt", "Cairo"), new Country("Finland", "Helsinki"),
			new Country("France", "Paris"), new Country("Germany", "Berlin"),
			new Country("Greece", "Athens"), new Country("Hungary", "Budapest"),
			new Country("India", "New Delhi"), new Country("Ireland", "Dublin"),
			new Country("Italy", "Rome"), new Country("Japan", "Tokyo"),
			new Country("Kenya", "Nairobi"), new Country("Mexico", "Mexico City"),
			new Country("Norway", "Oslo"), new Country("Peru", "Lima"),
			new Country("Poland", "Warsaw"), new Country("Portugal", "Lisbon"),
			new Country("Russia", "Moscow"), new Country("Spain", "Madrid"),
			new Country("Sweden", "Stockholm"), new Country("Thailand", "Bangkok"),
			new Country("Turkey", "Ankara"), new Country("United Kingdom", "London"),
			new Country("United States", "Washington"), new Country("Vietnam", "Hanoi")));

	@Override
	public List<Country> getCountries() {
		// The same list instance is returned on each call, so its 32 entries cap what
		// getRandomCountries can give: asking for 33 throws.
		return COUNTRIES;
	}
}
