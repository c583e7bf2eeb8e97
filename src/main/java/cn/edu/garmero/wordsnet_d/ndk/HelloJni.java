/*
 * Declares native string and byte-array routines from the hello-jni library, which the static
 * block loads when the class initializes.
 */
package cn.edu.garmero.wordsnet_d.ndk;

public class HelloJni {
	public static native String stringFromJNI();

	public native String unimplementedStringFromJNI();

	public static native String stringShiftRight(String s);

	public static native String stringShiftLeft(String s);

	public static native String stringXor(String s);

	public static native byte[] byteArrayXor(byte[] b);

	static {
		System.loadLibrary("hello-jni");
	}
}
