package com.calravio.base;

import java.io.Serializable;

/**
 * <code>Status</code> contains the results of an operation.
 * The operation will have a result if it succeeds or does not
 * succeed.  If it succeeded, then, it may or may not return
 * an object specific to that operation.  If the operation
 * failed, it must return a reason why the operation failed.
 */
public class Status implements Serializable {

	protected boolean result = true;
	protected Object object = null;
	protected String error = null;
	protected Exception exception = null;
	
	/**
	 * Constructs an <code>Status</code> object with the default result = true
	 */
	public Status() {
	}

	/**
	 * Constructs an <code>Status</code> object with the result, object, error and exception from 
	 * an other <code>Status</code> object.
	 * @param status
	 */
	public Status(Status status) {
		this.setStatus(status);
	}
	
	/**
	 * Constructs an <code>Status</code> object with the result = false and error = err
	 * @param err
	 */	
	public Status(String err) {
		result = false;
		error = err;
	}

	/**
	 * Constructs an <code>Status</code> object with result and obj
	 * @param res status result
	 * @param obj Object
	 */	
	public Status(boolean res, Object obj) {
		this.setStatus(res, obj);
	}

	/**
	 * Sets the status result and object
	 */
	public void setStatus(boolean res, Object obj) {
	    result = res;
		if ( result ) {
			object = obj;
		} else {
			if ( obj == null )
			    error = "";
			else error = obj.toString();
		}
	}
			
	/**
	 * Set the status from an existing <code>Status</code> object.
	 * @param status
	 */
	public void setStatus(Status status) {

		result = status.result;
		object = status.object;
		error = status.error;
		exception = status.exception;
	}
	
	/**
	 * Set the result of this status to true or false.
	 * @param result
	 */
	public void setResult(boolean result) {
		this.result = result;
	}
		
	/**
	 * Set the object which is returned if the result returns true
	 * @param object
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * Set the error string which is returned if the result returns false.
	 * Also sets result = false
	 * @param error
	 */
	public void setError(String error) {
		result = false;
		this.error = error;
	}
	
	/**
	 * Set the <code>Exception</code> which caused the error
	 * @param exception
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	/**
	 * Get the result of this status
	 * @return boolean
	 */
	public boolean getResult() {
		return result;
	}
	
	/**
	 * Get the object returned by this service
	 * @return Object
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * Get the error string returned by this service
	 * @return String
	 */
	public String getError() {
		return error;
	}
	
	/**
	 * Get the <code>Exception</code> object associated with the error 
	 * thrown or null if none thrown
	 * @return exception
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Convenience method to find out if an exception was
	 * set on this status, as opposed to getting an actual
	 * exception and finding out that it's null.
	 * @return true=exception <code>was</code> set, false=exception <code>not</code> set
	 */
	public boolean hasException() {

		return (exception != null);
	}
}
