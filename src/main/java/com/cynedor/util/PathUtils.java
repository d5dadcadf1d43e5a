package com.cynedor.util;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Vector;

import com.cynedor.ui.Dialogs;

/**
 * Item codes and spine-label text. The callers use it for the codes typed,
 * scanned or read from list files: ISBN-10, ISBN-13 and the EAN-13, UPC-A and
 * EAN-8 barcodes; a code is kept in its normalized form (digits, and a final
 * 'X' for ISBN-10).
 */
public class PathUtils {

    private PathUtils() {
    }

    /**
     * Normalizes a code: keeps the digits and the letter X (upper-cased), and
     * drops hyphens, spaces and any other character.
     *
     * @return the normalized code, or null if text is null
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer code = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                code.append(c);
            } else if (c == 'x' || c == 'X') {
                code.append('X');
            }
        }
        return code.toString();
    }

    /**
     * Normalizes the code the user typed and tells the user, in a dialog over
     * owner, when it has not the form of a code.
     *
     * @return the normalized code, or null if text is blank or not a code
     */
    public static String normalize(Component owner, String text) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        String code = normalize(text);
        if (!isCodeForm(code)) {
            Dialogs.reportError(owner, null,
                    MessageFormat.format("\"{0}\" is not an ISBN, EAN or UPC code.", new Object[] { text.trim() }),
                    "Code");
            return null;
        }
        return code;
    }

    /**
     * Checks the check digit of a code.
     *
     * @return the normalized code if it is an ISBN-10, EAN-13 (and ISBN-13),
     *         UPC-A or EAN-8 with a right check digit, else null
     */
    public static String check(String text) {
        String code = normalize(text);
        if (code == null || !isCodeForm(code)) {
            return null;
        }
        if (code.length() == 10) {
            int sum = 0;
            for (int i = 0; i < 10; i++) {
                int digit = code.charAt(i) == 'X' ? 10 : code.charAt(i) - '0';
                sum += (10 - i) * digit;
            }
            return sum % 11 == 0 ? code : null;
        }
        // EAN and UPC: weights 1 and 3 from the right, the check digit weighs 1
        int sum = 0;
        for (int i = 0; i < code.length(); i++) {
            int digit = code.charAt(code.length() - 1 - i) - '0';
            sum += (i % 2 == 0) ? digit : 3 * digit;
        }
        return sum % 10 == 0 ? code : null;
    }

    /**
     * Normalizes and checks the code the user typed. A text that is not a code
     * is reported; for a wrong check digit the user is asked whether to keep it.
     *
     * @return the normalized code, or null if it is refused
     */
    public static String validate(Component owner, String text) {
        String code = normalize(owner, text);
        if (code == null) {
            return null;
        }
        if (check(code) != null) {
            return code;
        }
        if (Dialogs.confirmYesNo(owner,
                MessageFormat.format("The check digit of {0} is wrong. Use this code anyway?", new Object[] { code }),
                "Code")) {
            return code;
        }
        return null;
    }

    /**
     * Returns the display form of a code: an ISBN with hyphens before the check
     * digit and, for ISBN-13, after the 978 or 979 prefix; other codes unchanged.
     */
    public static String toDisplay(String code) {
        if (code == null) {
            return null;
        }
        if (code.length() == 10 && isCodeForm(code)) {
            return code.substring(0, 9) + "-" + code.charAt(9);
        }
        if (code.length() == 13 && isCodeForm(code) && isBookland(code)) {
            return code.substring(0, 3) + "-" + code.substring(3, 12) + "-" + code.charAt(12);
        }
        return code;
    }

    /**
     * Returns the other form of a code: the ISBN-13 of an ISBN-10 and the ISBN-10
     * of a 978 ISBN-13 (both in display form), the EAN-13 of a UPC-A and the
     * UPC-A of an EAN-13 that starts with 0; any other code unchanged.
     */
    public static String toAlternateForm(String code) {
        if (code == null || !isCodeForm(code)) {
            return code;
        }
        if (code.length() == 10) {
            String body = "978" + code.substring(0, 9);
            return toDisplay(body + eanCheckDigit(body));
        }
        if (code.length() == 13 && code.startsWith("978")) {
            String body = code.substring(3, 12);
            return toDisplay(body + isbn10CheckDigit(body));
        }
        if (code.length() == 12) {
            return "0" + code;
        }
        if (code.length() == 13 && code.charAt(0) == '0') {
            return code.substring(1);
        }
        return code;
    }

    /**
     * Returns the one-line text of a spine label: white space collapsed and,
     * when abbreviate is set, each word cut to its first three characters.
     */
    public static String shorten(String text, boolean abbreviate) {
        if (text == null) {
            return "";
        }
        String[] words = text.trim().split("\\s+");
        StringBuffer label = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (abbreviate && word.length() > 3) {
                word = word.substring(0, 3);
            }
            if (label.length() > 0) {
                label.append(' ');
            }
            label.append(word);
        }
        return label.toString();
    }

    /**
     * Splits the text of a spine label into its lines: at the line breaks and,
     * when splitLines is set, also at the spaces, one word per line.
     */
    public static String[] split(String text, boolean splitLines) {
        Vector lines = new Vector();
        if (text != null) {
            String[] parts = text.split("\\r?\\n|\\r");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.length() == 0) {
                    continue;
                }
                if (splitLines) {
                    String[] words = part.split("\\s+");
                    for (int j = 0; j < words.length; j++) {
                        lines.addElement(words[j]);
                    }
                } else {
                    lines.addElement(part);
                }
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // true for a normalized ISBN-10 form (nine digits and a digit or X) or 8, 12 or 13 digits
    private static boolean isCodeForm(String code) {
        int length = code.length();
        if (length != 8 && length != 10 && length != 12 && length != 13) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c = code.charAt(i);
            if (c == 'X' && length == 10 && i == 9) {
                continue;
            }
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    // true for the 978 and 979 prefixes of ISBN-13
    private static boolean isBookland(String code) {
        return code.startsWith("978") || code.startsWith("979");
    }

    // check digit of the twelve digits of an EAN-13
    private static char eanCheckDigit(String body) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = body.charAt(i) - '0';
            sum += (i % 2 == 0) ? digit : 3 * digit;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    // check digit of the nine digits of an ISBN-10
    private static char isbn10CheckDigit(String body) {
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (10 - i) * (body.charAt(i) - '0');
        }
        int check = (11 - sum % 11) % 11;
        return check == 10 ? 'X' : (char) ('0' + check);
    }
}
