/*
 * Checked exception that carries a numeric error code and a message in public fields.
 */
package com.valsadex.user.exception;

public class HiDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public final static int ERROR_RESULT_UNKNOW = -100;

	public int ErrorCode;
	public String Message;
	
	

}
