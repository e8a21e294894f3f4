/*
 * Checks the rules of three mini games through their static methods, sampling random output many
 * times: math problems for each difficulty, word lists, shuffles and letter picking, and the
 * capital choices of the geo quiz.
 */
package com.fenvetec.brainmatterlib.games;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Difficulty;
import com.fenvetec.geo.model.Country;
import com.fenvetec.geo.model.dao.impl.GeoDaoInMemoryImpl;
import com.fenvetec.geo.model.service.impl.GeoServiceDefaultImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The rules of the math, word scramble and geo quiz mini games.
 */
@RunWith(RobolectricTestRunner.class)
public class FullGameRulesTest {

	@Test
	public void mathOperatorsAndRangesPerDifficulty() {
		// Operators for each difficulty id: plus and minus, then times, then divide.
		String[] ops = { "+-", "+-\u00d7", "+-\u00d7\u00f7" };
		int[] min = { 1, 2, 2 }, max = { 10, 12, 12 };
		for (Difficulty d : Difficulty.values()) {
			int i = d.getId();
			String seen = "";
			for (int n = 0; n < 1000; n++) {
				MathActivity.Problem p = MathActivity.newProblem(d);
				seen += seen.indexOf(p.op) < 0 ? p.op : "";
				// For division a is the dividend, so the quotient is the answer to check against
				// the range.
				if (p.op == '\u00f7') {
					// Whole quotient: divisor and quotient in the range.
					assertEquals(p.toString(), p.a, p.b * p.answer);
					assertTrue(p.toString(), p.answer >= min[i] && p.answer <= max[i]);
				} else {
					assertTrue(p.toString(), p.a >= min[i] && p.a <= max[i]);
					assertEquals(p.toString(), p.op == '+' ? p.a + p.b : p.op == '-' ? p.a - p.b : p.a * p.b, p.answer);
				}
				// The second operand stays in the range for every operator.
				assertTrue(p.toString(), p.b >= min[i] && p.b <= max[i]);
			}
			assertEquals(sorted(ops[i]), sorted(seen));
		}
	}

	@Test
	public void wordsShuffledNeverInTheirOrder() {
		int[] lengths = { 4, 6, 8 };
		for (Difficulty d : Difficulty.values()) {
			String[] words = RuntimeEnvironment.getApplication().getResources()
					.getStringArray(WordScrambleActivity.WORDS[d.getId()]);
			// Each difficulty has 12 words, of lengths 4, 6 and 8.
			assertEquals(12, words.length);
			for (String w : words) {
				assertEquals(w, lengths[d.getId()], w.length());
				for (int n = 0; n < 50; n++) {
					String s = WordScrambleActivity.shuffle(w);
					assertNotEquals(w, s);
					// A shuffle changes the order but keeps exactly the same letters.
					assertEquals(sorted(w), sorted(s));
				}
			}
		}
		// A letter is taken only as often as the word holds it.
		assertEquals("BOO", WordScrambleActivity.addLetter("BOOK", "BO", "O"));
		// "BOOK" holds two O's, and "BOO" already uses both, so a third O is ignored.
		assertEquals("BOO", WordScrambleActivity.addLetter("BOOK", "BOO", "O"));
		assertEquals("BOOK", WordScrambleActivity.addLetter("BOOK", "BOO", "K"));
	}

	@Test
	public void geoChoicesAreTheCountriesDistinctCapitals() {
		GeoServiceDefaultImpl service = new GeoServiceDefaultImpl(new GeoDaoInMemoryImpl());
		for (int count : GeoQuizActivity.CHOICES) {
			List<Country> countries = service.getRandomCountries(count);
			List<String> choices = Arrays.asList(GeoQuizActivity.choices(countries));
			// For each choice count the choices are distinct and include every country's capital.
			assertEquals(count, new HashSet<String>(choices).size());
			for (Country c : countries) {
				assertTrue(choices.contains(c.getCapital()));
			}
		}
	}

	/**
	 * Sorted letters compare strings as multisets, ignoring order.
	 */
	private static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}
}
