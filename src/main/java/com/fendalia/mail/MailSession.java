package com.fendalia.mail;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Communicates with an email server.
 */
public
class MailSession implements AutoCloseable, MailConstants {
	/**
	 * Create an authenticator. The properties specify the user and password
	 * keys with "mail.user" and "mail.password".
	 * 
	 * @param props the properties
	 */
	public static Authenticator createAuthenticator(Properties props) {
		// Both the user and the password must be present; if either is missing no authenticator is
		// made.
		final String userName = props.getProperty(MAIL_USER_PROP_KEY);
		final String password = props.getProperty(MAIL_PASSWORD_PROP_KEY);
		if (userName != null && password != null) {
			return createAuthenticator(userName, password);
		} else {
			// A null authenticator lets Session.getInstance build a session that does not supply
			// credentials.
			return null;
		}
	}
	
	/**
	 * Create an authenticator.
	 * 
	 * @param userName the user name
	 * @param password the password
	 */
	public static Authenticator createAuthenticator(final String userName, final String password) {
		return new Authenticator() {
			@Override
            protected PasswordAuthentication getPasswordAuthentication() {
				// Called lazily by the mail library only when a server asks for authentication, so
				// wrong credentials surface at connect or send time.
				return new PasswordAuthentication(userName, password);
			}
		};
	}
	
	/** The default 'from' address. */
	private MailAddress defaultAddressesFrom = null;
	
	/** The default mailer name. */
	private String defaultMailerName = null;
	
	/** The session. */
	private final Session session;
	
	/** The transport. */
	private Transport transport;
	
	/**
	 * @param propsFile the properties file name.
	 * @param props the properties
	 * @throws IOException if the properties file could not be read
	 */
	public MailSession(File propsFile, Properties props) throws IOException {
		// Values from the file are loaded into props, overwriting any keys already present with
		// the same name.
		this(MailUtilFns.loadProperties(propsFile, props));
	}
	
	/**
	 * @param props the properties
	 */
	public MailSession(Properties props) {
		this(props, createAuthenticator(props));
	}
	
	/**
	 * Create a mail session.
	 * This does not authenticate the login until it is used. Use
	 * {@link #MailSession(Properties, String, String)}.
	 * 
	 * @param props the properties
	 * @param auth the authenticator
	 * @see Session#getInstance(Properties, javax.mail.Authenticator)
	 * @see #createAuthenticator(Properties)
	 * @see #createAuthenticator(String, String)
	 * @see #MailSession(Properties, String, String)
	 */
	public MailSession(Properties props, Authenticator auth) {
		this(Session.getInstance(props, auth));
	}
	
	/**
	 * @param props the properties
	 * @param userName the user name
	 * @param password the password
	 * @see Session#getInstance(Properties, javax.mail.Authenticator)
	 * @see #createAuthenticator(String, String)
	 */
	public MailSession(Properties props, String userName, String password) {
		this(props, createAuthenticator(userName, password));
	}
	
	/**
	 * Create a mail session.
	 * 
	 * @param session the session
	 */
	public MailSession(Session session) {
		this.session = session;
	}
	
	/**
	 * Close the connection.
	 * 
	 * @throws MessagingException
	 */
	@Override // AutoCloseable
    public void close() throws MessagingException {
		// The field is cleared before closing so a second close call, or one after a failed close,
		// does nothing.
		final Transport transport = this.transport;
		if (transport != null) {
			this.transport = null;
			transport.close();
		}
	}
	
	/**
	 * Get the transport for the address.
	 * 
	 * @param mailAddress the address
	 * @throws NoSuchProviderException
	 */
	public Transport connect(MailAddress mailAddress) throws NoSuchProviderException {
		// The transport is chosen from the address type; it is returned unconnected and stored
		// in the transport field, so close() closes it.
		return transport = session.getTransport(mailAddress.getAddress());
	}
	
	/**
	 * Create a mail message.
	 * 
	 * @return the mail message
	 * @throws MessagingException
	 * @see #createMailMessage(String, String)
	 */
	public MailMessage createMailMessage() throws MessagingException {
		return new MailMessage(createMessage(), this);
	}
	
