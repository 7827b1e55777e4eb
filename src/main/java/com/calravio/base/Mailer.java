/*
 * Sends email through one SMTP host that is fixed at construction, with optional cc, bcc and file
 * attachments. Every shorter send overload fills its missing parts with null and ends in the
 * seven-argument form. That form calls MailHelper and turns a MessagingException into a fatal log
 * entry and a false return.
 */
package com.calravio.base;

import com.calravio.util.MailHelper;

import java.io.File;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * This class is used to send email through the configured SMTP host.
 * It should be used like this:
 * <pre>
 *   mailer.send(fromEmail, toList, subject, message);
 * </pre>
 *
 * @see javax.mail.Message
 * @see com.calravio.util.MailHelper
 */
public class Mailer {
  
  private static final Logger log = Logger.getLogger(Mailer.class);
  
  private String smtp;

  /**
   * Package-private, so only code in com.calravio.base can create a Mailer; the host is stored
   * without any check.
   */
  Mailer(String smtp) {
    this.smtp = smtp;
  }

  /**
   * Returns this Mailers SMTP
   * @return the SMTP host
   */
  public String getSmtp() {
    return smtp;
  }
  
  /**
   * Send a message.
   * @return true if successful
   * @see #send(String, String, String, String, String, String)
   */
  public boolean send(String from, String to, String subject, String body) {
    return send(from, to, null, null, subject, body);
  }  

  /**
   * Send a message.
   * @param attachments if null no files will be attached.
   * @return true if successful
   * @see #send(String, String, String, String, String, String)
   */
  public boolean send(String from, String to, String subject, String body, File[] attachments) {
    return send(from, to, null, null, subject, body, attachments);
  } 

  /**
   * Send a message.
   *  
   * @param subject also becomes the subject of the email.
   * @return true if successful
   * @see #send(String, String, String, String, String, String, File[])
   */
  public boolean send(String from, String to, String cc, String bcc, String subject, String body) {
    return send(from, to, cc, bcc, subject, body, null);
  }   

  /**
   * Send a message.
   *  
   * @param attachments if null no files will be attached.
   * @see #send(String, String, String, String)
   * @return true if successful
   */
  public boolean send(String from, String to, String cc, String bcc, String subject, String body, File[] attachments) {
    // Only MessagingException is caught; any other exception from MailHelper reaches the caller
    // instead of producing false.
    try {
      MailHelper.send(getSmtp(), from, to, cc, bcc, subject, body, attachments);
      return true;
    }
    catch (MessagingException e) {
      // The summary reports only how many files there were, 0 when the array is null, so two files
      // give attachments size=2; the full body goes into the log as it is.
      int size = 0;
      if (attachments != null) {
        size = attachments.length;
      }
      String summary = "smtp=" + getSmtp() 
      + ", from=" + from 
      + ", to=" + to
      + ", cc=" + cc
      + ", bcc=" + bcc
      + ", subject=" + subject
      + ", attachments size=" + size
      + ", body=" + body + "";

      log.fatal("Problem sending email. " + summary, e);
      return false;
    }
  }
}
