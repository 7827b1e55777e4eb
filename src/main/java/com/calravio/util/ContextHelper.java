package com.calravio.util;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Description:  ContextHelper returns a JNDI Context-type object(s) from a
 * constructed InitialContext object.
 *
 */
public class ContextHelper {

  /**
   * Retrieves the initial context from an application server
   *
   * @param url the url of the server in the form of "http://host:port"
   * @param user the user name
   * @param password the password to use when logging in
   * @param factory the class name of the initial factory to use
   * @return the context
   * @throws NamingException if problems are encountered obtaining the context
   */
  public static Context getInitialContext(String url, String user,
                                          String password, String factory)
      throws NamingException {

    Properties properties = new Properties();

    if (factory != null) {
      properties.put(Context.INITIAL_CONTEXT_FACTORY, factory);
    }

    if (url != null) {
      properties.put(Context.PROVIDER_URL, url);
    }

    if (user != null) {
      properties.put(Context.SECURITY_PRINCIPAL, user);
      properties.put(Context.SECURITY_CREDENTIALS,
                     password != null ? password : "");
    }

    if (properties.size() > 0) {
      return new InitialContext(properties);
    } else {
      return new InitialContext();
    }
  } // end getInitialContext method

  /**
   * Development/Testing purposes only
   * @param argv unused
   * @throws java.lang.Exception on error
   */
  public static void main(String[] argv) throws java.lang.Exception {

    System.out.println(
        "This main method should be used for development/testing purposes only.");
    if (true) {
      final String url = "http://localhost:7001";
      final String user = null;
      final String password = null;
      final String factory = "weblogic.jndi.WLInitialContextFactory";
      Context ctx = getInitialContext(url, user, password, factory);
      System.out.println("ctx=" + ctx);
    }
  } // end main method

} // end ContextHelper class
