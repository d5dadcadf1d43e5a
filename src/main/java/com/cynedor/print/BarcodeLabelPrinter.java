package com.cynedor.print;

import com.idautomation.linear.BarCode;
import com.idautomation.linear.encoder.barCodeEncoder;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.SearchHost;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Prints barcode labels for media records.
 */

public class BarcodeLabelPrinter extends BasePrintJob implements Printable {

    //=============================================================================
    //                           DATA MEMBERS
    //=============================================================================
    protected SearchHost records;
    private int paperSize;// label size
    private int barcodeColumn;
    private boolean indexed;//index order, or the selected ids
    private Font font;
    private FontMetrics fontMetrics;
    private int lineHeight;//font info
    private int ascent;//font info
    private boolean showText;
    private String template;
    //=============================================================================
    //                           STATIC DATA
    //=============================================================================
    private static final String strings[];
    //=============================================================================
    //                           CONSTRUCTORS
    //=============================================================================

    public BarcodeLabelPrinter(PrinterJob job, SearchHost records) {
        super(job);
        this.records=records;
        paperSize=settings.getInt(strings[17],0);
        this.barcodeColumn=settings.getInt(strings[6],0);
        indexed=settings.getBoolean(strings[25],true);
        showText=settings.getBoolean(strings[15],true);
        template=settings.getString(strings[1],null);
    }

    //=============================================================================
    //                           RUNNABLE IMPLEMENTATION
    //=============================================================================

    @Override
    public void run() {
        PageFormat pm=job.defaultPage();

        switch(paperSize) {

            case 0:
                //3 columns, 10 rows
                paper = pm.getPaper();
                double margin = 36;
                double leftRightMargins;
                double leftRightNewMargins=2*13.5;
                double topBottomMargins=2*margin;
                imageableWidth = paper.getWidth() - leftRightNewMargins;
                imageableHeight = paper.getHeight() - topBottomMargins;
                paper.setImageableArea(leftRightNewMargins/2,margin, imageableWidth, imageableHeight);
                pm.setPaper(paper);
                pm.setOrientation(PageFormat.PORTRAIT);
                break;
            case 1:
                //3 columns, 10 rows
                //NOTE;1inch is 72points and 2.54cm
                paper = pm.getPaper ();
                margin = 45;//0.625 in is about 45 points
                leftRightMargins = 2*18;
                topBottomMargins=2*margin;
                imageableWidth = paper.getWidth() - leftRightMargins;
                imageableHeight = paper.getHeight() - topBottomMargins;
                paper.setImageableArea (leftRightMargins/2, margin, imageableWidth, imageableHeight);
                pm.setPaper (paper);
                pm.setOrientation(PageFormat.PORTRAIT);
                break;
            case 2:
                //single label per page
                //create the paper
                paper= new Paper();
                paper.setSize(81,252); //size in points
                paper.setImageableArea(0,0,81,252);
                pm.setPaper(paper);
                pm.setOrientation(PageFormat.LANDSCAPE);
                break;
            case 3:
                paper=new Paper();
                if(settings.getMode()==3) {
                    paper.setSize(102,180);
                    //set the image area (printable area within the margins)
                    paper.setImageableArea(0,0,81,180);
                }
                else {
                    paper.setSize(85.5, 230);
                    //set the image area (printable area within the margins)
                    paper.setImageableArea(0,0,85.5, 230);
                }
                pm.setPaper(paper);
                pm.setOrientation(PageFormat.LANDSCAPE);
                break;
            default:
                break;
        }

        PageFormat pMine=job.validatePage(pm);//validate the page
        imageableX=pMine.getImageableX();
        imageableY=pMine.getImageableY();
        imageableWidth=pMine.getImageableWidth();
        imageableHeight=pMine.getImageableHeight();
        AppLog.rootLog.debug(strings[19]+ imageableX);
        AppLog.rootLog.debug(strings[7]+ imageableY);
        AppLog.rootLog.debug(strings[9]+ imageableWidth);
        AppLog.rootLog.debug(strings[12]+ imageableHeight);
        if(isCancelled()) return;
        savedIndex=0;
        currentIndex=savedIndex;
        lastPage=-1; //1st call will set to 0
        if (isCancelled()) return;
        try {
            job.setPrintable (this, pMine);
            job.print();//print job init
        } catch (PrinterAbortException pae) {
            //printing was aborted; nothing to report
        } catch (PrinterException pe) {
            AppLog.rootLog.debug(pe, pe);
            ResultEvent ev=new ResultEvent(this);
            ev.setCancelled(true);
            ev.setCode(0);
            ev.setIndex(100);
            ev.setMessage(pe.getMessage());
            notifyListeners(ev);//post any error to the queue
            job.cancel();//stop printing
        }//catch PE
        if(listeners.size()>0) {
            ResultEvent ev=new ResultEvent(this);
            ev.setCancelled(job.isCancelled());
            ev.setCode(100);
            ev.setIndex(100);
            notifyProgress(ev);
        }//if listeners
    }

