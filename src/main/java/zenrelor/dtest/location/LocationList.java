/*
 * Builds a fixed table of LocationEntry objects in the constructor and hands out that list as is.
 * Each entry is an id string plus two decimal strings. Every new LocationList makes its own
 * 102-entry list, and nothing in this class reads or changes it afterwards.
 */
package zenrelor.dtest.location;

import java.util.ArrayList;

public final class LocationList {

	/**
	 * Raw ArrayList, so callers get Object elements and must cast them to LocationEntry; insertion
	 * order is kept.
	 */
	ArrayList locations = new ArrayList();

	/**
	 * Ids 0 to 99 are added in order, then 105 and 107, for 102 entries in all. The list index
	 * equals the id only for 0 to 99. Index 100 holds id 105 and index 101 holds id 107, so a
	 * lookup by an id above 99 must search the entries rather than index into the list.
	 */
	public LocationList() {
		// Rows with "0.0" for both values still take a slot; removing one would shift every later
		// id off its matching index.
		locations.add(new LocationEntry("0", "0.0", "0.0"));
		locations.add(new LocationEntry("1", "0.0", "0.0"));
		locations.add(new LocationEntry("2", "0.0", "0.0"));
		locations.add(new LocationEntry("3", "0.0", "0.0"));
		locations.add(new LocationEntry("4", "0.0", "0.0"));
		locations.add(new LocationEntry("5", "0.0", "0.0"));
		locations.add(new LocationEntry("6", "0.0", "0.0"));
		locations.add(new LocationEntry("7", "0.0", "0.0"));
		locations.add(new LocationEntry("8", "0.0", "0.0"));
		locations.add(new LocationEntry("9", "0.0", "0.0"));
		locations.add(new LocationEntry("10", "0.0", "0.0"));
		locations.add(new LocationEntry("11", "0.0", "0.0"));
		// Values are kept as strings exactly as written, with differing numbers of decimal places,
		// so any numeric use needs parsing by the consumer. Some second values are negative, as
		// for ids 12, 13, 15 and 107.
		locations.add(new LocationEntry("12", "37.416203", "-121.897134"));
		locations.add(new LocationEntry("13", "37.325311", "-121.94522"));
		locations.add(new LocationEntry("14", "0.0", "0.0"));

		// Ids continue at 15 straight after 14; the blank line above leaves no gap in the list.
		locations.add(new LocationEntry("15", "37.78398", "-122.406481"));
		locations.add(new LocationEntry("16", "0.0", "0.0"));
		locations.add(new LocationEntry("17", "0.0", "0.0"));
		locations.add(new LocationEntry("18", "0.0", "0.0"));
		locations.add(new LocationEntry("19", "0.0", "0.0"));
		locations.add(new LocationEntry("20", "0.0", "0.0"));
		locations.add(new LocationEntry("21", "41.078178", "29.010619"));
		locations.add(new LocationEntry("22", "39.912748", "32.809053"));
		locations.add(new LocationEntry("23", "39.848064", "32.835147"));
		locations.add(new LocationEntry("24", "41.07587", "29.01324"));
		locations.add(new LocationEntry("25", "41.07712", "29.02724"));
		locations.add(new LocationEntry("26", "41.109476", "29.030213"));
		locations.add(new LocationEntry("27", "41.066317", "29.017076"));
		locations.add(new LocationEntry("28", "39.910227", "32.774663"));
		locations.add(new LocationEntry("29", "39.908644", "32.774663"));
		locations.add(new LocationEntry("30", "41.06301", "28.99283"));
		locations.add(new LocationEntry("31", "40.98248", "29.13283"));
		locations.add(new LocationEntry("32", "41.0263", "29.12644"));
		locations.add(new LocationEntry("33", "41.02501", "29.10617"));
		locations.add(new LocationEntry("34", "40.97755", "28.87149"));
		locations.add(new LocationEntry("35", "41.0628", "28.80761"));
		locations.add(new LocationEntry("36", "40.9883", "29.08631"));
		locations.add(new LocationEntry("37", "41.01128", "28.81583"));
		locations.add(new LocationEntry("38", "41.00308", "28.68808"));
		locations.add(new LocationEntry("39", "41.07075", "28.91742"));
		// Ids 40 to 49 sit between filled rows and keep indexes 40 to 49, so id 50 stays at index
		// 50.
		locations.add(new LocationEntry("40", "0.0", "0.0"));
		locations.add(new LocationEntry("41", "0.0", "0.0"));
		locations.add(new LocationEntry("42", "0.0", "0.0"));
		locations.add(new LocationEntry("43", "0.0", "0.0"));
		locations.add(new LocationEntry("44", "0.0", "0.0"));
		locations.add(new LocationEntry("45", "0.0", "0.0"));
		locations.add(new LocationEntry("46", "0.0", "0.0"));
		locations.add(new LocationEntry("47", "0.0", "0.0"));
		locations.add(new LocationEntry("48", "0.0", "0.0"));
		locations.add(new LocationEntry("49", "0.0", "0.0"));
		locations.add(new LocationEntry("50", "39.89305", "32.86074"));
		locations.add(new LocationEntry("51", "39.94645", "32.76227"));
		locations.add(new LocationEntry("52", "39.88778", "32.93288"));
		locations.add(new LocationEntry("53", "39.95086", "32.83288"));
		locations.add(new LocationEntry("54", "39.970362", "32.821273"));
		locations.add(new LocationEntry("55", "39.88294", "32.68584"));
		locations.add(new LocationEntry("56", "39.96943", "32.71501"));
		locations.add(new LocationEntry("57", "39.88355", "32.75842"));
		locations.add(new LocationEntry("58", "39.94743", "32.73711"));
		locations.add(new LocationEntry("59", "40.01669", "32.82352"));
		locations.add(new LocationEntry("60", "39.97664", "32.86716"));
		locations.add(new LocationEntry("61", "39.89549", "32.70429"));
		locations.add(new LocationEntry("62", "39.89968", "32.69164"));
		locations.add(new LocationEntry("63", "39.90037", "32.86352"));
		locations.add(new LocationEntry("64", "39.98405", "32.58526"));
		locations.add(new LocationEntry("65", "39.88732", "32.93418"));
		locations.add(new LocationEntry("66", "39.90814", "32.75638"));
		locations.add(new LocationEntry("67", "39.84946", "32.8354"));
		locations.add(new LocationEntry("68", "0.0", "0.0"));
		locations.add(new LocationEntry("69", "39.94569", "32.76225"));
		locations.add(new LocationEntry("70", "39.88794", "32.81206"));
		locations.add(new LocationEntry("71", "41.04797", "28.80934"));
		locations.add(new LocationEntry("72", "41.00167", "29.05434"));
		locations.add(new LocationEntry("73", "40.96419", "28.80168"));
		locations.add(new LocationEntry("74", "41.05378", "28.79135"));
		locations.add(new LocationEntry("75", "41.00688", "28.79732"));
		locations.add(new LocationEntry("76", "41.06841", "29.00588"));
		locations.add(new LocationEntry("77", "40.98867", "28.84554"));
		locations.add(new LocationEntry("78", "41.08639", "28.98202"));
		locations.add(new LocationEntry("79", "41.021", "29.03955"));
		locations.add(new LocationEntry("80", "40.97792", "28.8733"));
		locations.add(new LocationEntry("81", "40.97856", "29.10008"));
		locations.add(new LocationEntry("82", "41.05365", "28.99323"));
		locations.add(new LocationEntry("83", "40.97396", "28.86884"));
		locations.add(new LocationEntry("84", "40.96925", "29.09173"));
		locations.add(new LocationEntry("85", "41.0097", "28.659526"));
		locations.add(new LocationEntry("86", "40.99504", "28.90984"));
		locations.add(new LocationEntry("87", "41.0774", "29.01205"));
		locations.add(new LocationEntry("88", "40.98595", "29.09975"));
		locations.add(new LocationEntry("89", "41.06997", "29.00147"));
		locations.add(new LocationEntry("90", "41.08538", "29.00657"));
		locations.add(new LocationEntry("91", "41.00032", "29.03234"));
		locations.add(new LocationEntry("92", "41.06768", "28.99228"));
		locations.add(new LocationEntry("93", "40.93744", "29.32697"));
		locations.add(new LocationEntry("94", "41.04601", "28.89711"));
		locations.add(new LocationEntry("95", "40.863154", "29.271891"));
		locations.add(new LocationEntry("96", "39.7831", "30.51098"));
		locations.add(new LocationEntry("97", "0.0", "0.0"));
		locations.add(new LocationEntry("98", "0.0", "0.0"));
		locations.add(new LocationEntry("99", "0.0", "0.0"));
		// Ids 100 to 104 and 106 are never added, so a search for them finds nothing. These last
		// two rows also carry more decimal places than the rest.
		locations.add(new LocationEntry("105", "39.8995637", "32.7984476"));
		locations.add(new LocationEntry("107", "37.4130387", "-121.9619307"));
		
	}

	/**
	 * Returns the internal list itself rather than a copy, so any change a caller makes is seen by
	 * every later caller of this instance.
	 */
	public final ArrayList getLocations() {
		return locations;
	}

}
