package com.fendalia.mail;

/**
 * The Mail constants.
 */
public
interface MailConstants {
	/** The default folder name. */
	String FOLDERNAME_INBOX = "INBOX";
	/** The BCC mail parameter key. */
	String MAIL_BCC_PROP_KEY = "mail.bcc";
	/** The CC mail parameter key. */
	String MAIL_CC_PROP_KEY = "mail.cc";
	/** The debugging mail parameter key. */
	String MAIL_DEBUG_PROP_KEY = "mail.debug";
	/** The 'from' mail parameter key. */
	String MAIL_FROM_PROP_KEY = "mail.from";
	/** The 'password' mail parameter key. */
	String MAIL_PASSWORD_PROP_KEY = "mail.password";
	/** The 'to' mail parameter key. */
	String MAIL_TO_PROP_KEY = "mail.to";
	/** The 'user' mail parameter key. */
	String MAIL_USER_PROP_KEY = "mail.user";
	/** The X-Mailer header name. */
	String X_MAILER_HEADER_NAME = "X-Mailer";
}
