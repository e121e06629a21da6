package com.zenlabex.android.rakuraku;

/**
 * AES/DES復号ライブラリ.
 */
public class JniDecryptLib {
    static {
        // Loaded once on first use of the class; both native methods depend on it.
        System.loadLibrary("jni-decrypt-207");
    }

    /**
     * JNI call AES Decode.
     *
     * @return 復号バイナリ
     */
    public static native byte[] JniAESDecode(String nowtime, byte[] in, byte[] iv);

    /**
     * JNI call DES Decode.
     *
     * @return 復号バイナリ
     */
    public static native byte[] JniDESDecode(String nowtime, byte[] in, byte[] iv);
}
