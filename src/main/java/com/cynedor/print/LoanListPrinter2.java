package com.cynedor.print;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.Item2;
import com.cynedor.ui2.MediaObject;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Prints the books that have items out on loan.
 * Each such book starts with a dated title, followed by the book details and then every
 * loaned item with its loan dates; items past their due date are flagged in red.
 * Books without loaned items are skipped.
 */
@SuppressWarnings("unchecked")
public class LoanListPrinter2 extends BasePrintJob implements Printable
{


  //  the items (ie Book) to print

  private Vector items;

  // state
  private int cursorY;
  private int marginX;

  // regular font (and related drawing metrics)
  private Font baseFont;
  private FontMetrics baseMetrics;
  private int lineHeight;
  private int baseAscent;

  // bold font (and related drawing metrics)
  private Font boldFont;
  private FontMetrics boldMetrics;
  private int boldLineHeight;
  private int boldAscent;

  // title font (and related drawing metrics)
  private Font titleFont;
  private FontMetrics titleMetrics;
  private int titleLineHeight;
  private int titleAscent;




  public LoanListPrinter2(PrinterJob idriver, Vector items)
  {
    super( idriver);
    job.setJobName(strings[7]);
    this.items=items;
  }

  /**
   * Run the print job.
   */
  @Override
  public void run()
  {
    PageFormat resourcePg = job.defaultPage();
    paper = resourcePg.getPaper();
    double top = settings.getDouble(strings[15], 0) * 72.0;
    double bottom = settings.getDouble(strings[24], 0) * 72.0;
    double left = settings.getDouble(strings[16], 0) * 72.0;
    double right = settings.getDouble(strings[13], 0) * 72.0;

    imageableWidth = paper.getWidth() - (left+ right);
    imageableHeight = paper.getHeight() - (top  + bottom);
    paper.setImageableArea(left, top, imageableWidth, imageableHeight);
    resourcePg.setPaper(paper);

    if(settings.getBoolean(strings[11])){
      resourcePg.setOrientation(PageFormat.PORTRAIT);
    }
    else{
      resourcePg.setOrientation(PageFormat.LANDSCAPE);
    }

    PageFormat pageFormat = job.validatePage(resourcePg);
    paper = pageFormat.getPaper();
    boolean inAllowed = settings.getBoolean(strings[19]);

    if(inAllowed){
      imageableX = paper.getImageableX();
      imageableY = paper.getImageableY();
      imageableWidth = paper.getImageableWidth();
      imageableHeight = paper.getImageableHeight();

      if(paper.getImageableX() < (settings.getDouble(strings[4], 0) * 72.0)){
        imageableX = (settings.getDouble(strings[4], 0) * 72.0);
      }
      if(paper.getImageableY() < (settings.getDouble(strings[1], 0) * 72.0)){
        imageableY = (settings.getDouble(strings[1], 0) * 72.0);
      }
    }
    else{
      imageableX = paper.getImageableY();
      imageableY = paper.getImageableX();
      imageableWidth = paper.getImageableHeight();
      imageableHeight = paper.getImageableWidth();

      if(paper.getImageableY() < (settings.getDouble(strings[1], 0) * 72.0)){
        imageableX = (settings.getDouble(strings[1], 0) * 72.0);
      }
      if(paper.getImageableX() < (settings.getDouble(strings[4], 0) * 72.0)){
        imageableY = (settings.getDouble(strings[4], 0) * 72.0);
      }
    }

    AppLog.rootLog.debug(strings[5] + imageableX);
    AppLog.rootLog.debug(strings[0] + imageableY);
    AppLog.rootLog.debug(strings[8] + imageableWidth);
    AppLog.rootLog.debug(strings[6] + imageableHeight);
    if(isCancelled()){
      return;
    }

    currentIndex = 0;
    savedIndex = 0;
    if(isCancelled()){
      return;
    }

    try{
      job.setPrintable(this, pageFormat);
      job.print();
    }
    catch(PrinterAbortException e){
      //  aborted by the user, carry on
    }
    catch(PrinterException e){
      AppLog.rootLog.debug(e, e);
      ResultEvent re = new ResultEvent(this);
      re.setCancelled(true);
      re.setCode(0);
      re.setIndex(100);
      re.setMessage(e.getMessage());
      notifyListeners(re);
      job.cancel();
    }

    if(listeners.size() > 0){
      ResultEvent hrEvent = new ResultEvent(this);
      hrEvent.setCancelled(job.isCancelled());
      hrEvent.setCode(100);
      hrEvent.setIndex(100);
      for(int i = 0; i < listeners.size(); i++){
        ((ProgressListener)listeners.elementAt(i)).onProgress(hrEvent);
      }
    }
  }

