package com.cynedor.print;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.Item2;
import com.cynedor.ui2.ItemListPanel;
import com.cynedor.ui2.MediaObject;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LoanSlipPrinter extends BasePrintJob implements Printable {

    /**
     * Constructor
     *
     * @param job
     */
    public LoanSlipPrinter(PrinterJob job,ItemListPanel items) {
        super(job);
        this.job.setJobName(lookupStrings[17]);
        this.items=items;
    }
    private ItemListPanel items;
    private int yPos;
    private int leftX;
    private Font font;
    private FontMetrics metrics;
    private int lineHeight;
    private int ascent;

    @Override
    public void run() {
        PageFormat pageFormat=job.defaultPage();
        paper=pageFormat.getPaper();

        double topMargin= BasePrintJob.settings.getDouble(lookupStrings[14], 0) * 72;
        double bottomMargin= BasePrintJob.settings.getDouble(lookupStrings[30], 0) * 72;
        double leftMargin= BasePrintJob.settings.getDouble(lookupStrings[1], 0) * 72;
        double rightMargin= BasePrintJob.settings.getDouble(lookupStrings[9], 0) * 72;

        imageableWidth=paper.getWidth()-(leftMargin+rightMargin);
        imageableHeight=paper.getHeight()-(topMargin+bottomMargin);
        paper.setImageableArea(leftMargin,topMargin,imageableWidth,imageableHeight);
        pageFormat.setPaper(paper);

        if(BasePrintJob.settings.getBoolean(lookupStrings[12]))
            pageFormat.setOrientation(PageFormat.PORTRAIT);
        else
            pageFormat.setOrientation(PageFormat.LANDSCAPE);

        pageFormat=job.validatePage(pageFormat);

        paper=pageFormat.getPaper();
        double x;
        double y;

        if(BasePrintJob.settings.getBoolean(lookupStrings[16])) {
            x=paper.getImageableX();
            y=paper.getImageableY();
            imageableWidth=paper.getImageableWidth();
            imageableHeight=paper.getImageableHeight();

            if(paper.getImageableX()<(BasePrintJob.settings.getDouble(lookupStrings[28], 0)*72))
                x=BasePrintJob.settings.getDouble(lookupStrings[28], 0)*72;

            if(paper.getImageableY()<(BasePrintJob.settings.getDouble(lookupStrings[25], 0)*72))
                y=BasePrintJob.settings.getDouble(lookupStrings[25], 0)*72;
        }
        else {
            x=paper.getImageableY();
            y=paper.getImageableX();
            imageableWidth=paper.getImageableHeight();
            imageableHeight=paper.getImageableWidth();

            if(paper.getImageableY()<(BasePrintJob.settings.getDouble(lookupStrings[25], 0)*72))
                x=BasePrintJob.settings.getDouble(lookupStrings[25], 0)*72;

            if(paper.getImageableX()<(BasePrintJob.settings.getDouble(lookupStrings[28], 0)*72))
                y=BasePrintJob.settings.getDouble(lookupStrings[28], 0)*72;
        }

        imageableX=x;
        imageableY=y;
        AppLog.rootLog.debug(lookupStrings[11]+imageableX);
        AppLog.rootLog.debug(lookupStrings[3]+imageableY);
        AppLog.rootLog.debug(lookupStrings[15]+imageableWidth);
        AppLog.rootLog.debug(lookupStrings[10]+imageableHeight);

        if(isCancelled())
            return;

        savedIndex=currentIndex=0;

        if(isCancelled())
            return;

        try {
            job.setPrintable(this, pageFormat);
            job.print();
        }
        catch(PrinterAbortException ex) {
        }
        catch(PrinterException ex) {
            AppLog.rootLog.debug(ex,ex);
            ResultEvent evt=new ResultEvent(this);
            evt.setCancelled(true);
            evt.setCode(0);
            evt.setIndex(100);
            evt.setMessage(ex.getMessage());
            notifyListeners(evt);
            job.cancel();
        }
        
        if(listeners.size()>0) {
            ResultEvent evt=new ResultEvent(this);
            evt.setCancelled(job.isCancelled());
            evt.setCode(100);
            evt.setIndex(100);
            for(int i=0;i<listeners.size();i++) {
                ProgressListener pl=(ProgressListener)listeners.elementAt(i);
                pl.onProgress(evt);
            }
        }
    }

    @Override
    public int print(Graphics graphics,PageFormat pageFormat,int pageIndex) {
        if(isCancelled())
            return Printable.NO_SUCH_PAGE;

        AppLog.rootLog.debug(lookupStrings[20]+pageIndex);

        if(listeners.size()>0) {
            ResultEvent evt=new ResultEvent(this);
            evt.setCode(pageIndex+1);
            evt.setIndex(100);
            notifyProgress(evt);
        }

        if (this.lastPage==pageIndex) {	// same page request, usually a redraw
            this.currentIndex=savedIndex;
        } else {
            if (this.currentIndex==-1) {	// finished the doc but got a new page request
                return Printable.NO_SUCH_PAGE;
            }
            this.lastPage=pageIndex;			// set the page index we are printing for next time around
            savedIndex=this.currentIndex;
        }

        yPos=(int)imageableY;
        leftX=(int)imageableX;

        Graphics2D g2d=(Graphics2D)graphics;

        font=BasePrintJob.settings.getFont(lookupStrings[29]);
        g2d.setFont(font);
        metrics=g2d.getFontMetrics();
        lineHeight=metrics.getMaxAscent()+metrics.getMaxDescent();
        ascent=metrics.getMaxAscent();

        if(isCancelled())
            return Printable.NO_SUCH_PAGE;

        if(pageIndex>0)
            yPos+=(lineHeight*2);

        int rows=items.getSelectedCount();
        int[] pages=items.getSelectedRows();
        int p=this.currentIndex;
        AffineTransform tx=g2d.getTransform();
        g2d.getFontMetrics();
        try {
            // book for the current page
            Item2 book=items.getItem(pages[p]);
            AppLog.rootLog.debug(lookupStrings[24]+book.getKey()+lookupStrings[21]+p);
            Vector loans=AppContext.getDatabase().loadKeysFor(book.getId());
            AffineTransform at=new AffineTransform(tx);
            g2d.setTransform(at);
            Object[] args=new Object[1];
            args[0]="";
            DateFormat df=new SimpleDateFormat(lookupStrings[19]);
            String date=df.format(new Date());
            g2d.setFont(font);
            yPos+=drawCentered(g2d,date);
            yPos+=lineHeight;
            yPos+=drawLeft(g2d,BasePrintJob.settings.getString(lookupStrings[6]));
            yPos+=drawLeft(g2d,book.getDisplayName());
            int n=0;
            if(loans!=null)
                n=loans.size();

            int late=0;
            Date now=new Date();
            for(int l=0;l<n;l++) {
                yPos+=lineHeight;
                MediaObject item=(MediaObject)loans.elementAt(l);
                String[] info=item.getTitleAndContributor();
                args[0]=info[0];
                yPos+=drawLeft(g2d,BasePrintJob.settings.formatMessage(lookupStrings[27],args));
                args[0]=info[1];
                if(!StringUtil.isEmptyValue(args[0]))
                    yPos+=drawLeft(g2d,BasePrintJob.settings.formatMessage(lookupStrings[13],args));
                args[0]=item.getRowKeyStr();
                yPos+=drawLeft(g2d,BasePrintJob.settings.formatMessage(lookupStrings[7],args));
                args[0]=item.getLoanOutDateStr();
                yPos+=drawLeft(g2d,BasePrintJob.settings.formatMessage(lookupStrings[18],args));
                args[0]=item.getLoanDueDateStr();
                // DEFAULT
                String str=BasePrintJob.settings.formatMessage(lookupStrings[8],args);
                // LATE ?
                if((item.getLoanDueDate()!=null)&&(now.compareTo(item.getLoanDueDate())>0)) {
                    str=BasePrintJob.settings.formatMessage(lookupStrings[0],args);
                    late++;
                }
                yPos+=drawLeft(g2d,str);
            }
            args[0]=""+n;
            yPos+=lineHeight;
            yPos+=drawLeft(g2d,BasePrintJob.settings.formatMessage(lookupStrings[26],args));
            if(late>0) {
                args[0]=""+late;
                yPos+=drawLeft(g2d,BasePrintJob.settings.formatMessage(lookupStrings[4],args));
            }
        }
        catch(Exception ex) {
            ErrorDialog.showError(lookupStrings[23],ex);
            job.cancel();
            this.currentIndex=-1;
            return Printable.NO_SUCH_PAGE;
        }
        p++;
        if(p<rows) {
            this.currentIndex=p;
            return Printable.PAGE_EXISTS;
        }

		if(BasePrintJob.settings.getBoolean(lookupStrings[2])) {
            yPos+=lineHeight;
            int nl=-1;
            String c=BasePrintJob.settings.getString(lookupStrings[22]);

            while((nl=c.indexOf("\n"))!=-1) {
                String line=c.substring(0,nl);
                c=c.substring(nl+1);
                yPos+=drawCentered(g2d,line);
            }
            if (!StringUtil.isBlank(c)) {
                yPos+=drawCentered(g2d,c);
            }
        }

        double gap=BasePrintJob.settings.getDouble(lookupStrings[5], 0)*72;
        if(gap!=0) {
            yPos+=gap;
            g2d.setColor(Color.white);
            g2d.draw3DRect(leftX,yPos,1,1,false);
        }
        this.currentIndex=-1;
        return Printable.PAGE_EXISTS;
    }

    /**
     * draw Left
     * @param g2d
     * @param text
     * @return
     */
    public int drawLeft(Graphics2D g2d,String text) {
        if(StringUtil.isBlank(text))
            return 0;

        FontMetrics metrics=g2d.getFontMetrics();
        int lineHeight=metrics.getMaxAscent()+metrics.getMaxDescent();
        int ascent=metrics.getMaxAscent();

        g2d.drawString(text,leftX,yPos+ascent);
        return lineHeight;
    }

    /**
     * drawCentered
     *
     * @param g2d
     * @param text
     * @return
     */
    public int drawCentered(Graphics2D g2d,String text) {
        if (StringUtil.isBlank(text))
            return 0;

        FontMetrics metrics=g2d.getFontMetrics();
        int lineHeight=metrics.getMaxAscent()+metrics.getMaxDescent();
        int ascent=metrics.getMaxAscent();
        int len=metrics.stringWidth(text);
        int offset=(int)((imageableWidth-len)/2);
        g2d.drawString(text,leftX+offset,yPos+ascent);
        return lineHeight;
    }

    // setting keys and messages, stored encoded
    private static final String[] lookupStrings;

    static {
        String[] strings=new String[31];
        int count=0;
        count=unpack("",'\u000f',114,strings,count);
        unpack("",'\u0011',80,strings,count);
        lookupStrings=strings;
    }

    /**
     * Splits a blob of length-prefixed encoded strings and stores the decoded parts.
     *
     * @param blob
     * @param length length of the first part
     * @param key
     * @param strings target array
     * @param count first free index in strings
     * @return the next free index in strings
     */
    private static int unpack(String blob,int length,int key,String[] strings,int count) {
        int pos=-1;
        while(true) {
            pos++;
            strings[count++]=decode(blob.substring(pos,pos+length),key);
            pos+=length;
            if(pos>=blob.length())
                return count;
            length=blob.charAt(pos);
        }
    }

    private static String decode(String text,int key) {
        char[] chars=text.toCharArray();
        for(int i=0;i<chars.length;i++) {
            int mask;
            switch(i%7) {
                case 0:
                    mask=119;
                    break;
                case 1:
                    mask=38;
                    break;
                case 2:
                    mask=48;
                    break;
                case 3:
                    mask=67;
                    break;
                case 4:
                    mask=52;
                    break;
                case 5:
                    mask=25;
                    break;
                default:
                    mask=110;
                    break;
            }
            chars[i]=(char)(chars[i]^(key^mask));
        }
        return new String(chars).intern();
    }
}
