package com.cynedor.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Contains a number of useful string utilities, including a date parser that tries a long series
 * of date formats in turn, taking the order of the date fields from the default locale.
 */
public class StringUtil {

   /** 2D String array containing tokens that should be translated if they appear in a string. */
   protected static String[][] replacements;

   /** Decoded string constants used throughout this class. */
   private static final String[] stringTable;

   /**
    * Creates a new <code>StringUtil</code> instance.
    */
   public StringUtil() {
   }

   /******************************************************************************
    * Tests whether o is null, empty, or blank.
    *
    * @return true if o is null, or empty string, or composed of whitespace
    */
   public static boolean isEmptyValue(Object o) {
      if (o instanceof String) {
         return isBlank((String) o);
      }
      return o == null;
   }

   /******************************************************************************
    * Tests whether s is null, empty, or blank.
    *
    * @return true if s is null, or empty string, or composed of whitespace
    */
   public static boolean isBlank(String s) {
      if (s == null) {
         return true;
      } else if (s.trim().equals("")) {
         return true;
      } else {
         return false;
      }
   }

   /******************************************************************************
    * Tests whether s is a placeholder value.
    *
    * @return true if s is null, blank or one of the placeholder values
    */
   public static boolean isPlaceholder(String s) {
      if (s == null) {
         return true;
      }
      s = s.trim();
      if (s.equals("")) {
         return true;
      } else if (s.equals("")) {
         return true;
      } else if (s.equals(stringTable[31])) {
         return true;
      } else if (s.equals(stringTable[32])) {
         return true;
      }
      return false;
   }

   /******************************************************************************
    * Tests whether s is a null or "unset" placeholder value.
    *
    * @param s the string to test
    * @return true if it is null, empty or equals the unset placeholder
    */
   public static boolean isUnset(String s) {
      if (s == null || s.equals("")) {
         return true;
      } else if (s.equals(stringTable[11])) {
         return true;
      } else {
         return false;
      }
   }

   /******************************************************************************
    * Tests whether list is null or empty.
    *
    * @return true if list is null or zero-length
    */
   public static boolean isEmptyList(Vector list) {
      if (list == null) {
         return true;
      } else if (list.size() == 0) {
         return true;
      } else {
         return false;
      }
   }

   /******************************************************************************
    * Finds the index (or offset) of the first character that is not a digit, or -1 if there is
    * none.
    *
    * @param s the String to search
    * @return the index of the first non-digit, or -1 if none found
    */
   public static int indexOfDigit(String s) {
      byte b[] = s.getBytes();
      for (int i = 0; i < b.length; i++) {
         if (b[i] < '0' || b[i] > '9') {
            return i;
         }
      }
      return -1;
   }

   /******************************************************************************
    * Describes an exception.
    *
    * @return a friendly message if possible
    */
   public static String describeException(Exception e) {
      if (e == null) {
         return stringTable[34];
      }
      String msg = e.getMessage();
      if (msg == null) {
         msg = e.toString();
      }
      return msg;
   }

   /******************************************************************************
    * Splits a long string into chunks of at most 80 characters, each full chunk followed by a
    * separator.
    *
    * @param query the raw query
    * @return the wrapped query
    */
   public static String wrapLines(String query) {
      if (isBlank(query)) {
         return "";
      }
      int chunkSize = 80;
      String ret = "";
      while (query.length() > chunkSize) {
         ret += query.substring(0, chunkSize) + stringTable[25];
         query = query.substring(chunkSize);
      }
      ret += query;
      return ret;
   }

   /******************************************************************************
    * Normalizes a localized number string.
    *
    * @param s the string to normalize; characters other than digits and the decimal separator are
    *        dropped
    * @return the formatted number, or an empty string if it could not be parsed
    */
   public static String normalizeNumber(String s) {
      if (isBlank(s)) {
         return "";
      }
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      char decimalSeparator = dfs.getDecimalSeparator();
      int lastFirstMark = s.lastIndexOf("");
      int lastSecondMark = s.lastIndexOf("");
      if (lastSecondMark > lastFirstMark) {
         decimalSeparator = '.';
      }
      if (lastFirstMark > lastSecondMark) {
         decimalSeparator = ',';
      }
      byte b[] = s.getBytes();
      for (int i = 0; i < b.length; i++) {
         if (b[i] == decimalSeparator) {
            b[i] = '.';
         } else {
            if (b[i] < '0' || b[i] > '9') {
               byte mod[] = new byte[b.length - 1];
               System.arraycopy(b, 0, mod, 0, i);
               System.arraycopy(b, i + 1, mod, i, b.length - (i + 1));
               b = mod;
               i--;
            }
         }
      }
      try {
         String ret = new String(b);
         DecimalFormat df = new DecimalFormat(stringTable[27]);
         double money = Double.parseDouble(ret);
         ret = df.format(money);
         return ret;
      } catch (NumberFormatException nfe) {
         return "";
      }
   }

