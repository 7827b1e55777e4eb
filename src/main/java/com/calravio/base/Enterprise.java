/*
 * Holds the settings for one EJB server (provider, user, password, factory and a JNDI name) and
 * hands them to EjbHelper to look up session beans, or entity beans by primary key. A lookup that
 * throws SsaException is logged at fatal level together with toString() and becomes a null return,
 * so every caller must check for null. ModuleImpl builds these objects from enterprise entries in
 * its configuration and returns them by name.
 */
package com.calravio.base;

import com.calravio.SsaException;
import com.calravio.util.EjbHelper;

import java.lang.reflect.Field;

import javax.ejb.EJBObject;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

/**
 * Enterprise is used to define the EJB Server to connect to. This
 * class also includes some helper methods.
 * 
 * @see Module
 * @see DataSourceEntity
 */
public class Enterprise {
  
  private static final Logger log = Logger.getLogger(Enterprise.class);
  
  private String name;
  private String provider;
  private String user;
  private String password;
  private String factory;
  private String jndiName;
  
  public String getFactory() {
    return factory;
  }

  public String getPassword() {
    return password;
  }

  public String getProvider() {
    return provider;
  }

  public String getUser() {
    return user;
  }

  public String getName() {
    return name;
  }

  public String getJndiName() {
    return jndiName;
  }
  
  /**
   * Stores the values as given without checks, so a configuration entry that lacks a child element
   * leaves that field null, and the null is later passed on to EjbHelper.
   */
  public Enterprise(String name, String provider, String user, String password, String factory, String jndiName) {
    this.name = name;
    this.provider = provider;
    this.user = user;
    this.password = password;
    this.factory = factory;
    this.jndiName = jndiName;
  }

  /**
   * Get a session bean (since session beans do not have PKs)
   * 
   * @param jndiName the session bean's jndi name
   * @param homeClass the session bean's home class
   * @return a session bean or null.
   */
  public EJBObject getSessionEJB(String jndiName, Class homeClass){
      // The jndiName parameter hides the field of the same name, so the lookup always uses the
      // argument and never the stored jndiName.
      try {
		    return EjbHelper.getSession(getProvider(), getUser(), getPassword(), getFactory(), jndiName , homeClass);
      }catch (SsaException e) {
		    log.fatal("Problem getting Session EJB. " +  toString(), e);
        return null;
      }    
  }

  /**
   * Get an EJB from a primary key
   * 
   * @param jndiName the EJB's jndi name
   * @param homeClass the EJB's home class
   * @param pk the primary key instance
   * @return The EJBObject or null.
   */
  public EJBObject getEntityEJBByPK(String jndiName, Class homeClass, Object pk) {
		try {
			return  EjbHelper.getEntityByPK(getProvider(), getUser(), getPassword(), getFactory(), jndiName , homeClass, pk);
		}
		catch (SsaException e) {
			log.fatal("Problem getting Session EJB. " +  toString(), e);
	        return null;
		}
	
	}
  
  /**
   * Returns the string repsentation of this class. Uses 
   * Reflection to generate the string. Excludes the password.
   *
   * @return This instances field names and values.
   */
  public String toString() {
    // The anonymous subclass overrides accept so the reflective dump leaves out the field named
    // password but keeps every field the builder would otherwise print; the fatal log messages
    // above therefore carry provider, user, factory and JNDI name but never the password.
    return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE) {
      protected boolean accept(Field f) {
        return super.accept(f) && !f.getName().equals("password");
      }
    }.toString();
  }
}