	/**
	 * Create a MailMessage.
	 * 
	 * @param subject the subject or null
	 * @param text the text or null
	 * @return the MailMessage
	 * @throws MessagingException
	 * @see MailSession#createMailMessage()
	 * @see MailMessage#setSubject(String)
	 * @see MailMessage#setText(String)
	 */
	public MailMessage createMailMessage(String subject, String text) throws MessagingException {
		// The constructor already applies the default sender and mailer name; property values
		// below override them.
		final MailMessage mailMessage = createMailMessage();
		final Properties props = session.getProperties();
		if (subject != null) {
			mailMessage.setSubject(subject);
		}
		if (text != null) {
			mailMessage.setText(text);
		}
		// Get to, from, cc and bcc from the properties.
		String value = props.getProperty(MAIL_TO_PROP_KEY);
		if (value != null) {
			mailMessage.setAddressesTo(value);
		}
		// mail.from takes priority; mail.user is used as the sender only when mail.from is absent.
		value = props.getProperty(MAIL_FROM_PROP_KEY);
		if (value == null) {
			value = props.getProperty(MAIL_USER_PROP_KEY);
		}
		if (value != null) {
			// A sender from the properties replaces the session's default sender.
			mailMessage.setAddressesFrom(value);
		}
		value = props.getProperty(MAIL_CC_PROP_KEY);
		if (value != null) {
			mailMessage.setAddressesCc(value);
		}
		value = props.getProperty(MAIL_BCC_PROP_KEY);
		if (value != null) {
			mailMessage.setAddressesBcc(value);
		}
		return mailMessage;
	}
	
	/**
	 * Create a message.
	 * This method can be overridden to create a derived message.
	 * 
	 * @return the message
	 * @see MailMessage
	 */
	protected Message createMessage() {
		// Uses getSession so a subclass overriding getSession also supplies the session for new
		// messages.
		return new MimeMessage(getSession());
	}
	
	/**
	 * Get the default FROM address. A different address can be specified in
	 * the access methods.
	 * 
	 * @return the default from address
	 * @see #setDefaultAddressesFrom(MailAddress)
	 * @see javax.mail.Message#setFrom(javax.mail.Address)
	 */
	public MailAddress getDefaultAddressesFrom() {
		return defaultAddressesFrom;
	}
	
	/**
	 * Get the default mailer name.
	 * 
	 * @return the default mailer name
	 * @see #setDefaultMailerName(String)
	 */
	public String getDefaultMailerName() {
		return defaultMailerName;
	}
	
	/**
	 * Open the inbox in read-only mode
	 * 
	 * @param store the message store
	 * @return the folder
	 * @throws MessagingException
	 */
	public Folder getFolder(Store store) throws MessagingException {
		return getFolder(store, FOLDERNAME_INBOX, false);
	}
	
	/**
	 * Open a folder
	 * 
	 * @param store the message store
	 * @param folderName the folder name
	 * @param readWrite true for read-write or read-only 
	 * @return the folder
	 * @throws MessagingException
	 */
	public Folder getFolder(Store store, String folderName, boolean readWrite) throws MessagingException {
		final Folder emailFolder = store.getFolder(folderName);
		// The folder is returned open; the caller must close it.
		emailFolder.open(readWrite ? Folder.READ_WRITE : Folder.READ_ONLY);
		return emailFolder;
	}
	
	/**
	 * Get the messages on a mail folder.
	 * 
	 * @param emailFolder the email folder
	 * @return the messages
	 * @throws MessagingException
	 */
	public Message[] getMessages(Folder emailFolder) throws MessagingException {
		return emailFolder.getMessages();
	}
	
	/**
	 * Get the session.
	 * @return the session
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * Get the store the session.
	 * 
	 * @return the store
	 * @throws NoSuchProviderException
	 */
	public Store getStore() throws NoSuchProviderException {
		return session.getStore();
	}
	
	/**
	 * Get the transport.
	 * 
	 * @return the transport
	 */
	public Transport getTransport() {
		return transport;
	}
	
	/**
	 * Set the debug flag.
	 * 
	 * @param debug the debug flag
	 */
	public void setDebug(boolean debug) {
		// The session flag is changed only when it differs from the requested value.
		if (session.getDebug() != debug) {
			session.setDebug(debug);
		}
	}
	
	/**
	 * Set the default FROM address.
	 * 
	 * @param defaultAddressesFrom the mail address
	 */
	public void setDefaultAddressesFrom(MailAddress defaultAddressesFrom) {
		this.defaultAddressesFrom = defaultAddressesFrom;
	}
	
	/**
	 * Set the default mailer name.
	 * <p>
	 * If the mailer name is not null, it is used to set the X-Mailer header when creating
	 * an MailMessage. This happens in the MailMessage constructor.
	 * 
	 * @param defaultMailerName the mailer name
	 */
	public void setDefaultMailerName(String defaultMailerName) {
		this.defaultMailerName = defaultMailerName;
	}
	
}
