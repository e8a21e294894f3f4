package com.fenvetec.brainmatterlib.games;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.ButtonGrid;
import com.fenvetec.brainmatterlib.R;
import com.fenvetec.geo.model.Country;
import com.fenvetec.geo.model.service.GeoService;
import com.fenvetec.util.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Geo quiz (mini game 5): the capital of a random country, picked on a ButtonGrid among other
 * countries' capitals. The countries come from the GeoService registered as "geoService".
 */
public class GeoQuizActivity extends MiniGameActivity {
	private static final String Tag = "GeoQuizActivity";

	/* Per difficulty (EASY, MODERATE, HARD): number of choices. */
	static final int[] CHOICES = { 3, 6, 9 };

	/** The country asked */
	private Country country;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		GeoService geoService = (GeoService) ServiceManager.getService("geoService");
		List<Country> countries = geoService.getRandomCountries(CHOICES[getDifficulty().getId()]);
		country = countries.get(0);
		Log.d(Tag, "Country " + country);

		TextView question = new TextView(this);
		question.setTextSize(24);
		question.setGravity(Gravity.CENTER);
		question.setText(getString(R.string.geoQuestion, country.getName()));
		getMainView().addView(question);

		ButtonGrid grid = new ButtonGrid(this, choices(countries));
		grid.setTextFontSize(14);
		grid.setOnClickListener(new ButtonGrid.OnClickListener() {
			@Override
			public void submit(String capital) {
				report(capital.equals(country.getCapital()));
			}
		});
		getMainView().addView(grid);

		startTurn();
	}

	/**
	 * The capitals of the countries, shuffled.
	 */
	static String[] choices(List<Country> countries) {
		List<String> capitals = new ArrayList<String>();
		for (Country c : countries) {
			capitals.add(c.getCapital());
		}
		Collections.shuffle(capitals, rnd);
		return capitals.toArray(new String[capitals.size()]);
	}
}
