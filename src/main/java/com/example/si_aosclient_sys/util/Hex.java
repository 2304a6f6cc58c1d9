/*
 * Wraps the Bouncy Castle hex codec, turning any decode failure into a CodecException that keeps
 * the cause.
 */
package com.example.si_aosclient_sys.util;

/**
 * hex编码和解码
 * 
 */
public class Hex {

	/**
	 * 解码 <br/>
	 * 字符串必须是16进制数且长度为偶数
	 */
	public static byte[] decode(String data) throws CodecException {
		try {
			return org.bouncycastle.util.encoders.Hex.decode(data);
		} catch (Exception e) {
			throw new CodecException(e.getMessage(), e);
		}
	}

	/**
	 * 编码
	 */
	public static String encode(byte[] data) {
		return new String(org.bouncycastle.util.encoders.Hex.encode(data));
	}

	public static void main(String[] args) throws CodecException {
		// getBytes uses the platform default charset, so the printed hex depends on it.
		System.out.println(Hex.encode("a张y".getBytes()));
		System.out.println(new String(Hex.decode("")));
	}
}
