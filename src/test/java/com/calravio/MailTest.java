package com.calravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.base.Mailer;
import com.calravio.util.MailHelper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** GreenMail stands in for the SMTP server, on port 25 as MailHelper uses it. */
public class MailTest {

	private GreenMail greenMail;

	@Before
	public void startSmtp() {
		greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	@After
	public void stopSmtp() {
		greenMail.stop();
	}

	private static File attachment(String name, String content) throws Exception {
		// Each file gets its own temporary folder, so it keeps exactly the given name, which
		// becomes the attachment name checked later.
		File file = new File(Files.createTempDirectory("mail").toFile(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Expects a multipart message whose first part is the body and whose remaining parts are the
	 * attachments in the given order, so two files mean three parts; attachment contents are
	 * compared after trimming.
	 */
	private static void assertAttachments(MimeMessage message, String body, String[] names, String[] contents) throws Exception {
		MimeMultipart parts = (MimeMultipart) message.getContent();
		assertEquals(names.length + 1, parts.getCount());
		assertEquals(body, parts.getBodyPart(0).getContent());
		for (int i = 0; i < names.length; i++) {
			BodyPart part = parts.getBodyPart(i + 1);
			assertEquals(names[i], part.getFileName());
			assertEquals(contents[i], GreenMailUtil.getBody(part).trim());
		}
	}

	@Test
	public void sendsThroughModuleMailer() throws Exception {
		Mailer mailer = SsaAccessImpl.inst().getModule().getMailer();
		// Module Other's mailer is only checked for its host, never used to send.
		assertEquals("localhost", SsaAccessBase.getModule("Other").getMailer().getSmtp());

		assertTrue(mailer.send("app@example.com", "ann@example.com", "Plain", "Hello Ann"));
		assertTrue(mailer.send("app@example.com", "bob@example.com", "cc@example.com", "copy@bcc.example", "Copies", "Hello all"));
		File[] files = {attachment("a.txt", "first file"), attachment("b.csv", "x,y")};
		assertTrue(mailer.send("app@example.com", "cid@example.com", "Files", "See attached", files));
		// Waits up to five seconds for five messages: one for the plain mail, three for the
		// second, whose to, cc and bcc recipients each get a copy, and one for the attachment
		// mail.
		assertTrue(greenMail.waitForIncomingEmail(5000, 5));

		MimeMessage[] received = greenMail.getReceivedMessages();
		// one copy for each recipient: to, cc and bcc of the second message
		assertEquals(5, received.length);
		assertEquals("Plain", received[0].getSubject());
		assertEquals("ann@example.com", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("app@example.com", ((InternetAddress) received[0].getFrom()[0]).getAddress());
		assertEquals("Hello Ann", GreenMailUtil.getBody(received[0]));

		assertEquals("Copies", received[1].getSubject());
		assertEquals("cc@example.com", received[1].getRecipients(Message.RecipientType.CC)[0].toString());
		assertEquals("Hello all", GreenMailUtil.getBody(received[1]));

		// Index 4 is the attachment mail, sent last after the four copies at indexes 0 to 3.
		assertEquals("Files", received[4].getSubject());
		assertAttachments(received[4], "See attached", new String[] {"a.txt", "b.csv"}, new String[] {"first file", "x,y"});
	}

	@Test
	public void sendsThroughMailHelper() throws Exception {
		File[] files = {attachment("report.txt", "report body")};
		// The bcc argument is null, so only the to and cc recipients get copies, which is why two
		// messages are awaited.
		MailHelper.send("localhost", "app@example.com", "dan@dan.example", "eve@example.com", null, "Direct", "Hello Dan", files);
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		// The copy is chosen by the to recipient's domain, since the two copies need not arrive in
		// a fixed order.
		MimeMessage message = greenMail.getReceivedMessagesForDomain("dan.example")[0];
		assertEquals("Direct", message.getSubject());
		assertEquals("eve@example.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
		assertAttachments(message, "Hello Dan", new String[] {"report.txt"}, new String[] {"report body"});
	}

	@Test
	public void reportsFailureWithoutServer() {
		// With the server already stopped, send reports the failure by returning false instead of
		// throwing.
		greenMail.stop();
		assertFalse(SsaAccessImpl.inst().getMailer().send("app@example.com", "ann@example.com", "Lost", "No server"));
	}
}