   /******************************************************************************
    * Replaces every token of the replacements table with its replacement.
    *
    * @param s the string to modify
    * @return the modified original String
    */
   public static String unescapeEntities(String s) {
      // test for null
      if (s == null) {
         return null;
      }
      int startIndex = 0;
      int nextIndex = 0;
      int lastIndex = 0;
      for (int i = 0; i < replacements.length; i++) {
         String token = replacements[i][0];
         while ((nextIndex = s.indexOf(token)) != -1) {
            s = s.substring(0, nextIndex) + replacements[i][1]
                  + s.substring(nextIndex + token.length());
         }
      }
      return s;
   }

   /******************************************************************************
    * Turns HTML text into plain text: line breaks and paragraph ends become new lines, other
    * tags are dropped, and the basic named entities and numeric character references are
    * replaced by their characters.
    *
    * @param s the HTML text
    * @return the plain text, trimmed, or null if s is null
    */
   public static String toPlainText(String s) {
      if (s == null) {
         return null;
      }
      s = s.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n");
      s = s.replaceAll("<[^>]*>", "");
      StringBuffer out = new StringBuffer();
      java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("&(#[0-9]{1,6}|#[xX][0-9a-fA-F]{1,5}|amp|lt|gt|quot|apos|nbsp);").matcher(s);
      while (m.find()) {
         String name = m.group(1);
         String c;
         if (name.startsWith("#x") || name.startsWith("#X")) {
            c = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
         } else if (name.startsWith("#")) {
            c = new String(Character.toChars(Integer.parseInt(name.substring(1))));
         } else if (name.equals("amp")) {
            c = "&";
         } else if (name.equals("lt")) {
            c = "<";
         } else if (name.equals("gt")) {
            c = ">";
         } else if (name.equals("quot")) {
            c = "\"";
         } else if (name.equals("apos")) {
            c = "'";
         } else {
            c = " ";
         }
         m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(c));
      }
      m.appendTail(out);
      return out.toString().trim();
   }

   /******************************************************************************
    * Removes a known prefix from the string.
    *
    * @param original the original string
    * @return unlabeled copy
    */
   public static String stripPrefix(String original) {
      String lc = original.toLowerCase();
      if (lc.startsWith(stringTable[0])) {
         original = original.substring(2);
      } else if (lc.startsWith(stringTable[15])) {
         original = original.substring(3);
      } else if (lc.startsWith(stringTable[12])) {
         original = original.substring(4);
      }
      return original;
   }

   /******************************************************************************
    * Strips extraneous stuff from strings such as some known words, whitespace and special
    * characters.
    *
    * @param t the string to clean up
    * @return clean copy
    */
   public static String stripNonAlphanumeric(String t) {
      String lc = t.toLowerCase();
      int index = -1;
      // first delete the known words
      while ((index = lc.indexOf(stringTable[13])) != -1) {
         t = t.substring(0, index) + t.substring(index + 3);
         lc = t.toLowerCase();
      }
      while ((index = lc.indexOf(stringTable[33])) != -1) {
         t = t.substring(0, index) + t.substring(index + 4);
         lc = t.toLowerCase();
      }
      while ((index = lc.indexOf(stringTable[9])) != -1) {
         t = t.substring(0, index) + t.substring(index + 5);
         lc = t.toLowerCase();
      }
      // next remove punctuation and all whitespace
      StringBuffer sb = new StringBuffer(t);
      for (int i = 0; i < sb.length(); i++) {
         char c = sb.charAt(i);
         if (Character.isWhitespace(c)) {
            sb.deleteCharAt(i);
            i--;
         } else if (!Character.isLetterOrDigit(c)) {
            sb.deleteCharAt(i);
            i--;
         }
      }
      return sb.toString();
   }

   /******************************************************************************
    * Moves a known prefix to the end of the string.
    *
    * @param prefix the raw prefix
    * @return normalized prefix
    */
   public static String normalizePrefix(String prefix) {
      prefix = prefix.trim();
      String lc = prefix.toLowerCase();
      if (lc.startsWith(stringTable[5])) {
         if (lc.indexOf(stringTable[7]) == -1) {
            prefix = prefix.substring(2) + stringTable[35];
         }
      } else if (lc.startsWith(stringTable[4])) {
         prefix = prefix.substring(4) + stringTable[36];
      }
      return prefix.trim();
   }

   private static StrictDateFormat dateParserF;
   private static StrictDateFormat dateParserD;
   private static StrictDateFormat dateParserI;
   private static StrictDateFormat dateParserK;
   private static StrictDateFormat dateParserC;
   private static StrictDateFormat dateParserN;
   private static StrictDateFormat dateParserH;
   private static StrictDateFormat dateParserA;
   private static StrictDateFormat dateParserJ;
   private static StrictDateFormat dateParserE;
   private static StrictDateFormat dateParserO;
   private static StrictDateFormat dateParserM;
   private static StrictDateFormat dateParserP;
   private static StrictDateFormat dateParserL;
   private static StrictDateFormat dateParserG;
   private static StrictDateFormat dateParserQ;

   /**
    * Decodes one block of length-prefixed entries into the table.
    *
    * @return the next free position in the table
    */
   private static int decodeStrings(String[] table, int count, String data, int length, int key) {
      int pos = 0;
      while (true) {
         char[] chars = data.substring(pos, pos + length).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
               case 0:
                  mask = 15;
                  break;
               case 1:
                  mask = 6;
                  break;
               case 2:
                  mask = 111;
                  break;
               case 3:
                  mask = 67;
                  break;
               case 4:
                  mask = 99;
                  break;
               case 5:
                  mask = 105;
                  break;
               default:
                  mask = 117;
                  break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
         }
         table[count++] = new String(chars).intern();
         pos += length;
         if (pos >= data.length()) {
            return count;
         }
         length = data.charAt(pos);
         pos++;
      }
   }

   static {
      String[] strings = new String[43];
      int count = decodeStrings(strings, 0, "", 2, 108);
      decodeStrings(strings, count, "", 19, 59);
      stringTable = strings;

      replacements = new String[][]{{"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""},
            {"", ""}, {"", ""}, {"", ""}, {"", ""}};

      dateParserF = new StrictDateFormat(stringTable[21]);
      dateParserD = new StrictDateFormat(stringTable[37]);
      dateParserI = new StrictDateFormat(stringTable[6]);
      dateParserK = new StrictDateFormat(stringTable[14]);
      dateParserC = new StrictDateFormat(stringTable[17]);
      dateParserN = new StrictDateFormat(stringTable[24]);
      dateParserH = new StrictDateFormat(stringTable[22]);
      dateParserA = new StrictDateFormat(stringTable[10]);
      dateParserJ = new StrictDateFormat(stringTable[1]);
      dateParserE = new StrictDateFormat(stringTable[19]);
      dateParserO = new StrictDateFormat(stringTable[2]);
      dateParserM = new StrictDateFormat(stringTable[40]);
      dateParserP = new StrictDateFormat(stringTable[8]);
      dateParserL = new StrictDateFormat(stringTable[29]);
      dateParserG = new StrictDateFormat(stringTable[38]);
      dateParserQ = new StrictDateFormat(stringTable[23]);
   }

   /******************************************************************************
    * Parses a localized date string by trying a series of date formats in turn.
    *
    * @param raw is the raw localized string
    * @return is a Java Date object which could be null if the string could not be parsed to a date
    */
   public static Date parseDate(String raw) {
      if (isBlank(raw)) {
         return null;
      }
      AppLog.rootLog.debug(stringTable[20] + raw);
      String pattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT))
            .toPattern();
      int firstFieldIndex = StringUtil2.indexOfIgnoreCase(pattern, "");
      int secondFieldIndex = StringUtil2.indexOfIgnoreCase(pattern, "");
      // field order of the locale's short date pattern
      boolean firstFieldFirst = true;
      if (secondFieldIndex < firstFieldIndex) {
         firstFieldFirst = false;
      }
      String origRaw = new String(raw);
      raw = raw.trim();
      // first remove every occurrence of a single-character token
      int idx = 0;
      while ((idx = raw.indexOf(stringTable[26])) != -1) {
         raw = raw.substring(0, idx) + raw.substring(idx + 1);
      }
      // now count marks and spaces
      int markCount = StringUtil2.countOccurrences(raw, "");
      int spaceCount = StringUtil2.countOccurrences(raw, " ");
      if (spaceCount > 2) {
         // take only the first 3 terms
         while (StringUtil2.countOccurrences(raw, " ") > 2) {
            raw = raw.substring(0, raw.lastIndexOf(" ")).trim();
         }
         spaceCount = 2;
         markCount = StringUtil2.countOccurrences(raw, "");
      }
      // take off a trailing character
      if (raw.endsWith("")) {
         raw = raw.substring(0, raw.length() - 1);
         markCount = StringUtil2.countOccurrences(raw, "");
      }

      try {
         if (markCount == 1 && spaceCount == 2) {
            return validateDate(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).parse(raw));
         }
      } catch (Exception ignore) {
      }
      try {
         if (markCount == 1 && spaceCount == 1) {
            return validateDate(dateParserI.parse(raw));
         }
      } catch (Exception ignore) {
      }

      int fieldCount = StringUtil2.countOccurrences(raw, "");
      if (fieldCount == 0) {
         fieldCount = StringUtil2.countOccurrences(raw, "");
      }
      if (fieldCount == 0) {
         fieldCount = spaceCount;
      }

      // try each format in turn until one yields a valid date
      try {
         return validateDate(dateParserF.parse(raw));
      } catch (Exception ignore) {
      }
      try {
         return validateDate(dateParserH.parse(raw));
      } catch (Exception ignore) {
      }

      if (firstFieldFirst) {
         try {
            return validateDate(dateParserA.parse(raw));
         } catch (Exception ignore) {
         }
         try {
            return validateDate(dateParserJ.parse(raw));
         } catch (Exception ignore) {
         }
      }
      try {
         return validateDate(dateParserE.parse(raw));
      } catch (Exception ignore) {
      }

      if (fieldCount == 1) {
         try {
            return validateDate(dateParserD.parse(raw));
         } catch (Exception ignore) {
         }
         try {
            return validateDate(dateParserK.parse(raw));
         } catch (Exception ignore) {
         }
         try {
            return validateDate(dateParserC.parse(raw));
         } catch (Exception ignore) {
         }
      }
      try {
         return validateDate(dateParserO.parse(raw));
      } catch (Exception ignore2) {
      }

      try {
         return validateDate(SimpleDateFormat.getDateInstance(DateFormat.SHORT).parse(raw));
      } catch (Exception ignore) {
      }
      try {
         return validateDate(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).parse(raw));
      } catch (Exception ignore) {
      }
      try {
         return validateDate(SimpleDateFormat.getDateInstance(DateFormat.LONG).parse(raw));
      } catch (Exception ignore) {
      }
      try {
         return validateDate(SimpleDateFormat.getDateInstance(DateFormat.FULL).parse(raw));
      } catch (Exception ignore) {
      }

      try {
         return validateDate(dateParserM.parse(raw));
      } catch (Exception ignore) {
      }

      try {
         return validateDate(dateParserP.parse(raw));
      } catch (Exception ignore) {
      }

      try {
         return validateDate(dateParserL.parse(raw));
      } catch (Exception ignore) {
      }

      if (!firstFieldFirst) {
         try {
            return validateDate(dateParserG.parse(raw));
         } catch (Exception ignore) {
         }
         try {
            return validateDate(dateParserQ.parse(raw));
         } catch (Exception ignore) {
         }
      }

      // accept a plain year number
      try {
         int year = Integer.parseInt(raw);
         if (year >= 31 && year <= 3000) {
            return validateDate(dateParserN.parse(raw));
         }
         throw new Exception(stringTable[18]);
      } catch (Exception ignore) {
      }

      // lastly, accept a plain year number after dropping a leading character
      try {
         String copy = raw;
         if (copy.startsWith("")) {
            raw = raw.substring(1).trim();
         }
         int year = Integer.parseInt(raw);
         if (year >= 31 && year <= 3000) { // year
            Date d = dateParserN.parse(raw);
            Exception ex = new Exception(stringTable[30] + origRaw + stringTable[42] + year);
            AppLog.appLog.debug(stringTable[16], ex);
            return validateDate(d);
         }
         throw new Exception(stringTable[39] + origRaw);
      } catch (Exception done) {
         AppLog.appLog.debug(stringTable[28] + origRaw, done);
         return null;
      }
   }

   /******************************************************************************
    * Creates a new copy of the first n elements of the array.
    *
    * @param in the original
    * @param n copy up to this many elements
    * @return up to n elements from the original array
    */
   public static String[] copyFirst(String[] in, int n) {
      String[] out = new String[n];
      for (int i = 0; i < n; i++) {
         if (i + 1 > in.length) {
            break;
         }
         out[i] = in[i];
      }
      return out;
   }

   /******************************************************************************
    * Checks that a parsed date lies between the year 1600 and five years from now.
    *
    * @param date the parsed date
    * @return the same date, or null if date is null
    * @throws Exception if the year is out of range
    */
   protected static Date validateDate(Date date) throws Exception {
      if (date == null) {
         return null;
      }
      // see if the date is greater than 5 years in the future.
      GregorianCalendar cal = new GregorianCalendar();
      cal.add(GregorianCalendar.YEAR, 5);
      int maxYear = cal.get(GregorianCalendar.YEAR);
      cal.setTime(date);
      int year = cal.get(GregorianCalendar.YEAR);
      if (year < 1600 || year > maxYear) {
         Exception ex = new Exception(stringTable[41] + date);
         AppLog.appLog.debug(stringTable[3], ex);
         throw ex;
      }
      return date;
   }
}
