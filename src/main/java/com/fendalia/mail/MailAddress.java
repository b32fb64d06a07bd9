package com.fendalia.mail;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * A mail address.
 */
public
class MailAddress {
	/**
	 * The array of addresses.
	 */
	private final Address[] addresses;
	
	/**
	 * Create an Mail address.
	 * 
	 * @param addresses the addresses
	 */
	public MailAddress(Address[] addresses) {
		// The array is kept as given, not copied, so later changes by the caller show through
		// getAddresses.
		this.addresses = addresses;
	}
	
	/**
	 * Create an Mail address.
	 * 
	 * @param addressList the address list
	 * @throws AddressException if an invalid mail address is specified
	 * @see InternetAddress#parse(String)
	 * @see InternetAddress#parse(String, boolean)
	 */
	public MailAddress(String addressList) throws AddressException {
		this(addressList, true);
	}
	
	/**
	 * Create an Mail address.
	 * 
	 * @param addressList the address list
	 * @param strict true to parse using RFC822 syntax strictly
	 * @throws AddressException if an invalid mail address is specified
	 * @see InternetAddress#parse(String, boolean)
	 */
	public MailAddress(String addressList, boolean strict) throws AddressException {
		// InternetAddress.parse splits a comma separated list, so one string can yield several
		// addresses; a parse failure throws AddressException before any state is set.
		this(InternetAddress.parse(addressList, strict));
	}
	
	/**
	 * Get the address.
	 * 
	 * @return the first address
	 */
	public Address getAddress() {
		// Only the first address is returned; an empty array throws ArrayIndexOutOfBoundsException
		// and a null array throws NullPointerException.
		return addresses[0];
	}
	
	/**
	 * Get the addresses.
	 * 
	 * @return the addresses or null
	 */
	public Address[] getAddresses() {
		return addresses;
	}
}
