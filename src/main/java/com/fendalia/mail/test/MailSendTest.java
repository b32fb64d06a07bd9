/*
 * Sends one test message from the command line: options and positional arguments are parsed,
 * properties are loaded from a file into a MailSession, and a MailMessage is filled in and sent.
 */
package com.fendalia.mail.test;

import com.fendalia.mail.MailMessage;
import com.fendalia.mail.MailSession;

import java.io.File;
import java.util.Properties;

/**
 * Mail send testing.
 */
public
class MailSendTest {
	public static void main(String[] args) {
		final Properties props = new Properties();
		File propsFile = new File("test/mail.props");
		boolean debug = false;
		String to = null, text = null;
		String bcc = null, cc = null, from = null;
		String subject = null;
		for (int argi = 0; argi < args.length; ++argi) {
			final String arg = args[argi];
			if (arg.length() > 0 && arg.charAt(0) == '-') {
				// Option letters may be grouped, and each value option takes the next argument;
				// for "-sv Hello", 's' sets subject to "Hello" and 'v' sets debug. Unknown letters
				// are ignored.
				for (int ci = 1; ci < arg.length(); ++ci) {
					switch (arg.charAt(ci)) {
					case 'b': // -b bcc
						bcc = args[++argi];
						break;
					case 'c': // -c cc
						cc = args[++argi];
						break;
					case 'f': // -f from
						from = args[++argi];
						break;
					case 'p': // -p properyfile
						propsFile = new File(args[++argi]);
						break;
					case 's': // -s subject
						subject = args[++argi];
						break;
					case 'v': // -v
						debug = true;
						break;
					}
				}
			}
			else if (to == null) {
				// The first non-option argument is the to address, and the rest become the text.
				to = arg;
			}
			else if( text == null ) { 
				text = arg;
			}
			else {
				// For example, "a@b x y" gives the text "x\ny".
				text += "\n" + arg;
			}
		}
		// A null text means fewer than two positional arguments, so only the usage is printed.
		if (text == null) {
			System.out.println(
				"Usage: MailTest [options] to-addr text-line ...\n" +
				"\n" +
				"Where:\n" +
				"to-addr    is the to address\n" +
				"text-line  is one or more text lines\n" +
				"\n" +
				"The following options are available:\n" +
				"\n" +
				"-b addr    the blind carbon copy address\n" +
				"-c addr    the carbon copy address\n" +
				"-f addr    the from address\n" +
				"-p props   to specify the mail properties file\n" + 
				"-s subect  the subject\n" +
				"-v         for verbose mode");
			return;
		}
		try {
			try (MailSession session = new MailSession(propsFile, props)) {
				if (debug) {
					session.setDebug(true);
				}
				
				// The no-argument form does not read mail.to, mail.cc or mail.bcc from the
				// properties, so only the parsed arguments set recipients.
				final MailMessage mailMessage = session.createMailMessage();
				mailMessage.setAddressesTo(to);
				mailMessage.setText(text);
				if (bcc  != null) {
					mailMessage.setAddressesBcc(bcc );
				}
				if (cc  != null) {
					mailMessage.setAddressesCc(cc );
				}
				if (from != null) {
					mailMessage.setAddressesFrom(from );
				}
				if (subject != null) {
					mailMessage.setSubject(subject);
				}
				mailMessage.send();
			}
		} catch (Exception e) {
			// Address parse failures and send failures both end up here.
			e.printStackTrace();
		}
	}
}