    //=============================================================================
    //                           PRINTABLE IMPLEMENTATION
    //=============================================================================

    /**
     * Title or label columns, label rows
     * cannot cross page boundaries,
     */

    @Override
    public int print(Graphics g,PageFormat pf,int pageIndex) {
        int COLUMNS=0,ROWS=0,TOP_Y=0,LEFT_X=0,COLUMN_WIDTH=0,ROW_HEIGHT=0,COLUMN_SPACING=0,ROW_SPACING=0;
        float textX=0,textY=0;
        if(isCancelled()) return NO_SUCH_PAGE;
        AppLog.rootLog.debug(strings[14]+pageIndex);
        if(listeners.size()>0){
            ResultEvent ev=new ResultEvent(this);
            ev.setCode(pageIndex+1);
            ev.setIndex(100);
            notifyProgress(ev);
        }
        if(lastPage==pageIndex) currentIndex=savedIndex;//0-origin last page we were at
            else
            if(currentIndex==-1) return NO_SUCH_PAGE;
        lastPage=pageIndex; //cache to see if this is a repeat call
        savedIndex=currentIndex;
        switch (paperSize) {
            case 0:
                COLUMNS=3;ROWS=10;
                TOP_Y=36;LEFT_X=15;COLUMN_WIDTH=189;ROW_HEIGHT=72;
                    COLUMN_SPACING=14;ROW_SPACING=0;
                textX=(float)imageableX;
                textY=(float)TOP_Y+ROW_HEIGHT-5f;
                break;
            case 1:
                COLUMNS=3;ROWS=10;
                TOP_Y=36;LEFT_X=15;COLUMN_WIDTH=182;ROW_HEIGHT=76;
                COLUMN_SPACING=7;ROW_SPACING=0;
                textX=(float)imageableX;
                textY=(float)TOP_Y+ROW_HEIGHT-5f;
                break;
            case 2:
                LEFT_X=TOP_Y=0;COLUMNS=ROWS=1;
                COLUMN_WIDTH=252;ROW_HEIGHT=81;
                textX=0f;textY=(float)imageableHeight;
                break;
            case 3:
                TOP_Y=18;LEFT_X=0;COLUMNS=ROWS=1;
                COLUMN_WIDTH=180;
                ROW_HEIGHT=54;
                textX=0f;textY=0;
                showText=false;
                break;
        }
        int n=records.getRowCount();
        int i=currentIndex;
        int ids[]=null;
        if(!indexed) {
            n=records.getCount();
            ids=records.getSelectedIds();
        }
        Graphics2D g2d=(Graphics2D)g;
        AffineTransform baseline=g2d.getTransform();
        font=settings.getFont(strings[22]);
        g2d.setFont(font);
        fontMetrics=g2d.getFontMetrics();
        lineHeight=fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent();
        ascent=fontMetrics.getMaxAscent();
        AppLog.rootLog.debug(strings[23]+ lineHeight);
        AppLog.rootLog.debug(strings[21]+ ascent);
        try  {
            for(int row=0;row<ROWS;row++) {
                for(int col=0;col<COLUMNS;) {
                    if((i>=n && !isFlagSet())||(col>=COLUMNS)) break;
                    MediaObject mo=null;
                    if(indexed) mo=(MediaObject)records.getItemAt(i);
                        else mo=(MediaObject)records.getItemAt(ids[i]);
                    BarCode b=mo.getBarcodeObject(barcodeColumn);
                    if(b==null) {
                        AppLog.rootLog.debug(strings[0]+mo.getRowKeyStr());
                        i++;
                        continue;//a skipped record takes no label
                    }
                    b.setTopMarginCM(0.2);
                    b.setLeftMarginCM(0.0);
                        if((b.getSymbologyID()==0)||(b.getSymbologyID()==13))
                            b.setTextMarginCM(0.1);
                    AppLog.rootLog.debug(strings[11]+b.getDataToEncode()
                        +"" +b.getSymbologyID()
                        +strings[13]+mo.getRowKeyStr()
                        +strings[20]+row+strings[24]+col);
                    g2d.setTransform(new AffineTransform(baseline));//back to the base transform
                        //render the barcode to a temporary image file
                        File tf=File.createTempFile(strings[10],strings[16]);
                        new barCodeEncoder(b,strings[8],tf.getAbsolutePath());
                    ImageIcon icon=new ImageIcon(tf.getAbsolutePath());
                    int iconWidth=icon.getIconWidth();
                    int extra=0;
                    if(COLUMN_WIDTH > iconWidth)
                        extra=(COLUMN_WIDTH-iconWidth)/2;
                    int x=LEFT_X+extra+col*(COLUMN_WIDTH+COLUMN_SPACING);
                    int y=TOP_Y+row*(ROW_HEIGHT+ROW_SPACING);
                    AppLog.rootLog.debug(strings[4]+COLUMN_WIDTH+strings[5]
                        +iconWidth+strings[2]+x+strings[3]+y);
                    icon.paintIcon(null,g2d,x,y);
                    if(showText) {
                        g2d.setTransform(new AffineTransform(baseline));//back to the base transform
                        String title=mo.expandTemplate(template);
                        int titleX=0;
                        int titleWidth=fontMetrics.stringWidth(title);
                        if(titleWidth < COLUMN_WIDTH)
                            titleX=(COLUMN_WIDTH-titleWidth)/2;//centered in column
                               if(!StringUtil.isBlank(title))
                       		   g2d.drawString(title,textX+titleX+(col*(COLUMN_WIDTH+COLUMN_SPACING)),textY +row*(ROW_HEIGHT+ROW_SPACING));
                    }//if showtext
                    i++; //we've printed this record
                    col++;
                 }//each col
            }//each row
        }
        catch(Exception e) {
            ErrorDialog.showError(strings[18],e);
            job.cancel();
            currentIndex=-1;
            return NO_SUCH_PAGE;
        } //general exception
        if(i >=n) {
            currentIndex=-1;
            return Printable.PAGE_EXISTS;
        }
        currentIndex=i;
            return Printable.PAGE_EXISTS;
    }

