package zenrelor.dtest.location;

/**
 * One row of LocationList: a mall id with its latitude and longitude as decimal strings.
 */
public final class LocationEntry {
	/**
	 * All three values are kept as strings exactly as received; none of them is parsed here.
	 */
	public String mallId;
	public String latitude;
	public String longitude;

	public LocationEntry(String mallId, String latitude, String longitude) {
		this.mallId = mallId;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
