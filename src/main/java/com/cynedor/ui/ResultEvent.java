package com.cynedor.ui;

import java.util.EventObject;

/**
 * Return a result from a class
 */
public class ResultEvent extends EventObject {
    private int code, index, line;

    private boolean cancelled = false;

    private String message;

    private Exception error;

    /**
	 * Create a new event
	 */
    public ResultEvent(Object source) {
        super(source);
    }

    /**
	 * Set the cancelled flag
	 */
    public void setCancelled(boolean value) {
        this.cancelled = value;
    }

    /**
	 * Get the cancelled flag
	 */
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
	 * Set the result code
	 */
    public void setCode(int value) {
        this.code = value;
    }

    /**
	 * Get the result code
	 */
    public int getCode() {
        return this.code;
    }

    /**
	 * Set the current item index
	 */
    public void setIndex(int value) {
        this.index = value;
    }

    /**
	 * Get the current item index
	 */
    public int getIndex() {
        return this.index;
    }

    /**
	 * Set the current line
	 */
    public void setLine(int value) {
        this.line = value;
    }

    /**
	 * Get the current line
	 */
    public int getLine() {
        return this.line;
    }

    /**
	 * Set message
	 */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
	 * Get message
	 */
    public String getMessage() {
        return this.message;
    }

    /**
   * Set an error
   */
    public void setError(Exception error) {
        this.error = error;
    }

    /**
   * Get the error
   */
    public Exception getError() {
        return this.error;
    }

    /**
	 * Get a string representation
	 */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append(this.code);
        buffer.append(labels[0]);
        buffer.append(this.index);
        return buffer.toString();
    }

    private static final String[] labels;

    static {
        String ss[] = new String[2];
        int i = 0;
        String s = "";
        int j = "".length();
        char c = '\004';
        int k = -1;
        // each entry is preceded by its length
        while (true) {
            k++;
            ss[i++] = decode(s.substring(k, k + c));
            k += c;
            if (k < j) {
                c = s.charAt(k);
                continue;
            }
            break;
        }
        labels = ss;
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int n = 0;
        do {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (115 ^ mask));
            n++;
        } while (n < chars.length);
        return new String(chars).intern();
    }
}