  /**
   * Print the contents of the 'items' vector (of Books)
   */
  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndexNoIndex)
  {
    if(isCancelled()){
      return NO_SUCH_PAGE;
    }

    AppLog.rootLog.debug(strings[23] + pageIndexNoIndex);
    if(listeners.size() > 0){
      ResultEvent hrEvent = new ResultEvent(this);
      hrEvent.setCode(pageIndexNoIndex + 1);
      hrEvent.setIndex(100);
      notifyProgress(hrEvent);
    }

    //  a page may be requested more than once, restart it from the saved position
    if(lastPage == pageIndexNoIndex){
      currentIndex = savedIndex;
    }
    else if(currentIndex == -1){
      return NO_SUCH_PAGE;
    }
    else{
      lastPage = pageIndexNoIndex;
      savedIndex = currentIndex;
    }

    cursorY = (int)imageableY;
    marginX = (int)imageableX;

    Graphics2D g2d = (Graphics2D)graphics;

    //  font for regular text (ie author etc)
    baseFont = settings.getFont(strings[14], FontUtil.getDefaultFont());
    g2d.setFont(baseFont);
    baseMetrics = g2d.getFontMetrics();
    lineHeight = (baseMetrics.getMaxAscent() + baseMetrics.getMaxDescent());
    baseAscent = baseMetrics.getMaxAscent();

    //  font for regular bold text (ie book title etc) 
    boldFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize() );
    g2d.setFont(boldFont);
    boldMetrics = g2d.getFontMetrics();
    boldLineHeight = (boldMetrics.getMaxAscent() + boldMetrics.getMaxDescent());
    boldAscent = boldMetrics.getMaxAscent();

    //  font for page Title
    titleFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize()+4 );
    g2d.setFont(titleFont);
    titleMetrics = g2d.getFontMetrics();
    titleLineHeight = (titleMetrics.getMaxAscent() + titleMetrics.getMaxDescent());
    titleAscent = titleMetrics.getMaxAscent();

    if(isCancelled()){
      return NO_SUCH_PAGE;
    }

    // process the items to be printed
    int pageCount = items.size();
    if(pageCount==0){
      return NO_SUCH_PAGE;
    }

    int localPage=currentIndex;

    pageLoop:
    while(true){              //  one pass per printed book of this page
      AffineTransform origXform = g2d.getTransform();
      g2d.getFontMetrics();

      try{
        while(true){
          //  get the current item
          Item2 book = (Item2)items.elementAt(localPage);
          AppLog.rootLog.debug(strings[2] + book.getKey() + strings[22] + localPage);

          Vector loanedItems = AppContext.getDatabase().loadKeysFor(book.getId());
          if (loanedItems == null || loanedItems.size()==0){
            //  nothing on loan, skip to the next book
            if (++localPage >= pageCount){
              currentIndex = -1;
              return NO_SUCH_PAGE;
            }
            continue;
          }

          //  BOOK  ----------------------------------------------------------------------------------------------------
          g2d.setTransform(new AffineTransform(origXform));

          //  print out the document title
          String pageTITLE = settings.formatMessage(strings[3], new Object[]{ new SimpleDateFormat(strings[17]).format(new Date()) });
          g2d.setFont(titleFont);
          int x = (int)((imageableWidth-titleMetrics.stringWidth(pageTITLE))/2 );
          g2d.drawString(pageTITLE, marginX + x, cursorY + titleAscent);
          cursorY += (2*titleLineHeight);                // y position for the next entry


          // process the current item (book), to include its associated borrowed media items
          g2d.setFont(boldFont);
          cursorY += drawTextRow(g2d, book.getDisplayName() );            // bold title
          g2d.setFont(baseFont);
          cursorY += drawTextRow(g2d, book.getGenre() );
          cursorY += drawTextRow(g2d, book.getIsbn() );
          cursorY += drawTextRow(g2d, book.getLanguage() );
          cursorY += drawTextRow(g2d, book.getSummary() );
          cursorY += drawTextRow(g2d, book.getAuthor() );
          cursorY += drawTextRow(g2d, book.getPublisher() );
          cursorY += drawTextRow(g2d, book.getEdition() );

          int itemCount = (loanedItems!=null) ? loanedItems.size() : 0;
          Object[] loanParms = { "", "" };
          Date systime = new Date();
          for (int i=0; i<itemCount; i++){
            cursorY += lineHeight;
            MediaObject loanItem = (MediaObject)loanedItems.elementAt(i);

            //  mediaItem title
            String shortItemTitle = loanItem.getShortItemTitle();
            g2d.drawString(shortItemTitle, marginX, cursorY+baseAscent  );

            //  if overdue, draw with red attributes
            if (loanItem.getLoanDueDate()!=null && systime.compareTo(loanItem.getLoanDueDate())>0){
              int w = baseMetrics.stringWidth(shortItemTitle + " ");
              Color origColor = g2d.getColor();
              g2d.setColor(Color.red);
              g2d.drawString(settings.getString(strings[9]), marginX+ w, cursorY+baseAscent  );
              g2d.setColor(origColor);
            }

            //  echo loan date and due date
            cursorY += lineHeight;
            loanParms[0]= loanItem.getLoanOutDateStr();
            loanParms[1]= loanItem.getLoanDueDateStr();
            String outdueStr = settings.formatMessage(strings[12], loanParms );
            cursorY += drawTextRow(g2d, outdueStr );
          }             //  for each borrowed media

          //  show loaned item count
          Object[] loanParms2 = { "" + itemCount  };
          String loanmessage = settings.formatMessage(strings[20],  loanParms2);
          cursorY += lineHeight;
          cursorY += drawTextRow(g2d, loanmessage );


          //  end the page after the last entry, or after every entry when so configured
          if (++localPage >= pageCount || settings.getBoolean(strings[10], true)){
            break pageLoop;
          }

          // look ahead to see if the next entry with loans will fit on page, allow for title
          // of page and loan heading
          while (true){
            Item2 book2 = (Item2) items.elementAt(localPage);
            AppLog.rootLog.debug(strings[21] + book2.getKey() + strings[18] + localPage);

            int mHeight1 = titleLineHeight*3;
            int mHeight2 =0;
            loanedItems = AppContext.getDatabase().loadKeysFor(book2.getId());
            if (loanedItems == null || loanedItems.size()==0){
              if (++localPage >= pageCount){
                break pageLoop;
              }
              continue;
            }

            //  ITEM  ----------------------------------------------------------------------------------------------------
            //  measure the bold title
            g2d.setFont(boldFont);
            mHeight1+=measureTextRow(g2d, book2.getDisplayName() );

            g2d.setFont(baseFont);
            mHeight1+=measureTextRow(g2d, book2.getGenre() );
            mHeight1+=measureTextRow(g2d, book2.getIsbn() );
            mHeight1+=measureTextRow(g2d, book2.getLanguage() );
            mHeight1+=measureTextRow(g2d, book2.getSummary() );
            mHeight1+=measureTextRow(g2d, book2.getAuthor() );
            mHeight1+=measureTextRow(g2d, book2.getPublisher() );
            mHeight1+=measureTextRow(g2d, book2.getEdition() );


            //  allow four lines for each loaned item
            if (loanedItems!=null){
              itemCount = loanedItems.size();
              mHeight2 += ((lineHeight*3) + lineHeight) * itemCount;
            }

            //  calc cursor pos plus max height of this item
            if (cursorY+mHeight1+mHeight2 > imageableHeight){
              break pageLoop;
            }

            //  leave a gap before the next entry
            cursorY+=titleLineHeight;
            break;
          }

          //  print the next entry on this page
          continue pageLoop;
        }
      }
      catch (Exception e){
        ErrorDialog.showError(strings[25], e);
        job.cancel();
        currentIndex = -1;
        return NO_SUCH_PAGE;
      }

    }     // while

    if(localPage >= pageCount){
      currentIndex = -1;
    }
    else{
      currentIndex = localPage;
    }
    return PAGE_EXISTS;
  }

  /**
   * Draw the text, return total height
   */
  public int drawTextRow(Graphics2D g2d, String label)
  {
    if (StringUtil.isBlank(label)){
      return 0;
    }
    else{
      FontMetrics fm = g2d.getFontMetrics();
      int mHeight = (fm.getMaxAscent() + fm.getMaxDescent());
      int mAscent = fm.getMaxAscent();
      g2d.drawString(label, marginX, cursorY+mAscent  );
      return mHeight;
    }
  }

  /**
   * Measure the text without drawing it, return total height
   */
  public int measureTextRow(Graphics2D g2d, String label)
  {
    if (StringUtil.isBlank(label)){
      return 0;
    }
    else{
      FontMetrics fm = g2d.getFontMetrics();
      int mHeight = (fm.getMaxAscent() + fm.getMaxDescent());
      return mHeight;
    }
  }



  //  ------------------------------------- STRINGS   ------------------------------

  static {
    String[] decoded = new String[26];
    int ki = unpack("", '\u0006', 52, decoded, 0);
    unpack("", '\u0010', 72, decoded, ki);
    strings = decoded;
  }

  /**
   * Decode a packed block of strings into 'out', starting at 'count'.
   * Every entry after the first is preceded by a char holding its length.
   * Returns the next free index.
   */
  private static int unpack(String packed, int length, int salt, String[] out, int count)
  {
    int pos = 0;
    while (true){
      char[] cb = packed.substring(pos, pos + length).toCharArray();
      for (int n = 0; n < cb.length; n++){
        cb[n]= (char) (cb[n]^ (salt ^ (n%7==0?0x5d:n%7==1?0x1b:n%7==2?0x2c:n%7==3?0x70:n%7==4?0x39:n%7==5?0x18:0x6e)));
      }
      out[count++] = new String(cb).intern();
      pos += length;
      if (pos >= packed.length()){
        return count;
      }
      length = packed.charAt(pos++);
    }
  }

  private static final String[] strings;
}
