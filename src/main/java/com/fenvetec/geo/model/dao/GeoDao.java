/*
 * Source of the country list that GeoServiceDefaultImpl copies and shuffles.
 */
package com.fenvetec.geo.model.dao;

import com.fenvetec.geo.model.Country;

import java.util.List;

public interface GeoDao {
	List<Country> getCountries();
}
