package jp.better.http.client.util;

/**
 * Stands in for the jp.better HTTP client's Base64 utility (no registry here serves it). Only
 * encodeBytes is used (MenuService, for the icon host's Basic header): standard Base64 with
 * padding and no line breaks, handed on to java.util.Base64.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
