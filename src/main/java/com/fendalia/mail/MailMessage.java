package com.fendalia.mail;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;

/**
 * A mail message.
 */
public
class MailMessage implements MailConstants {
	/**
	 * The message.
	 */
	private final Message message;
	
	/**
	 * Create a Mail message.
	 * 
	 * @param message the message
	 * @param session the session
	 * @throws MessagingException
	 */
	public MailMessage(Message message, MailSession session) throws MessagingException {
		this.message = message;
		if (session.getDefaultAddressesFrom() != null) {
			// Only the first default address becomes the sender; any further default addresses are
			// ignored.
			message.setFrom(session.getDefaultAddressesFrom().getAddress());
		}
		// The X-Mailer header is set only when a default mailer name exists, so a later
		// setMailerName call overrides it.
		if (session.getDefaultMailerName() != null) {
			message.setHeader(X_MAILER_HEADER_NAME, session.getDefaultMailerName());
		}
	}
	
	/**
	 * Send the Mail message.
	 * 
	 * @throws MessagingException 
	 */
	public void send() throws MessagingException {
		// Transport.send opens its own connection from the message's session, so the transport
		// held by MailSession is not used here.
		Transport.send(message);
	}
	
	/**
	 * Set the addresses.
	 * 
	 * @param rtype the recipient type
	 * @param addresses the addresses
	 * @throws MessagingException 
	 */
	public MailAddress setAddresses(Message.RecipientType rtype, MailAddress addresses) throws MessagingException {
		// Replaces any recipients of this type already on the message rather than adding to them.
		message.setRecipients(rtype, addresses.getAddresses());
		// The same MailAddress is returned so callers parsing from a string can see the parsed
		// result.
		return addresses;
	}
	
	/**
	 * Set the BCC addresses.
	 * 
	 * @param addresses the addresses
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesBcc(MailAddress addresses) throws MessagingException {
		return setAddresses(Message.RecipientType.BCC, addresses);
	}
	
	/**
	 * Set the BCC addresses.
	 * 
	 * @param addresses the addresses
	 * @throws AddressException if an invalid mail address is specified
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesBcc(String addresses) throws MessagingException {
		// Parses strictly; an invalid list throws AddressException, which is a MessagingException.
		return setAddressesBcc(new MailAddress(addresses));
	}
	
	/**
	 * Set the CC addresses.
	 * 
	 * @param addresses the addresses
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesCc(MailAddress addresses) throws MessagingException {
		return setAddresses(Message.RecipientType.CC, addresses);
	}
	
	/**
	 * Set the CC addresses.
	 * 
	 * @param addresses the addresses
	 * @throws AddressException if an invalid mail address is specified
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesCc(String addresses) throws MessagingException {
		return setAddressesCc(new MailAddress(addresses));
	}
	
	/**
	 * Set the from addresses.
	 * 
	 * @param address the address
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesFrom(MailAddress address) throws MessagingException {
		// Only the first address becomes the sender; a list with several addresses keeps the rest
		// unused.
		message.setFrom(address.getAddress());
		return address;
	}
	
	/**
	 * Set the FROM addresses.
	 * 
	 * @param address the address
	 * @throws AddressException if an invalid mail address is specified
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesFrom(String address) throws MessagingException {
		// Replaces the default sender set in the constructor.
		return setAddressesFrom(new MailAddress(address));
	}
	
	/**
	 * Set the TO addresses.
	 * 
	 * @param addresses the addresses
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesTo(MailAddress addresses) throws MessagingException {
		return setAddresses(Message.RecipientType.TO, addresses);
	}
	
	/**
	 * Set the TO addresses.
	 * 
	 * @param addresses the addresses
	 * @throws AddressException if an invalid mail address is specified
	 * @throws MessagingException 
	 */
	public MailAddress setAddressesTo(String addresses) throws MessagingException {
		return setAddressesTo(new MailAddress(addresses));
	}
	
	/**
	 * Set the header.
	 * 
	 * @param name the header name
	 * @param value the header value
	 * @throws MessagingException
	 */
	public void setHeader(String name, String value) throws MessagingException {
		message.setHeader(name, value);
	}
	
	/**
	 * Set the mailer name.
	 * 
	 * @param name the mailer name
	 * @throws MessagingException
	 */
	public void setMailerName(String name) throws MessagingException {
		message.setHeader(X_MAILER_HEADER_NAME, name);
	}
	
	/**
	 * Set the sent date as now.
	 * 
	 * @throws MessagingException
	 */
	public void setSentDate() throws MessagingException {
		setSentDate(new Date());
	}
	
	/**
	 * Set the sent date.
	 * 
	 * @param date the sent date
	 * @throws MessagingException
	 */
	public void setSentDate(Date date) throws MessagingException {
		message.setSentDate(date);
	}
	
	/**
	 * Set the subject.
	 * 
	 * @param subject the subject
	 * @throws MessagingException 
	 */
	public void setSubject(String subject) throws MessagingException {
		message.setSubject(subject);
	}
	
	/**
	 * Set the text of the message part.
	 * 
	 * @param text the text
	 * @throws MessagingException 
	 */
	public void setText(String text) throws MessagingException {
		// Replaces any earlier content with a single plain text body.
		message.setText(text);
	}
}
