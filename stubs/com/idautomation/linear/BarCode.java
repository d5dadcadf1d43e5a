/*
 * Stand-in for the commercial linear barcode bean, which no registry serves.
 * Written for this project from its callers (ui2/Item2, print/BarcodeLabelPrinter*):
 * it holds the data, the symbology and the margins; encoder/barCodeEncoder draws it.
 */
package com.idautomation.linear;

public class BarCode {
    /** Code 39. */
    public static final int CODE39 = 0;
    /** Code 128. */
    public static final int CODE128 = 13;

    private int symbologyID = CODE39;
    private String dataToEncode = "";
    private double topMarginCM = 0;
    private double leftMarginCM = 0;
    private double textMarginCM = 0;

    public int getSymbologyID() { return symbologyID; }
    public void setSymbologyID(int id) { symbologyID = id; }
    public String getDataToEncode() { return dataToEncode; }
    public void setDataToEncode(String data) { dataToEncode = data == null ? "" : data; }
    public double getTopMarginCM() { return topMarginCM; }
    public void setTopMarginCM(double cm) { topMarginCM = cm; }
    public double getLeftMarginCM() { return leftMarginCM; }
    public void setLeftMarginCM(double cm) { leftMarginCM = cm; }
    public double getTextMarginCM() { return textMarginCM; }
    public void setTextMarginCM(double cm) { textMarginCM = cm; }
}
