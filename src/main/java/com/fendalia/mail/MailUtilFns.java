package com.fendalia.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The Mail utility functions. */
public
class MailUtilFns {
    /**
     * Load the mail properties file.
     * 
     * @param propertiesFile the properties file
     * @param properties the properties
     * @return the properties
     * @throws IOException 
     */
	public static Properties loadProperties(File propertiesFile, Properties properties) throws IOException {
        // The stream is closed even when loading fails; a missing file throws
        // FileNotFoundException.
        try (InputStream inStream = new FileInputStream(propertiesFile)) {
            return loadProperties(inStream, properties);
        }
    }
    
	/**
     * Load the mail properties from the input stream.
     * 
     * @param inStream input stream
     * @param properties the properties
     * @return the properties
     * @throws IOException 
     */
	public static Properties loadProperties(InputStream inStream, Properties properties) throws IOException {
		// Keys already in properties are overwritten by those in the stream; other keys are kept.
		properties.load(inStream);
	    return properties;
    }
}