    //--------------------------------------------------------------------------------------
    //decodes the packed string table
    //--------------------------------------------------------------------------------------
    static {//class initializer
        String decoded[]=new String[26];
        int count=0;
        String packed="";
        int packedLength=packed.length();
        char chunkLength='\u001c';
        int pos=-1;
        int seed=16;
        boolean secondPart=false;
        while(true) {
            pos++;
            String chunk=packed.substring(pos,pos+chunkLength);
            char[] chars=chunk.toCharArray();
            int j=0;
            do {
                int keyPart;
                switch(j%7) {
                    case 0:keyPart=44;break;
                    case 1:keyPart=85;break;
                    case 2:keyPart=38;break;
                    case 3:keyPart=48;break;
                    case 4:keyPart=36;break;
                    case 5:keyPart=66;break;
                    default:keyPart=93;break;
                }
                chars[j]=(char)(chars[j]^(seed^keyPart));
                j++;
            } while(j<chars.length);
            decoded[count++]=new String(chars).intern();
            if((pos+=chunkLength)<packedLength) {
                chunkLength=packed.charAt(pos);
                continue;
            }
            if(secondPart) break;
            //continue with the second packed string
            secondPart=true;
            packed="";
            packedLength="".length();
            chunkLength='\u0006';
            pos=-1;
            seed=14;
        }
        strings=decoded;
    }

}
