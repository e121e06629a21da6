/*
 * Builds QR payloads in the form the tests expect a router label to carry, and renders any text to
 * a PNG QR image. v2 encrypts a whole plain-text profile under a fixed IV, and v1 encrypts each
 * field separately under its own random IV. Both use AES-CBC with PKCS5 padding, a 16-byte key
 * made from a fixed prefix and the MAC, and upper-case hex for every byte.
 */
package com.zenlabex.android.rakuraku;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/** QR codes as the router's label carries them, made with ZXing's encoder and javax.crypto. */
public final class QrCodes {
    public static final String URL = "http://qr.aterm.jp/ap/?";
    public static final String MAC = "0123456789AB";
    static final String V2_IV = "AEFA011A0AE62F57DECC2CF5B9C6A2FF";

    /** A version-2 code whose Pf profile is encrypted under the key the MAC gives. */
    public static String v2(String product, String profile, String ver) {
        // The five-letter prefix plus MAC characters 1 to 11 gives 16 ASCII characters, a 16-byte
        // AES-128 key; the MAC's first character is not used.
        return v2(product, profile, ver, "NECAT" + MAC.substring(1, 12));
    }

    public static String v2(String product, String profile, String ver, String key) {
        // Seri and MAC are written as fixed text, so tests can remove them with a plain replace.
        return URL + "Pro=" + product + "&Seri=12345&MAC=" + MAC + "&T=2018&Pf="
                + hex(aes(key, unhex(V2_IV), profile)) + "&Ver=" + ver;
    }

    /** A version-1 code: each Wi-Fi field is its own IV followed by its cipher text. */
    public static String v1(String product, String s1, String net1, String pw1, String s2, String net2, String pw2) {
        // Each of the six fields goes through field, so each has its own IV and the same value
        // encrypts differently in each field.
        return URL + "Pro=" + product + "&Seri=12345&MAC=" + MAC + "&T=2018&S1=" + field(s1) + "&Net1=" + field(net1)
                + "&PW1=" + field(pw1) + "&S2=" + field(s2) + "&Net2=" + field(net2) + "&PW2=" + field(pw2) + "&Ver=1";
    }

    public static String profile(String s1, String net1, String pw1, String ki1, String opt1,
                                 String s2, String net2, String pw2, String ki2, String opt2) {
        // The values are not escaped, so a value containing & must already be written as an
        // entity, as profileRules does with "A&amp;B".
        return "S1=" + s1 + "&Net1=" + net1 + "&PW1=" + pw1 + "&Ki1=" + ki1 + "&Opt1=" + opt1
                + "&S2=" + s2 + "&Net2=" + net2 + "&PW2=" + pw2 + "&Ki2=" + ki2 + "&Opt2=" + opt2;
    }

    static String field(String plain) {
        // A fresh 16-byte random IV for each call; it goes first as 32 hex digits, followed by the
        // cipher text.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return hex(iv) + hex(aes("NECAT" + MAC.substring(1, 12), iv, plain));
    }

    static byte[] aes(String key, byte[] iv, String plain) {
        try {
            // PKCS5 padding rounds the cipher text up to a multiple of 16 bytes, always adding at
            // least one byte; for example, "secret-key1" is 11 bytes, becomes 16, and is written
            // as 32 hex digits.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(iv));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A key of the wrong length or a missing cipher fails the test at once instead of
            // becoming a checked exception.
            throw new AssertionError(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte is formatted as its unsigned value, so (byte) -1 gives "FF" and each
            // byte is always two digits.
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    static byte[] unhex(String hex) {
        // Reads two digits per byte, so an odd trailing digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Prints text as a QR code into a PNG file, the frame the camera stand-in shows. */
    public static File image(String text) throws Exception {
        // A 600 by 600 matrix with error correction level M.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600,
                java.util.Map.of(com.google.zxing.EncodeHintType.ERROR_CORRECTION, "M"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules are black on white, as a printed code would be.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
