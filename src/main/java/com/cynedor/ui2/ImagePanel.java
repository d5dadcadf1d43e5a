package com.cynedor.ui2;

import com.csvreader.CsvReader;
import com.cynedor.lookup.Database;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Base panel that holds a viewer and exports its items to a file or to an image folder.
 */
public abstract class ImagePanel extends JPanel implements ViewController {

	protected BookCollection model;
	protected SearchForm form;
	protected SearchHost host;

	protected int currentIndex;
	protected int savedCount;
	protected int itemCount;
	protected int maxCount;
	protected int totalCount;
	protected int errorCount;
	protected static Settings settings;
	protected String baseName;


	protected boolean busy;
	protected boolean cancelled;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[47];
		int count = decodeStrings(strings, 0, "", '\u0013', 87);
		decodeStrings(strings, count, "", '\u000e', 48);
		STRINGS = strings;
	}

	/**
	 * Decodes the length-prefixed, masked strings in data into target, starting at index count.
	 * Returns the next free index.
	 */
	private static int decodeStrings(String[] target, int count, String data, int chunkLength, int key) {
		int position = 0;
		while (true) {
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(position);
			position++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:  return 45;
			case 1:  return 55;
			case 2:  return 46;
			case 3:  return 50;
			case 4:  return 77;
			case 5:  return 17;
			default: return 118;
		}
	}

	/**
	 * Constructor.
	 */
	public ImagePanel(   final AppContext appContext, final SearchForm form) {

		initUtils();
	}
	public void initUtils(){
		settings = Settings.getInstance();
	}

	public SearchHost getViewer() {
		return host;
	}

	public boolean confirmViewerClose() {
		if (host != null) {
			if (!host.isContentValid())  return false;
			host.saveLayout();
		}
		return true;
	}

	public void exportFile(String directory, ProgressListener progressListener) {
		cancelled = false;
		ResultEvent event = new ResultEvent( this);

		ReaderDatabase database = AppContext.getDatabase();

		File file = null;
		int flags = 3;
		int exportType = settings.getInt(STRINGS[31]);
		if (exportType == 1)  flags = 2;
		else if (exportType == 2) flags = 3;
		else if (exportType == 3) flags = 4;
		else if (exportType == 4) flags = 5;

		try {
			file = new File(  FileUtils.joinPath(directory, database.getSourceFileName()));
			Object[] objects = new Object[]{ file.getAbsolutePath()};
			AppLog.appLog.debug(settings.formatMessage( STRINGS[43], objects));

			// delete file
			if (file.exists()) {
				boolean success = file.delete();
				if (!success) {
					if (progressListener != null) {
						AppLog.appLog.debug(settings.formatMessage( STRINGS[38], objects));

						String errorMessage = settings.formatMessage( STRINGS[29], objects);
						event.setMessage(errorMessage);
						progressListener.fail(event);
					}
				} else {
					AppLog.appLog.debug(settings.formatMessage( STRINGS[33], objects));
				}

			}

			// save
			FileOutputStream outputStream = new FileOutputStream(file);
			savedCount = database.exportRecords( outputStream, flags, progressListener);
			outputStream.close();

		} catch (IOException e) {
			if (progressListener != null) {
				String errorMessage = settings.formatMessage( STRINGS[39], new Object[]{ StringUtil.describeException(e) });
				event.setMessage(errorMessage);
				progressListener.fail(event);
			}
			AppLog.rootLog.debug(e, e);
		} catch (Exception e) {
			AppLog.rootLog.debug(e, e);
		}
		cancelled = false;
	}

	/*
	 * Exports cover images to the specified directory.
	 */
	public void exportImages(String directory, ProgressListener progressListener) {

		cancelled = false;
		ResultEvent resultEvent = new ResultEvent( this);
		MediaObject item = null;

		// required properties
		int imageIndex = settings.getInt( STRINGS[5], 0);
		int nextIdentifier = settings.getInt( STRINGS[45], 0);
		String nextSuffix = settings.getString( STRINGS[45] + nextIdentifier, null);
		if (StringUtil.isBlank( nextSuffix)) {
			resultEvent.setMessage(settings.getString( STRINGS[16])+STRINGS[27]);
			progressListener.fail(resultEvent);
			return;
		}

		// image name property
		int nameIdentifier = settings.getInt( STRINGS[2], 0);
		String nameProperty = settings.getString( STRINGS[2] + nameIdentifier, null);
		if (StringUtil.isBlank( nameProperty)) {
			resultEvent.setMessage( settings.getString( STRINGS[6]) + STRINGS[30]);
			progressListener.fail(resultEvent);
			return;
		}

		try {
			// clean up previous
			File newDirectory = new File( FileUtils.joinPath(directory, settings.getString( STRINGS[10])));
			Object[] objects = new Object[]{ newDirectory.getAbsolutePath()};
			AppLog.appLog.debug(settings.formatMessage( STRINGS[13], objects));
			if (!newDirectory.exists()) newDirectory.mkdir();
			else {
				File[] files = newDirectory.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (FileUtils.containsListedText( file)) {
							file.delete();
						}
					}
				} else {
					FileUtils.deleteFile(newDirectory);
					newDirectory.mkdir();
				}
			}

			// loop through items
			for (int i = 0; i < itemCount; i++) {
				savedCount++;
				if (progressListener != null) {
					resultEvent.setCode(i + 1);
					resultEvent.setIndex(itemCount);
					progressListener.onProgress(resultEvent);
				}
				byte[] data = null;
				String imageName = null;
				File file = null;

				// get item and image data
				try {
					item = host.getItemAt( i);
					switch (imageIndex) {
						case 0:  data = item.getImage1Data( false);  break;
						case 1:  data = item.getImage2Data( false);  break;
						case 2:  data = item.getLargeImage1Data( false);  break;
						case 3:  data = item.getLargeImage2Data( false);  break;
					}
					if (data == null) {
						String message = STRINGS[26] + item.getRowKeyStr();
						AppLog.appLog.debug(message);
						errorCount++;
						continue;
					}

					// get image name
					imageName = item.getImageName(nameIdentifier);
					if (StringUtil.isBlank( imageName)) {
						String message = STRINGS[40] + nameProperty + STRINGS[32] + item.getRowKeyStr();
						AppLog.appLog.debug(message);
						errorCount++;
						continue;
					}
				} catch (RuntimeException e) {
					if (progressListener != null) {
						objects = new Object[]{ ((file != null) ? file.getAbsolutePath() : null), StringUtil.describeException(e)};
						resultEvent.setMessage(settings.formatMessage( STRINGS[19], objects));
						progressListener.fail(resultEvent);
					}
					AppLog.appLog.debug(STRINGS[21] + StringUtil.describeException(e) + STRINGS[15] + item.getRowKeyStr() + STRINGS[36] + ((file != null) ? file.getAbsolutePath() : null));
					AppLog.rootLog.debug(e, e);
					continue;
				}

				BufferedImage image = null;
				try {
					// only the first 25 images are written unless registered
					boolean fullSave = true;
					if (!settings.isRegistered() && i >= 25) {
						fullSave = false;
					}
					if (!fullSave) continue;

					ImageIO.setUseCache(false);
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
					try {
						image = ImageIO.read(byteArrayInputStream);
					} catch (IIOException e) {
						e.printStackTrace();
						image = null;
					}
					byteArrayInputStream.close();
					if (image == null) {
						AppLog.appLog.debug(STRINGS[12] + item.getRowKeyStr());
						errorCount++;
						continue;
					}

					// get the file name
					String filePath = FileUtils.joinPath( newDirectory.getAbsolutePath(), imageName);
					filePath = FileUtils.appendSuffix( filePath, nextSuffix);
					file = new File( filePath);

					// overwrite existing file
					if (file.exists()) file.delete();

					// check that the file can be created
					file.createNewFile();
					file.delete();

					// write the file
					AppLog.rootLog.debug(STRINGS[14] + item.getRowKeyStr() + STRINGS[4] + file.getName());
					ImageIO.write( image, nextSuffix, file);
					AppLog.appLog.debug(STRINGS[23] + item.getRowKeyStr() + STRINGS[8] + file.getName());

					// stop if cancelled
					if (cancelled) break;

				} catch (IOException e) {
					if (progressListener != null) {
						objects = new Object[]{ ((file != null) ? file.getAbsolutePath() : null), StringUtil.describeException(e)};
						resultEvent.setMessage(settings.formatMessage( STRINGS[19], objects));
						progressListener.fail(resultEvent);
					}
					AppLog.appLog.debug(STRINGS[21] + StringUtil.describeException(e) + STRINGS[15] + item.getRowKeyStr() + STRINGS[36] + ((file != null) ? file.getAbsolutePath() : null));
					AppLog.rootLog.debug(e, e);
				}

			}

		} catch (Exception e) {
			ErrorDialog.showError(STRINGS[3], e);
			if (item != null)
				AppLog.appLog.debug(STRINGS[9] + StringUtil.describeException(e) + STRINGS[7] + item.getRowKeyStr());
			else
				AppLog.appLog.debug(STRINGS[24] + StringUtil.describeException(e) + STRINGS[17]);
			AppLog.rootLog.debug(e, e);
		}

		// finished
		cancelled = false;
	}

	public abstract int getItemImageSize( int imageIndex);

	public CancellableTask getResource( String q, boolean append) {
		if (host != null) host.commitEdit();
		return createResource( q, append);
	}

	protected CancellableTask loadDefaultResource() {
		final int propertyId = 26;
		form.setMode( propertyId);
		String q = form.buildQuery();
		return getResource( q, false);
	}


	protected abstract   CancellableTask createResource( String query, boolean append);

	/**
	 * Shows the panel in a dialog.
	 */
	public void showDialog() {
		new PanelDialog( this).open();
	}

	public abstract String getTitle();

	public abstract String getSubtitle();


	public abstract void refreshView();

	public void setLoading(boolean b) {

		// done
		if( !b)
			if( settings.getBoolean(STRINGS[34]))
				 ;
	}

	public abstract void clearSelection();

	public void reset() {
		this.host = null;
		this.currentIndex =  -1;
	}

	public abstract void updateState();


	@Override
	public int getCount() {
		return savedCount;
	}



	@Override
	public int getMax() {
		return maxCount;
	}

	@Override
	public int getTotal() {
		return totalCount;
	}

	@Override
	public int getMin() {
		return errorCount;
	}

	public void selectItem( int index) {
		host.saveLayout();
		host.setLayoutKey(STRINGS[25]+index);
	}

	/**
	 * Returns the column values for the CSV export, taken from the saved column list,
	 * from the viewer or from the given names.
	 */
	protected String [] loadCsvValues(final String[] validPropertyNames) {
		String[] headerValues = null;

		if (settings.getBoolean(STRINGS[0])){
			try {
				CsvReader reader = CsvReader.parse(settings.getString(STRINGS[46], ""));
				reader.readRecord();
				headerValues = reader.getValues();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else{
			if (host != null) headerValues = host.getNames();
			if (headerValues == null){
				headerValues = validPropertyNames;
			}
		}
		AppLog.rootLog.debug(STRINGS[22]+headerValues.length+STRINGS[11]);
		for (int i = 0; i < headerValues.length; i++) {
			AppLog.rootLog.debug(STRINGS[41]+headerValues[i]);
		}
		return headerValues;

	}

	protected String[] appendEmptyValue(String[] originalValues) {
		if (originalValues != null) {
			int size = originalValues.length;
			originalValues = Arrays.copyOf(originalValues, size+1);
			originalValues[size] = STRINGS[42];
		}
		return originalValues;
	}
	protected String getImagePath(   MediaObject item) {

		// get image path
		final String filePath = settings.getString( STRINGS[35]);
		if (StringUtil.isBlank( filePath)) {
			return "";
		}

		// required properties
		final int imageIndex = settings.getInt( STRINGS[44], 0);
		int nextIdentifier = settings.getInt( STRINGS[18], 0);
		String nextSuffix = settings.getString( STRINGS[45] + nextIdentifier, null);
		if (StringUtil.isBlank( nextSuffix)) {
			return "";
		}

		// image name property
		int nameIdentifier = settings.getInt( STRINGS[1], 0);
		String nameProperty = settings.getString( STRINGS[2] + nameIdentifier, null);
		if (StringUtil.isBlank( nameProperty)) {
			return "";
		}

		// get item and image data
		byte[] data = null;
		switch (imageIndex) {
			case 0:  data = item.getImage1Data( false);  break;
			case 1:  data = item.getImage2Data( false);  break;
			case 2:  data = item.getLargeImage1Data( false);  break;
			case 3:  data = item.getLargeImage2Data( false);  break;
		}
		if (data == null) {
			return "";
		}

		// get image name
		String imageName = item.getImageName(nameIdentifier);
		if (StringUtil.isBlank( imageName)) {
			return "";
		}

		return filePath + FileUtils.appendSuffix(imageName, nextSuffix);
	}

	protected String escapeText(     String s) {
		if (StringUtil.isBlank( s)) {
			return s;
		} else {
			return s.replace( STRINGS[37], STRINGS[20]).replace( "\r", STRINGS[28]).replace( "\n", STRINGS[28]);
		}
	}


}
