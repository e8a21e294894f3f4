/*
 * Immutable value pairing a country name with its capital; toString gives, for example, France
 * (Paris).
 */
package com.fenvetec.geo.model;

/**
 * A country and its capital.
 */
public class Country {
	private String name;
	private String capital;

	public Country(String name, String capital) {
		this.name = name;
		this.capital = capital;
	}

	public String getName() {
		return name;
	}

	public String getCapital() {
		return capital;
	}

	@Override
	public String toString() {
		return name + " (" + capital + ")";
	}
}
