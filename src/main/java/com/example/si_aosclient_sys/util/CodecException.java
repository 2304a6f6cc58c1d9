/*
 * Checked exception that Desede throws, keeping the underlying cause and its message.
 */
package com.example.si_aosclient_sys.util;

/**
 * 编码、加解密异常
 */
public class CodecException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}
}
