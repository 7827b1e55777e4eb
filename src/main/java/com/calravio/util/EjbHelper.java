package com.calravio.util;

import com.calravio.SsaException;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jnp.interfaces.MarshalledValuePair;
import org.omg.stub.java.rmi._Remote_Stub;

/**
 * Title:        EJB Access Helper
 * This class is intended to provide an easy way to
 * interact with any EJB, remotly or locally via jndi.
 *
 * The client may want to use the try catch approach.
 (eg:)
    import javax.naming.*;
    import javax.ejb.*;

    public class client
    {
        public void doCall()
        {
            try
            {
                Object res = EjbHelper.getJndiLookup(
                    null, null, null, null, "jndi/of/interest");

                XxxRemoteHome testHome = (XxxRemoteHome)
                    PortableRemoteObject.narrow(res, XxxRemoteHome.class);
                //create an instance of the EJB via the EJB home.
                //client should cache this.
                XxxRemote testInstance = testHome.create();
                //make method call on remote instance
                testInstance.method(); // <- example call to remote object
            }
            catch(RemoteException ex)
            {
                ex.printStackTrace();
            }
            catch(CreateException ex1)
            {
                ex1.printStackTrace();
            }
        }
    }
 *
 */
public class EjbHelper {

  private static final Logger log = Logger.getLogger(EjbHelper.class);


  /**
   * Gets the Smart proxy for the generic JNDI name requested.
   *
   * @param ejbServerUrl
   * @param user
   * @param password
   * @param jndiName
   * @param factory
   * @return the Object type for the JNDI lookup
   * @throws SsaException on error
   */
  public static Object getJndiLookup(String ejbServerUrl, String user,
                                     String password, String factory,
                                     String jndiName) throws SsaException {
    try {
      Context ctx = ContextHelper.getInitialContext(ejbServerUrl, user, password,
                                                    factory);

      return ctx.lookup(jndiName);
    } catch (Exception e) {
      throw new SsaException("Unable to connect to server at " +
                             ejbServerUrl + " Orig. Ex. Msg.:" +
                             e.getClass().getName() + ": " +
                             e.getMessage());
    }

  } // end getJndiLookup method


  /**
   * Gets the Remote Home Interface for an EJB
   *
   * @param ejbServerUrl
   * @param user
   * @param password
   * @param jndiName
   * @param factory
   * @param homeClass
   * @return EJBHome
   * @throws SsaException on error
   */
  public static EJBHome getEntityHome(String ejbServerUrl, String user,
                                      String password, String factory,
                                      String jndiName,
                                      Class homeClass) throws
      SsaException {
    try {
      Context ctx = ContextHelper.getInitialContext(ejbServerUrl, user, password,
                                                    factory);

      final Object ref = ctx.lookup(jndiName);

      return (EJBHome) PortableRemoteObject.narrow(ref, homeClass);
    } catch (ClassCastException ex) {
      try {
        // The lookup may return a CORBA stub or a MarshalledValuePair;
        // look it up again and narrow the underlying reference.
        Context ctx = ContextHelper.getInitialContext(ejbServerUrl, user, password,
                factory);
        System.out.println("... in the catch...");
        final Object ref = ctx.lookup(jndiName);
        
        if (ref instanceof _Remote_Stub) {
            System.out.println("about to narrow the stub...");
            return (EJBHome) PortableRemoteObject.narrow((org.omg.CORBA.Object) ref,
                homeClass);
        } 
        else {
            Object rawObject = ((MarshalledValuePair) ref).get();
            return (EJBHome) PortableRemoteObject.narrow(rawObject, homeClass);
        }
      } catch (Exception x) {
        throw new SsaException("Unable to connect to server at " +
            ejbServerUrl + " Orig. Ex. Msg.:" +
            x.getClass().getName() + ": " +
            x.getMessage());
      }

    } catch (Exception e) {
      throw new SsaException("Unable to connect to server at " +
                             ejbServerUrl + " Orig. Ex. Msg.:" +
                             e.getClass().getName() + ": " +
                             e.getMessage());
    }
  } // end getEntityHome method

  public static EJBHome getEntityHome(String jndiName,
                                      Class homeClass) throws
      SsaException {
    return getEntityHome(null, null, null, null, jndiName, homeClass);
  }

  public static EJBObject getSession(String ejbServerUrl, String user,
                                     String password, String factory,
                                     String jndiName,
                                     Class homeClass) throws SsaException {
    try {
      final EJBHome home = getEntityHome(ejbServerUrl, user, password, factory,
                                         jndiName, homeClass);
      return getSession(home);
    } catch (SsaException e) {
      throw e;
    } catch (Exception e) {
      throw new SsaException("Unable to connect to server at " +
                             ejbServerUrl + " Orig. Ex. Msg.:" +
                             e.getClass().getName() + ": " +
                             e.getMessage());
    }
  } // end getSession method

  public static EJBObject getSession(String jndiName,
                                     Class homeClass) throws SsaException {
    return getSession(null, null, null, null, jndiName, homeClass);
  }

  public static EJBObject getSession(EJBHome home) throws SsaException {
    try {
      return (EJBObject) MethodUtils.invokeMethod(home, "create", null);
    } catch (Exception e) {
      log.error("Exception creating EJB home", e);
      e.printStackTrace();
      String homeName = "null";
      if (home != null) {
        homeName = home.getClass().getName();
      }
      throw new SsaException(
          "Unable to EJBHome.create method on " + homeName +
          ". Orig. Ex. Msg.:" +
          e.getClass().getName() + ": " + e.getMessage(), e);
    }
  } // end getSession method

