/*
 * For every n from one up to the number of countries in the in-memory store, asks the service for
 * n random countries and expects n distinct stored ones; asking for one more must throw.
 */
package com.fenvetec.geo.model.service.impl;

import com.fenvetec.geo.model.Country;
import com.fenvetec.geo.model.dao.GeoDao;
import com.fenvetec.geo.model.dao.impl.GeoDaoInMemoryImpl;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;

public class GeoServiceDefaultImplTest {

	@Test
	public void randomCountriesAreDistinct() {
		GeoDao dao = new GeoDaoInMemoryImpl();
		GeoServiceDefaultImpl service = new GeoServiceDefaultImpl(dao);
		int all = dao.getCountries().size();
		assertTrue(all >= 30);
		for (int n = 1; n <= all; n++) {
			List<Country> countries = service.getRandomCountries(n);
			Set<String> names = new HashSet<String>();
			for (Country c : countries) {
				names.add(c.getName());
			}
			// Distinctness is judged by name, so any repeated country shrinks the set below n.
			assertEquals(n, names.size());
			assertTrue(dao.getCountries().containsAll(countries));
		}
		try {
			service.getRandomCountries(all + 1);
			fail();
		} catch (IllegalArgumentException e) {
			// more than the dao holds
		}
	}
}
