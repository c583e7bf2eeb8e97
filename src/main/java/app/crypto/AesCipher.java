package app.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import app.security.SecurityPlugin;

public class AesCipher {
	public AesCipher() {
	}

	private static void appendHexByte(StringBuffer buffer, byte byteValue) {
		buffer.append("0123456789ABCDEF".charAt((byteValue >> 4) & 0x0F));
		buffer.append("0123456789ABCDEF".charAt(byteValue & 0x0F));
	}

	private static void closeInput(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void closeOutput(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String decryptHex(String stringValue) {
		byte[] bytes = decrypt(hexToBytes(stringValue));
		return bytes == null ? null : new String(bytes, getCharset());
	}

	public static boolean decryptFile(String srcFile, String dstFile) {
		Cipher cipher = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		try {
			cipher = createCipher(Cipher.DECRYPT_MODE);
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(dstFile);
			cos = new CipherOutputStream(fos, cipher);
			IOUtils.copy(fis, cos);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// 关闭输出流
			closeOutput(cos);
			// 关闭输出流
			closeOutput(fos);
			// 关闭输入流
			closeInput(fis);
		}

		return false;
	}

	/**
	 * Decrypt with default AES settings.
	 *
	 * @param bytes
	 *            An array of encrypted bytes to be decrypted.
	 * @return Bytes decrypted with cipher key, null on error.
	 */
	public static byte[] decrypt(byte[] bytes) {
		return doCipher(Cipher.DECRYPT_MODE, bytes);
	}

	private static byte[] doCipher(int opMode, byte[] bytes) {
		byte[] bytes2 = null;
		try {
			Cipher cipher = createCipher(opMode);
			bytes2 = cipher.doFinal(bytes);
		} catch (java.security.NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return bytes2;
	}

	/**
	 * Encrypt with default AES settings.
	 *
	 * @param stringValue
	 *            A String of text to be encrypted.
	 * @return Hex string encrypted with cipher key, empty on error.
	 */
	public static String encryptString(String stringValue) {
		return bytesToHex(encrypt(stringValue.getBytes(getCharset())));
	}

	/**
	 * Encrypt with default AES settings.
	 *
	 * @param bytes
	 *            An array of bytes to be encrypted.
	 * @return Bytes encrypted with cipher key, null on error.
	 */
	public static byte[] encrypt(byte[] bytes) {
		return doCipher(Cipher.ENCRYPT_MODE, bytes);
	}

	private static Cipher createCipher(int opMode)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException {
		String keyString = getKey();
		byte[] keyBytes = hexToBytes(keyString);
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec spec = new IvParameterSpec(new byte[cipher
				.getBlockSize()]);
		cipher.init(opMode, key, spec);
		return cipher;
	}

	private static String getKey() {
		return SecurityPlugin.getProviderValue();
	}

	private static Charset getCharset() {
		return Charset.forName("UTF-8");
	}

	private static byte[] hexToBytes(String hexValue) {
		// Get length of hex string
		int valueLength = hexValue.length();
		// Each two characters will become a single byte
		byte[] byteArray = new byte[valueLength / 2];
		// Loop as many times as there are bytes
		for (int byteIndex = 0, hexIndex = 0; byteIndex < byteArray.length; byteIndex++, hexIndex += 2) {
			// Read hex character pair and transform into integer
			int thisHexPair = Integer.valueOf(
					hexValue.substring(hexIndex, hexIndex + 2), 16);
			// Cast integer to simple byte value
			byteArray[byteIndex] = (byte) thisHexPair;
		}
		return byteArray;
	}

	private static String bytesToHex(byte[] bytes) {
		// Return nothing for null input
		if (bytes == null)
			return "";

		// Result string buffer
		StringBuffer resultBuffer = new StringBuffer(bytes.length * 2);

		// Loop through each byte
		for (int byteIndex = 0; byteIndex < bytes.length; byteIndex++) {
			appendHexByte(resultBuffer, bytes[byteIndex]);
		}

		// Return result
		return resultBuffer.toString();
	}
}
