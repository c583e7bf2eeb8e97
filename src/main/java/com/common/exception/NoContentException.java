/*
 * Checked exception that stores its detail text in a field and exposes it only through toString,
 * not getMessage.
 */
package com.common.exception;

/**
 * 自定义的异常类
 */

public class NoContentException extends Exception {
	private String exceptionDetail;
	
	public NoContentException(String exceptionDetail) {
		super();
		this.exceptionDetail=exceptionDetail;
	}
	
	@Override
	public String toString() {
		return "NotGetFileSizeException [exceptionDetail=" + exceptionDetail + "]";
	}
}
