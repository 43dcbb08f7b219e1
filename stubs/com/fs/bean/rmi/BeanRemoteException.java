package com.fs.bean.rmi;

/**
 * Stand-in for the maker's framework class of the same name: an exception carrying the failed
 * operation, its message, an error code and a detail.
 */
public class BeanRemoteException extends Exception {
	private String operation;
	private int code;
	private String detail;

	public BeanRemoteException(String operation, String message, int code, String detail) {
		super(message);
		this.operation = operation;
		this.code = code;
		this.detail = detail;
	}

	public String toString() {
		return super.toString() + "{operation=" + operation + ",code=" + code + ",detail=" + detail + "}";
	}
}
