package com.fendalia.mail;

/**
 * Version information for the mail application and library.
 */
public
class Version {
	/** The program name. */
	private static final String PROGNAME = "Sample Courier";
	
	/** The program version. */
	private static final String PROGVERSION = "1.0.250";
	
	/** The program information. */
	private static final String PROGINFO = PROGNAME + " version " + PROGVERSION;
	
	/**
	 * Get the program information.
	 * @return the program information
	 */
	public static String getProgramInformation() {
		// For example, this yields "Sample Courier version 1.0.250".
		return PROGINFO;
	}
	
	/**
	 * Get the program name.
	 * @return the program name
	 */
	public static String getProgramName() {
		return PROGNAME;
	}
	
	/**
	 * Get the program version.
	 * @return the program version
	 */
	public static String getProgramVersion() {
		return PROGVERSION;
	}
	
	/**
	 * This main method is used to display the program version number.
	 * @param argv ignored
	 */
	public static void main(String[] argv) {
		System.out.println(getProgramInformation());
	}
}
