package com.cynedor.print;

import static com.cynedor.util.AppLog.rootLog;

import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.PathUtils;
import com.cynedor.util.StringUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PagePrinter extends BasePrintJob implements Printable {

	protected SearchHost source;
	
	private boolean rotateLandscape;
	private int paperType;
	private int labelMode;
	private boolean sequential;
	private Font font;
	private FontMetrics metrics;
	private int lineHeight;
	private int ascent;

	private boolean abbreviate;
	private boolean splitLines;
	
	private boolean drawTemplate;
	private String template;

	private static final String[] strings;

	// strings are stored encoded and decoded once at class load
	static {
		String[] decoded=new String[26];
		int count=0;
		String data="";
		int dataLength=data.length();
		char chunkLength='\u000f';
		int pos=-1;
		int salt=36;
		boolean lastSection=false;
		while (true) {
			pos++;
			char[] chars=data.substring(pos, pos+chunkLength).toCharArray();
			int k=0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key=82;
						break;
					case 1:
						key=18;
						break;
					case 2:
						key=30;
						break;
					case 3:
						key=102;
						break;
					case 4:
						key=41;
						break;
					case 5:
						key=82;
						break;
					default:
						key=86;
						break;
				}
				chars[k]=(char) (chars[k] ^ (salt ^ key));
				k++;
			} while (k < chars.length);
			decoded[count++]=new String(chars).intern();
			pos+=chunkLength;
			if (pos < dataLength) {
				chunkLength=data.charAt(pos);
				continue;
			}
			if (lastSection) {
				break;
			}
			data="";
			dataLength=data.length();
			chunkLength='\u0006';
			pos=-1;
			salt=105;
			lastSection=true;
		}
		strings=decoded;
	}

	
	public PagePrinter(PrinterJob job, SearchHost source) {
		super(job);
		this.source=source;
		rotateLandscape=settings.getBoolean(strings[4],true);
		paperType=settings.getInt(strings[19],0);
		labelMode=settings.getInt(strings[7],0);
		sequential=settings.getBoolean(strings[6],true);
		abbreviate=settings.getBoolean(strings[12],true);
		splitLines=settings.getBoolean(strings[0],true);
		drawTemplate=settings.getBoolean(strings[13],true);
		template=settings.getString(strings[8],null);
	}

	@Override
	public void run() {
		
		PageFormat pageFormat=job.defaultPage();

		switch (paperType)
		{
			case 0:
				paper=pageFormat.getPaper();
				double topMargin=0.5*72;
				double bottomMargin=0.5*72;
				double leftMargin=0.1875*72;
				double rightMargin=0.1875*72;

				imageableWidth=paper.getWidth() - (leftMargin + rightMargin);
				imageableHeight=paper.getHeight() - (topMargin+bottomMargin);
				
				paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);
		    	break;
			case 1:
				paper=pageFormat.getPaper();
				topMargin=36.36;
				bottomMargin=36.36;
				leftMargin=22.14;
				rightMargin=22.14;

				imageableWidth=paper.getWidth() - (leftMargin + rightMargin);
				imageableHeight=paper.getHeight() - (topMargin+bottomMargin);
				
				paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
			case 2:
				paper=pageFormat.getPaper();
				topMargin=0.625*72;
				bottomMargin=0.625*72;
				leftMargin=0.3125*72;
				rightMargin=0.3125*72;

				imageableWidth=paper.getWidth() - (leftMargin + rightMargin);
				imageableHeight=paper.getHeight() - (topMargin+bottomMargin);
				
				paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
			case 3:
				paper=pageFormat.getPaper();
				topMargin=29.763792;
				bottomMargin=29.763792;
				leftMargin=14.1732;
				rightMargin=14.1732;

				imageableWidth=paper.getWidth() - (leftMargin + rightMargin);
				imageableHeight=paper.getHeight() - (topMargin+bottomMargin);
				
				paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
			case 4:
				paper=new Paper();
				paper.setSize(1.125*72,3.5*72);
				paper.setImageableArea(0,0,1.125*72,3.5*72);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
			case 5:
				paper=new Paper();
				paper.setSize(1.0*72,1.5*72);
				paper.setImageableArea(0,0,1.0*72,1.5*72);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
			case 6:
				paper=pageFormat.getPaper();
				topMargin=65.2536;
				bottomMargin=85.52159999999999;
				leftMargin=0.25*72;
				rightMargin=0.25*72;

				imageableWidth=paper.getWidth() - (leftMargin + rightMargin);
				imageableHeight=paper.getHeight() - (topMargin+bottomMargin);
				
				paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
			case 7:
				paper=pageFormat.getPaper();
				topMargin=37.1232;
				bottomMargin=37.1232;
				leftMargin=0.5*72;
				rightMargin=0.5*72;

				imageableWidth=paper.getWidth() - (leftMargin + rightMargin);
				imageableHeight=paper.getHeight() - (topMargin+bottomMargin);
				
				paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
				
				if (rotateLandscape) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}

				pageFormat.setPaper(paper);								
		    	break;
		}
		
		pageFormat=job.validatePage(pageFormat);

		paper=pageFormat.getPaper();
		imageableX=paper.getImageableX();
		imageableY=paper.getImageableY();
		imageableWidth=paper.getImageableWidth();
		imageableHeight=paper.getImageableHeight();
		
		rootLog.debug(strings[24] + imageableX);
		rootLog.debug(strings[5] + imageableY);
		rootLog.debug(strings[23] + imageableWidth);
		rootLog.debug(strings[17] + imageableHeight);

		if(isCancelled()) return;
		
		currentIndex=0;
		savedIndex=0;
		lastPage=-1;
		
		if(isCancelled()) return;
		
		try {
			job.setPrintable(this, pageFormat);
			job.print();
		}		
		catch(PrinterAbortException a) {
			// an abort is not reported as a failure
		}
		catch(PrinterException x) {
			rootLog.debug(x,x);
			ResultEvent u=new ResultEvent(this);
			u.setCancelled(true);
			u.setCode(0);
			u.setIndex(100);
			u.setMessage(x.getMessage());
			notifyListeners(u);	
			job.cancel();
		}
		
		if (listeners.size() > 0) {
			ResultEvent e=new ResultEvent(this);
			e.setCancelled(job.isCancelled());   
			e.setCode(100);
			e.setIndex(100);
			notifyProgress(e);
		}
	}	
	
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		if(isCancelled()) return Printable.NO_SUCH_PAGE;
		
		rootLog.debug(strings[25] + pageIndex);

		// update progress
		if (listeners.size() > 0) {
			ResultEvent e=new ResultEvent(this);
			e.setCode(pageIndex + 1);
			e.setIndex(100);
			notifyProgress(e);
		}


		// handle "back up" to last page case
		if(lastPage == pageIndex) {
			currentIndex=savedIndex;
		}
		else {
			if(currentIndex == -1) return Printable.NO_SUCH_PAGE;
			lastPage=pageIndex;
			savedIndex=currentIndex;
		}
	
		// label grid layout for the paper type and orientation
		
		int rows=0;
		int cols=0;
		int x0=0;
		int y0=0;
		int w=0;
		int h=0;
		int dx_incr=0;
		int dy_incr=0;
		int x_delta=0;
		int y_delta=0;
		int tx_delta=0;
		int t_delta=0;

		switch (paperType)
		{
			case 0:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					cols=3;
					rows=10;
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)189; 
					h=(int)72;
					dx_incr=14;
					dy_incr=0;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=6;
				} else {
					cols=10;
					rows=3;
					x0=(int)imageableY;
					y0=(int)imageableX;
					w=(int)72; 
					h=(int)189;
					dx_incr=0;
					dy_incr=14;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=110;
				}
				break;
			case 1:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					cols=4;
					rows=15;
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)126; 
					h=(int)48;
					dx_incr=22;
					dy_incr=0;
					x_delta=5;
					y_delta=2;
					tx_delta=5;
					t_delta=6;
				} else {
					cols=15;
					rows=4;
					x0=(int)imageableY;
					y0=(int)imageableX;
					w=(int)48; 
					h=(int)126;
					dx_incr=0;
					dy_incr=22;
					x_delta=5;
					y_delta=2;
					tx_delta=5;
					t_delta=6;
				}
				break;
			case 2:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					cols=3;
					rows=10;
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)182; 
					h=(int)75;
					dx_incr=7;
					dy_incr=0;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=7;
				} else {
					cols=10;
					rows=3;
					x0=(int)imageableY;
					y0=(int)imageableX;
					w=(int)75; 
					h=(int)182;
					dx_incr=0;
					dy_incr=7;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=7;
				}
				break;
			case 3:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					cols=5;
					rows=13;
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)108; 
					h=(int)60;
					dx_incr=7;
					dy_incr=0;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=7;
				} else {
					cols=13;
					rows=5;
					x0=(int)imageableY;
					y0=(int)imageableX;
					w=(int)60; 
					h=(int)108;
					dx_incr=0;
					dy_incr=7;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=7;
				}
				break;
			case 4:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)81; 
					h=(int)252;
					x_delta=0;
					y_delta=0;
					tx_delta=0;
					t_delta=175;
				} else {
					x0=(int)imageableY;
					y0=(int)imageableX;
					w=(int)252; 
					h=(int)81;
					x_delta=0;
					y_delta=-2;
					tx_delta=0;
					t_delta=11;
				}
				
				cols=1;
				rows=1;				
				break;
			case 5:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)72; 
					h=(int)108;
					x_delta=2;
					y_delta=0;
					tx_delta=2;
					t_delta=36;
				} else {
					x0=(int)imageableY;
					y0=(int)imageableX;
					w=(int)108; 
					h=(int)72;
					x_delta=0;
					y_delta=-6;
					tx_delta=0;
					t_delta=9;
				}
				
				cols=1;
				rows=1;				
				break;
			case 6:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					cols=8;
					rows=9;
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)72; 
					h=(int)72;
					dx_incr=0;
					dy_incr=0;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=6;
				} else {
					cols=9;
					rows=8;
					Paper sheet=pageFormat.getPaper();
					x0=(int) (sheet.getHeight()-(sheet.getImageableY()+sheet.getImageableHeight()));
					y0=(int) (sheet.getWidth()-(sheet.getImageableX()+sheet.getImageableWidth()));
					w=(int)72; 
					h=(int)72;
					dx_incr=0;
					dy_incr=0;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=6;
				}
				break;
			case 7:
				if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
					cols=5;
					rows=10;
					x0=(int)imageableX;
					y0=(int)imageableY;
					w=(int)108; 
					h=(int)72;
					dx_incr=0;
					dy_incr=0;
					x_delta=7;
					y_delta=0;
					tx_delta=5;
					t_delta=6;
				} else {
					cols=10;
					rows=5;
					Paper sheet=pageFormat.getPaper();
					x0=(int) (sheet.getHeight()-(sheet.getImageableY()+sheet.getImageableHeight()));
					y0=(int) (sheet.getWidth()-(sheet.getImageableX()+sheet.getImageableWidth()));
					w=(int)72; 
					h=(int)108;
					dx_incr=0;
					dy_incr=0;
					x_delta=5;
					y_delta=0;
					tx_delta=5;
					t_delta=6;
				}
				break;
		}
		
		// in non-sequential mode only the selected items are printed
		
		int i=source.getRowCount();
		
		int j=currentIndex;
		
		int[] index=null;
		if ( ! sequential ) {
			i=source.getCount();
			index=source.getSelectedIds();
		}
		
		Graphics2D g2d=(Graphics2D) graphics;	
		font=settings.getFont(strings[11]); 
		g2d.setFont(font);
		metrics=g2d.getFontMetrics();
		lineHeight=metrics.getMaxAscent()+metrics.getMaxDescent();
		ascent=metrics.getMaxAscent();
		rootLog.debug(strings[15] + lineHeight);
		rootLog.debug(strings[21] + ascent);

		try {
			for(int m=0;m<rows;m++) {
				int n=0;
				while (n<cols && j<i) {

					MediaObject item;
					
					if (sequential) {
						item=source.getItemAt(j);
					} else {
						item=source.getItemAt(index[j]);
					}

					String text=item.getSpineLabelObject(labelMode);
					
					if (StringUtil.isBlank(text) && labelMode < 2) {
						rootLog.debug(strings[1] + item.getRowKeyStr());

						// skip the item without using up a label
						j++;
						continue;
					}
					
					rootLog.debug(strings[18] + text + strings[9] + item.getRowKeyStr() + strings[3] + m + strings[22] + n);	
	
					int xx=0;
					int yy=0;
					int templateXX;
					int templateYY;
					
					if (labelMode==0) {
						text=PathUtils.shorten(text,abbreviate);
						xx=x0+x_delta+w*n+dx_incr*n;
						yy=y0+y_delta+h*m+dy_incr*m+graphics.getFontMetrics().getAscent();
						
						templateXX=x0+tx_delta+w*n+dx_incr*n;
						templateYY=y0+h*m+dy_incr*m+h-t_delta;
						
						rootLog.debug(strings[2] + xx + "" + yy);
						
						g2d.drawString(text,xx,yy);	
					}
					else if (labelMode==1) {
						// split text into lines and write to page
						String[] s=PathUtils.split(text, splitLines);
						xx=x0+x_delta+w*n+dx_incr*n;
						
						yy=y0+y_delta+h*m+dy_incr*m+graphics.getFontMetrics().getAscent();
						
						int lineSep=(int) (g2d.getFontMetrics().getHeight()*0.8);
						templateXX=x0+tx_delta+w*n+dx_incr*n;
						templateYY=y0+h*m+dy_incr*m+h-t_delta;
						for(int k=0;k<s.length;k++) {
							rootLog.debug(strings[10] + (k+1) + strings[20] + xx + "" + yy);
							g2d.drawString(s[k],xx,yy);
							yy+=lineSep;
						}
						// align top of template with last written line of string
						if (!splitLines) {
							templateYY=yy;
						}
					}
					else {
						// calculate template position
						templateXX=x0+tx_delta+w*n+dx_incr*n;
						templateYY=y0+h*m+dy_incr*m+h-t_delta;						
					}
					
					// template
					if (drawTemplate) {
						String tx=item.expandTemplate(template);		
						if (!StringUtil.isBlank(tx)) {
							rootLog.debug(strings[16] + (templateXX) + "" + (templateYY));
							g2d.drawString(tx,templateXX,templateYY);
						}
					}
					
					j++;
					n++;
				}
			}
		}
		catch (Exception xxx) {
			ErrorDialog.showError(strings[14], xxx);
			job.cancel();
			currentIndex=-1;
			return Printable.NO_SUCH_PAGE;
		}

		if(j >= i) {
			currentIndex=-1;
			return Printable.PAGE_EXISTS;
		}			
		
		currentIndex=j;

		return Printable.PAGE_EXISTS;
	}

}
