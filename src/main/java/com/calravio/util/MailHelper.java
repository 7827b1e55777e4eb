package com.calravio.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Title:        MailHelper
 * Description:  Provides static helper methods to assist in the process of sending
 *               e-mail messages.
 */

public class MailHelper {
  private MailHelper() {} // privatize constructor to avoid instantiation


  /**
   * Sends an email.  Takes 5 parameters - the smtp server, who the email is from,
   * who the email is to, the subject and the body.
   * @param smtp - your smtp server
   * @param from - who this email is from
   * @param to - person to recieve e-mail
   * @param subject - the subject of the email
   * @param body - the body content
   * @throws MessagingException on error
   */
  public static void send(String smtp, String from, String to,
                          String subject, String body) throws MessagingException {
    send(smtp, from, to, null, null, subject, body);
  } // end send method

  public static void send(String smtp, String from, String to,
                          String subject, String body, File[] attachments)
      throws MessagingException {
    send(smtp, from, to, null, null, subject, body, attachments);
  } // end send method

  public static void send(String smtp, String from, String to, String cc,
                          String bcc, String subject,
                          String body) throws MessagingException {
    send(smtp, from, to, cc, bcc, subject, body, null);
  } // end send method

  public static void send(String smtp, String from, String to, String cc,
                          String bcc, String subject, String body,
                          File[] attachements) throws MessagingException {

    // Mail properties
    final Properties props = new Properties();

    // Setup mail server
    props.put("mail.smtp.host", smtp);

    // Get session
    final Session session = Session.getInstance(props);

    // Define message
    final MimeMessage msg = new MimeMessage(session);
    msg.setRecipients(Message.RecipientType.TO,
                      InternetAddress.parse(to));
    msg.setFrom(new InternetAddress(from));
    if (cc != null) {
      msg.setRecipients(Message.RecipientType.CC,
                        InternetAddress.parse(cc));
    }
    if (bcc != null) {
      msg.setRecipients(Message.RecipientType.BCC,
                        InternetAddress.parse(bcc));
    }
    msg.setSentDate(new Date());
    msg.setSubject(subject);
    msg.setText(body);

    if (attachements != null) {
      MimeMultipart mpart = new MimeMultipart();

      // Keep the body text as the first part of the multipart content
      MimeBodyPart textPart = new MimeBodyPart();
      textPart.setText(body);
      mpart.addBodyPart(textPart);

      for (int i = 0; i < attachements.length; i++) {
        File attachment = attachements[i];
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setDisposition(Part.ATTACHMENT);
        mbp.setFileName(attachment.getName());
        mbp.setDescription(attachment.getName());

        FileDataSource ds = new FileDataSource(attachment);

        mbp.setDataHandler(new DataHandler(ds));
        mpart.addBodyPart(mbp);
      }
      msg.setContent(mpart);
    }
    Transport.send(msg);
  } // end send method

} // end MailHelper class
