/*
 * Encrypts a string with triple DES in CBC mode and hex-encodes the ciphertext; every failure
 * comes out as a CodecException.
 */
package com.example.si_aosclient_sys.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密（DESede/CBC/PKCS5Padding），结果为hex字符串
 */
public class Desede {

	/**
	 * @param data 明文
	 * @param key 24位密钥
	 * @param iv 8位向量
	 */
	public String encode(String data, String key, String iv) throws CodecException {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			// Key, IV and data are all taken as UTF-8 bytes; DESedeKeySpec needs at least 24 key
			// bytes and CBC needs an 8-byte IV, otherwise an exception is raised and wrapped
			// below.
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))),
					new IvParameterSpec(iv.getBytes("UTF-8")));
			return Hex.encode(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new CodecException(e.getMessage(), e);
		}
	}
}