  public static EJBObject getEntityByPK(String ejbServerUrl, String user,
                                        String password, String factory,
                                        String jndiName,
                                        Class homeClass, Object pk) throws
      SsaException {
    try {
      final EJBHome home = getEntityHome(ejbServerUrl, user, password, factory,
                                         jndiName, homeClass);

      return getEntityByPK(home, pk);
    } catch (SsaException e) {
      throw e;
    } catch (Exception e) {
      throw new SsaException("Unable to connect to server at " +
                             ejbServerUrl + " Orig. Ex. Msg.:" +
                             e.getClass().getName() + ": " +
                             e.getMessage());
    }
  } // end getEntityByPK method

  public static EJBObject getEntityByPK(String jndiName, Class homeClass,
                                        Object pk) throws SsaException {
    return getEntityByPK(null, null, null, null, jndiName, homeClass, pk);
  }

  public static EJBObject getEntityByPK(EJBHome home, Object pk) throws
      SsaException {
    try {
      return (EJBObject) MethodUtils.invokeMethod(home, "findByPrimaryKey", pk);
    } catch (InvocationTargetException e) {
      throw handleInvocationTargetException(e);
    } catch (Exception e) {
      throw new SsaException(
          "Unable to perform ejb findByPrimaryKey.  Orig. Ex. Msg.:" +
          e.getClass().getName() + ": " + e.getMessage());
    }
  } // end getEntityByPK method

  /**
   * This method will handle a <code>java.lang.reflect.InvocationTargetException</code>
   * thrown by an EJB home.
   * @param e - the exception to be handled
   * @return an SsaException carrying the target exception's stack trace
   */
  private static SsaException handleInvocationTargetException(InvocationTargetException e) {
    Throwable tx = e.getTargetException();

    String msg = "IvocationTargetException occurred in findByPrimaryKey.";
    if (e != null) {
      msg += "TargetException stacktrace:\n" +
          ExceptionUtils.getFullStackTrace(tx);
    }
    return new SsaException(msg);
  }

  public static EJBLocalHome getLocalEntityHome(String user, String password,
                                                String jndiName) throws
      SsaException {
    try {
      final Context ctx = ContextHelper.getInitialContext(null,
          user,
          password, null);
      System.out.println("here is the jndiName = " + jndiName);
      return (EJBLocalHome) ctx.lookup(jndiName);
    } catch (Exception e) {
      throw new SsaException("Problem getting EJBLocalHome  " +
                             jndiName + " Orig. Ex. Msg.:" +
                             e.getClass().getName() + ": " +
                             e.getMessage());
    }
  } // end getLocalEntityHome method

  public static EJBLocalHome getLocalEntityHome(String jndiName) throws
      SsaException {
    return getLocalEntityHome(null, null, jndiName);
  }

  public static EJBLocalObject getLocalSession(EJBLocalHome home) throws
      SsaException {
    try {
      return (EJBLocalObject) MethodUtils.invokeMethod(home, "create", null);
    } catch (Exception e) {
      String homeName = "null";
      if (home != null) {
        homeName = home.getClass().getName();
      }
      throw new SsaException(
          "Unable to EJBLocalHome.create method on " + homeName +
          ". Orig. Ex. Msg.:" + e.getClass().getName() + ": " + e.getMessage());
    }
  } // end getLocalSession method


  public static EJBLocalObject getLocalSession(String user, String password,
                                               String jndiName) throws
      SsaException {
    try {
      final EJBLocalHome home = getLocalEntityHome(user, password, jndiName);
      System.out.println("HERE IS THE HOME..." + home);
      return getLocalSession(home);
    } catch (SsaException e) {
      throw e;
    } catch (Exception e) {
      throw new SsaException("Problem getting EJBLocalObject  " +
                             jndiName + " Orig. Ex. Msg.:" +
                             e.getClass().getName() + ": " +
                             e.getMessage());
    }
  } // end getLocalSession method


  public static EJBLocalObject getLocalSession(String jndiName) throws
      SsaException {
    System.out.println("getLocalSession::accessed");
    return getLocalSession(null, null, jndiName);
  }

  public static EJBLocalObject getLocalEntityByPK(String user,
                                                  String password,
                                                  String jndiName,
                                                  Object pk) throws
      SsaException {
    try {

      final EJBLocalHome home = getLocalEntityHome(user, password, jndiName);
      return getLocalEntityByPK(home, pk);
    } catch (SsaException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new SsaException(
          "Unable to connect to getLocalEntityByPK for " + jndiName +
          " Orig. Ex. Msg.:" +
          e.getClass().getName() + ": " + e.getMessage());
    }
  } // end getLocalEntityByPK method

  public static EJBLocalObject getLocalEntityByPK(String jndiName,
                                                  Object pk) throws
      SsaException {
    return getLocalEntityByPK(null, null, jndiName, pk);
  }

  public static EJBLocalObject getLocalEntityByPK(EJBLocalHome home,
                                                  Object pk) throws
      SsaException {
    try {
      return (EJBLocalObject) MethodUtils.invokeMethod(home, "findByPrimaryKey",
          pk);
    } catch (InvocationTargetException e) {
      throw handleInvocationTargetException(e);
    } catch (Exception e) {
      e.printStackTrace();
      String homeName = "null";
      if (home != null) {
        homeName = home.getClass().getName();
      }
      throw new SsaException(
          "Unable to perform ejb getLocalEntityByPK for EJBLocalHome " +
          homeName
          + ".  Orig. Ex. Msg.:" + e.getClass().getName() + ": " +
          e.getMessage());
    }
  } // end getLocalEntityByPK method


} // End of EjbHelper class.
