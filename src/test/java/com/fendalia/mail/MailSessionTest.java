/*
 * Checks MailSession, MailMessage, MailAddress and MailUtilFns against an in-process GreenMail
 * SMTP and IMAP server. The server and temporary folder are created fresh for each test by JUnit
 * rules. Most tests point Properties at the server's dynamic port, build a session and messages,
 * send them, then inspect what the server received. They cover sender and recipient defaults,
 * session-wide defaults, SMTP login, reading a folder over IMAP, closing the transport, address
 * parsing and loading settings from a stream or file.
 */
package com.fendalia.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailSessionTest {
	/**
	 * The dynamic ports avoid clashes with fixed ports, so tests must read the port from the rule
	 * rather than hardcode it.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gives the least settings that let a session's SMTP transport reach this test's server. Each
	 * call returns new Properties, so a test can add keys without touching any other test.
	 */
	private Properties smtpProps() {
		final Properties props = new Properties();
		props.setProperty("mail.smtp.host", "localhost");
		props.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		return props;
	}

	@Test
	public void createMailMessageTakesAddressesFromProperties() throws Exception {
		final Properties props = smtpProps();
		props.setProperty("mail.to", "to@localhost");
		props.setProperty("mail.cc", "cc@localhost");
		props.setProperty("mail.bcc", "bcc@localhost");
		props.setProperty("mail.user", "user@localhost");
		props.setProperty("mail.from", "from@localhost");
		new MailSession(props).createMailMessage("Hello", "Body").send();
		// With mail.from gone, the second message must take its sender from mail.user instead.
		props.remove("mail.from");
		new MailSession(props).createMailMessage("Again", "Body").send();

		final MimeMessage[] received = greenMail.getReceivedMessages();
		// The server stores one copy per recipient (to, cc and bcc), so each send yields three
		// copies: 2 sends × 3 = 6. Copies 0 to 2 come from the first send and copy 3 is the first
		// copy of the second.
		assertEquals(6, received.length);
		final MimeMessage first = received[0];
		assertEquals("Hello", first.getSubject());
		assertEquals("Body", GreenMailUtil.getBody(first));
		assertEquals("from@localhost", first.getFrom()[0].toString());
		assertEquals("to@localhost", first.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("cc@localhost", first.getRecipients(Message.RecipientType.CC)[0].toString());
		// Bcc never appears as a header. Delivery to it is shown instead by the server having
		// created a user for that address.
		assertNull(first.getRecipients(Message.RecipientType.BCC));
		assertNotNull(greenMail.getUserManager().getUserByEmail("bcc@localhost"));
		// This copy is from the second send, so its From shows the mail.user fallback.
		assertEquals("user@localhost", received[3].getFrom()[0].toString());
	}

	@Test
	public void sessionDefaultsReachEachMessage() throws Exception {
		final MailSession session = new MailSession(smtpProps());
		session.setDefaultAddressesFrom(new MailAddress("default@localhost"));
		session.setDefaultMailerName("Courier");
		// The first message sets only recipient and text, so its From and X-Mailer can come only
		// from the session defaults.
		MailMessage mailMessage = session.createMailMessage();
		mailMessage.setAddressesTo("to@localhost");
		mailMessage.setText("one");
		mailMessage.send();

		// This value is a whole number of seconds, so it survives the Date header's second
		// precision and compares equal after the round trip.
		final Date sent = new Date(1700000000000L);
		mailMessage = session.createMailMessage();
		mailMessage.setAddressesTo("to@localhost");
		// A mailer name on the message overrides the session default, while From still falls back
		// to it.
		mailMessage.setMailerName("Other");
		mailMessage.setHeader("X-Tag", "tagged");
		mailMessage.setSentDate(sent);
		mailMessage.setSubject("two");
		mailMessage.setText("two");
		mailMessage.send();

		final MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals("default@localhost", received[0].getFrom()[0].toString());
		assertEquals("Courier", received[0].getHeader("X-Mailer", null));
		assertEquals("default@localhost", received[1].getFrom()[0].toString());
		assertEquals("Other", received[1].getHeader("X-Mailer", null));
		assertEquals("tagged", received[1].getHeader("X-Tag", null));
		assertEquals(sent, received[1].getSentDate());
		assertEquals("two", received[1].getSubject());
	}

	@Test
	public void sendLogsInWithTheSessionCredentials() throws Exception {
		greenMail.setUser("user@localhost", "user", "secret");
		// With auth required, the server refuses SMTP mail from a client that has not logged in.
		greenMail.getUserManager().setAuthRequired(true);
		final Properties props = smtpProps();
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.to", "user@localhost");
		props.setProperty("mail.user", "user");
		// These properties name a user but no password, and for them no authenticator is built.
		assertNull(MailSession.createAuthenticator(props));

		// The explicit credentials override the properties, and a wrong password surfaces at send
		// time as AuthenticationFailedException.
		MailMessage mailMessage = new MailSession(props, "user", "wrong").createMailMessage("Hello", "Body");
		try {
			mailMessage.send();
			fail("a wrong password must be refused");
		} catch (AuthenticationFailedException expected) {
		}
		new MailSession(props, "user", "secret").createMailMessage("Hello", "Body").send();
		// Only the accepted send arrives, as one copy for its single recipient.
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void readsTheInbox() throws Exception {
		// Delivering first makes the server create the reader account, whose login and password
		// are both its address; hence the password below.
		GreenMailUtil.sendTextEmail("reader@localhost", "from@localhost", "Read me", "Body",
				greenMail.getSmtp().getServerSetup());
		final Properties props = new Properties();
		props.setProperty("mail.store.protocol", "imap");
		props.setProperty("mail.imap.host", "localhost");
		props.setProperty("mail.imap.port", String.valueOf(greenMail.getImap().getPort()));
		props.setProperty("mail.user", "reader@localhost");
		props.setProperty("mail.password", "reader@localhost");
		final MailSession session = new MailSession(props);
		// The store comes back unconnected, so the test connects it and closes it in finally.
		final Store store = session.getStore();
		store.connect();
		try {
			// With no folder name given, the folder opens read-only.
			Folder folder = session.getFolder(store);
			assertEquals(Folder.READ_ONLY, folder.getMode());
			final Message[] messages = session.getMessages(folder);
			assertEquals(1, messages.length);
			assertEquals("Read me", messages[0].getSubject());
			// The folder is closed without expunging before it is reopened in read-write mode.
			folder.close(false);
			folder = session.getFolder(store, "INBOX", true);
			assertEquals(Folder.READ_WRITE, folder.getMode());
			folder.close(false);
		} finally {
			store.close();
		}
	}

	@Test
	public void closeClosesTheConnectedTransport() throws Exception {
		final MailSession session = new MailSession(smtpProps());
		// The session keeps the returned transport but does not connect it.
		final Transport transport = session.connect(new MailAddress("to@localhost"));
		assertSame(transport, session.getTransport());
		transport.connect();
		assertTrue(transport.isConnected());
		// Closing the session disconnects its transport and drops the reference to it.
		session.close();
		assertFalse(transport.isConnected());
		assertNull(session.getTransport());
	}

	@Test
	public void addressesParseCommaListsStrictOrNot() throws Exception {
		assertEquals(2, new MailAddress("a@localhost, b@localhost").getAddresses().length);
		// Non-strict parsing splits "a b" into two addresses, while strict parsing refuses the
		// space.
		assertEquals(2, new MailAddress("a b", false).getAddresses().length);
		try {
			new MailAddress("a b");
			fail("strict parsing must refuse a space in an address");
		} catch (AddressException expected) {
		}
		try {
			// Even non-strict parsing rejects a doubled @.
			new MailAddress("a@@localhost", false);
			fail("an invalid address must be refused");
		} catch (AddressException expected) {
		}
	}

	@Test
	public void settingsLoadFromFileAndStream() throws Exception {
		final Properties props = new Properties();
		props.setProperty("mail.from", "old@localhost");
		props.setProperty("mail.kept", "yes");
		// Loading merges into the given Properties: a key present in the stream is replaced, and
		// other keys are kept.
		MailUtilFns.loadProperties(new ByteArrayInputStream("mail.from=new@localhost".getBytes(StandardCharsets.ISO_8859_1)), props);
		assertEquals("new@localhost", props.getProperty("mail.from"));
		assertEquals("yes", props.getProperty("mail.kept"));

		final File file = tmp.newFile("mail.props");
		Files.write(file.toPath(), "mail.smtp.host=localhost\n".getBytes(StandardCharsets.ISO_8859_1));
		// The session's properties combine the file's host with the merged mail.from that was
		// passed in.
		final MailSession session = new MailSession(file, props);
		assertEquals("localhost", session.getSession().getProperty("mail.smtp.host"));
		assertEquals("new@localhost", session.getSession().getProperty("mail.from"));
		try {
			// A missing settings file fails the constructor itself with FileNotFoundException.
			new MailSession(new File(tmp.getRoot(), "missing.props"), new Properties());
			fail("a missing settings file must be reported");
		} catch (FileNotFoundException expected) {
		}
	}
}
