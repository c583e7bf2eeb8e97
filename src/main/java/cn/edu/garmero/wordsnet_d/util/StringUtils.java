/*
 * Static string helpers. They cover input checks (email, password, 11-character phone numbers,
 * English letters), null and empty tests, fill-in-the-blank masking of a word with underscores,
 * width-based truncation for mixed Chinese and ASCII text, and gzip that stores the compressed
 * bytes in a String. The masking methods call each other: maskWords uses maskWord, both fall back
 * to maskFirstMatch when the word is not found as a token, and maskFirstMatch falls back to
 * maskWordInSentence with the word shortened by one character.
 */
package cn.edu.garmero.wordsnet_d.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

    /**
     * The local part needs at least one letter, digit, underscore, hyphen or dot, and may not
     * start or end with a dot.
     */
    static String emailLocalPattern = "^(?!\\.)(?!.*\\.$)[a-zA-Z0-9_\\-.]{1,}$";
    /**
     * The domain needs a dot-free first label followed by a dot and more characters, so "a.b"
     * passes and "localhost" fails.
     */
    static String emailDomainPattern = "^[a-zA-Z0-9_\\-]{1,}\\.[a-zA-Z0-9_\\-.]{1,}$";

    /**
     * There is no null check, so a null argument throws, unlike isBlank.
     */
    public static boolean isEmpty(String str){
        return str.length() == 0;
    }

    /** A count of months as it reads: whole years as "N年", otherwise "N个月". */
    public static String formatMonth(int months) {
        // For example, 24 gives "2年", 18 gives "18个月", and 0 gives "0个月" because zero is excluded
        // from the year case.
        return months > 0 && months % 12 == 0 ? months / 12 + "年" : months + "个月";
    }

    public static boolean isEqual(String str1, String str2){
        return str1.equals(str2);
    }

    public static String toUtf8(String str){
        if(str != null){
            // Encodes with the platform default charset and decodes as UTF-8, so non-ASCII text
            // comes back unchanged only when the default is UTF-8.
            byte[] bytes = str.getBytes();
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }

    public static String urlEncode(String str){
        try {
            // Uses form encoding, so spaces become "+"; if encoding throws, the input is returned
            // unchanged.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /** Percent-encodes what may not stand in a URL (spaces, non-ASCII), keeping its separators and existing escapes. */
    public static String encodeUrl(String url){
        return android.net.Uri.encode(url, ":/?&=#%+,;@!$'()*~");
    }

    public static boolean isPhoneNumber(String phoneNumber){
        // Only null and length are checked, so any 11 characters pass.
        if(phoneNumber == null || phoneNumber.length() != 11){
            return false;
        }
        return true;
    }

    /**
     * gzip压缩
     * @param source 需要压缩的内容
     * @return 压缩后的结果
     */
    public static String gzipCompress(byte[] source) throws IOException {
        String result = null;
        // Null or empty input gives null rather than an empty gzip stream.
        if (source == null || source.length <= 0) {
            return null;
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(byteOut);
        gout.write(source);
        // The GZIP stream is closed before byteOut is read, because closing writes the remaining
        // data and the trailer.
        gout.close();
        byteOut.flush();
        byteOut.close();
        // ISO-8859-1 maps each byte to one char, so gzipDecompress can recover the exact bytes by
        // encoding with the same charset.
        result = byteOut.toString("ISO-8859-1");
        return result;
    }

    public static boolean isEmail(String email){
        // The -1 limit keeps empty trailing parts, so "a@" splits into two parts and then fails on
        // the empty domain; exactly one "@" is required.
        String[] parts = email.split("@", -1);
        if(parts.length != 2){
            return false;
        }

        if(!parts[0].matches(emailLocalPattern)){
            return false;
        }

        if(!parts[1].matches(emailDomainPattern)){
            return false;
        }
        return true;
    }

    public static String maskWord(String s, int index, String word){
        if(s == null)
            return null;

        String result = "";
        String mask = "";
        for(int i = 0; i < word.length(); i++){
            mask += "_";
        }
        // The sentence is split on runs of whitespace, and an index past the last token throws.
        String[] parts = s.split("\\s+");
        // If the token at index is not the word, ignoring case, the first substring match is
        // masked instead.
        if(!parts[index].toLowerCase().equals(word.toLowerCase())){
            return maskFirstMatch(s, word);
        }
        // The sentence is rebuilt with single spaces: "I  like cats" with index 1 and "like" gives
        // "I ____ cats", with the double space collapsed.
        for(int j = 0; j < parts.length; j ++){
            if(j > 0)
                result += " ";
            if(j == index){
                result += mask;
            }else{
                result += parts[j];
            }
        }
        return result;
    }

    public static String maskWordInSentence(String s, String word){
        if(s == null)
            return null;

        String mask = "";
        for(int i = 0; i < word.length(); i++){
            mask += "_";
        }
        String[] parts = s.split("\\s+");
        int index;
        // Finds the first token equal to the word, ignoring case; index ends equal to parts.length
        // when none matches.
        for (index = 0; index < parts.length; index++){
            if(parts[index].toLowerCase(Locale.getDefault()).equals(word.toLowerCase()))
                break;
        }
        if(index == parts.length){
            return maskFirstMatch(s, word);
        }
        String originStr, maskStr;
        // The spaces around the token stop the replacement from hitting the word inside longer
        // words in the middle of the sentence. replace then changes every occurrence of that
        // padded text, so "the cat sat" with "cat" gives "the ___ sat".
        if(index == 0){
            originStr = parts[index] + " ";
            maskStr = mask + " ";
        }else if (index == parts.length - 1){
            originStr = " " + parts[index];
            maskStr = " " + mask;
        }else{
            originStr = " " + parts[index] + " ";
            maskStr = " " + mask + " ";
        }
        return s.replace(originStr, maskStr);
    }

    public static String maskWords(String s, int[] indexes, String word){
        if(s == null)
            return null;

        String[] parts = s.split("\\s+");
        // Without indexes, the first token that matches word is masked.
        if(indexes == null){
            return maskWordInSentence(s, word);
        }
        for(int i = 0; i < indexes.length; i ++){
            // Out-of-range indexes are skipped. Each index is masked using the token found at it,
            // and since masks contain no spaces, token positions stay the same for later indexes.
            if(indexes[i] >= 0 && indexes[i] < parts.length){
                s = maskWord(s, indexes[i], parts[indexes[i]]);
            }
        }

        while (s.contains("_ _")){
            s = s.replace("_ _", "___");
        }

        s = s.replaceAll("_+", "____");
        return s;
    }

    public static String maskFirstMatch(String s, String word){
        if(s == null){
            return null;
        }
        String target = s.toLowerCase(Locale.getDefault());
        // The search ignores case, and the match is extended to the next space, so the rest of
        // that word is masked too: "running fast" with "run" gives "_______ fast".
        int index = target.indexOf(word.toLowerCase());
        String originStr = "";
        String maskStr = "";
        if(index != -1){
            int start = index;
            index = s.indexOf(" ", index);
            if(index == -1){
                originStr = s.substring(start);
            }else{
                originStr = s.substring(start, index);
            }
            while (maskStr.length() < originStr.length()){
                maskStr += "_";
            }
            // The masked text is taken from s with its original case, and replace masks every
            // occurrence of it.
            return s.replace(originStr, maskStr);
        }else{
            // When nothing matches, the search tries again with the last character dropped, so
            // "cats" becomes "cat".
            return maskWordInSentence(s, word.substring(0, word.length() - 1));
        }
    }

    public static boolean isAnyEmpty(CharSequence... args) {
        // Returns true for null, for no arguments, or when any argument is null or empty.
        if (args == null || args.length <= 0) {
            return true;
        }
        for (CharSequence arg : args) {
            if (StringUtils.isBlank(arg)) {
                return true;
            }
        }
        return false;
    }

    /** True when every argument is null or empty, or none is given. */
    public static boolean isAllEmpty(CharSequence... args) {
        if (args != null) {
            for (CharSequence arg : args) {
                if (!isBlank(arg)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isBlank(final CharSequence cs) {
        // Only null or a length of zero counts as blank, so a string of spaces is not blank.
        return cs == null || cs.length() == 0;
    }

    public static boolean isEnglishLetters(final String str){
        // Allows letters, whitespace, apostrophes and hyphens only; an empty string fails because
        // of the "+".
        final String patten = "[a-zA-Z\\s'-]+";
        return str.matches(patten);
    }

    /**
     * 把字符串的最后一个字符后移一位
     * 例如 s = "abc"，输出"abd"
     */
    public static String incrementLastChar(final String s){
        final String firstPart = s.substring(0, s.length() - 1);
        // Adds one to the last char code with no carry, so "abz" gives "ab{"; an empty string
        // throws.
        final char lastChar = (char)(s.charAt(s.length() - 1) + 1);
        return firstPart + lastChar;
    }

    public static boolean isInvalidPassword(String password){
        // Returns true for anything other than 6 to 16 ASCII letters and digits.
        return !password.matches("[0-9a-zA-Z]{6,16}");
    }

    /** The width of the text as truncateByWidth counts it: 1 for an ASCII character, 2 for any other. */
    public static int getCharCount(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }


    /**
     * 把含有中文的字符串按宽度截断（ASCII字符算1，其他字符算2），返回截断后加上"..."的字符串
     */
    public static String truncateByWidth(String originStr, int width) {
        int widthCount = 0;
        int i;
        for (i = 0; i < originStr.length(); i++) {
            char c = originStr.charAt(i);
            // Example with "ab中文" and width 4: the count is a=1, b=2, 中=4, then 文=6 exceeds 4 at
            // i=3, giving "ab中...". The "..." is not counted in the width.
            if (c > 0 && c < 127) {
                widthCount += 1;
            } else {
                widthCount += 2;
            }
            if (widthCount > width) {
                break;
            }
        }
        // i reaches the length only when no character pushed the count past width, and then the
        // text is returned as it is.
        if (i == originStr.length()) {
            return originStr;
        } else {
            return originStr.substring(0, i) + "...";
        }
    }

    /**
     * gzip解压缩
     * @param source 经过gzip压缩的内容
     * @return 解压后的原内容，传入内容为空时返回null
     */
    public static byte[] gzipDecompress(String source) throws IOException {
        if (source == null || source.length() <= 0) {
            return null;
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // ISO-8859-1 turns each char back into the byte that gzipCompress stored.
        ByteArrayInputStream byteIn = new ByteArrayInputStream(source.getBytes(StandardCharsets.ISO_8859_1));
        GZIPInputStream ungzip = new GZIPInputStream(byteIn);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = ungzip.read(buffer)) >= 0) {
            byteOut.write(buffer, 0, n);
        }
        ungzip.close();
        byteIn.close();
        byteOut.close();
        return byteOut.toByteArray();
    }
}
