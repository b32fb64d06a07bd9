/*
 * Runs the package's command-line programs through their main methods. MailSendTest reads a
 * settings file written to a temporary folder and sends to a GreenMail SMTP server on a dynamic
 * port; the test then checks what arrived. Programs whose result is printed text run under a
 * helper that swaps System.out for an in-memory buffer.
 */
package com.fendalia.mail.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fendalia.mail.Version;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class ProgramsTest {
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/** Run a program's main and return what it printed. */
	private static String output(Runnable program) {
		// The original stream is restored in finally, so a program that throws cannot leave later
		// tests printing into the buffer.
		final PrintStream out = System.out;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed reaches the buffer before it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void mailSendTestSendsOneMail() throws Exception {
		final File props = tmp.newFile("mail.props");
		Files.write(props.toPath(), ("mail.smtp.host=localhost\nmail.smtp.port=" + greenMail.getSmtp().getPort()
				+ "\nmail.from=sender@localhost\n").getBytes(StandardCharsets.ISO_8859_1));
		// "-p" gives the settings file, "-s" the subject, "-c" and "-b" the cc and bcc. The first
		// plain argument is the recipient, and each remaining argument becomes one body line.
		MailSendTest.main(new String[] { "-p", props.getPath(), "-s", "Greetings", "-c", "cc@localhost",
				"-b", "bcc@localhost", "to@localhost", "line one", "line two" });

		final MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(3, received.length);
		assertEquals("Greetings", received[0].getSubject());
		// SMTP carries lines as CRLF, so the body is normalized before it is compared with the two
		// lines joined by "\n".
		assertEquals("line one\nline two", GreenMailUtil.getBody(received[0]).replace("\r\n", "\n"));
		assertEquals("to@localhost", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("cc@localhost", received[0].getRecipients(Message.RecipientType.CC)[0].toString());
		assertNull(received[0].getRecipients(Message.RecipientType.BCC));
		assertNotNull(greenMail.getUserManager().getUserByEmail("bcc@localhost"));
	}

	@Test
	public void mailSendTestPrintsUsageWithoutText() {
		// Without a text line the program prints usage and sends nothing.
		final String printed = output(() -> MailSendTest.main(new String[] { "to@localhost" }));
		assertTrue(printed, printed.startsWith("Usage: MailTest [options] to-addr text-line ..."));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void versionPrintsNameAndVersion() {
		// trim drops the line ending println adds, so only the printed words are compared.
		assertEquals("Sample Courier version 1.0.250", output(() -> Version.main(new String[0])).trim());
	}
}
