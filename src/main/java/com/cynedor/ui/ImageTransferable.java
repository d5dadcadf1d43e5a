package com.cynedor.ui;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import com.cynedor.util.AppLog;

/**
 * Transfers a single image using the image data flavor.
 */
class ImageTransferable implements Transferable {

	final ClipboardImageLabel owner;
	protected Image image;
	private static final String labels[];

	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000f';
		int index = -1;
		int base = 3;
		boolean secondPart = false;
		while (true)
		{
			index++;
			char chars[] = packed.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 40;
						break;

					case 1:
						key = 83;
						break;

					case 2:
						key = 4;
						break;

					case 3:
						key = 99;
						break;

					case 4:
						key = 87;
						break;

					case 5:
						key = 123;
						break;

					default:
						key = 51;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (base ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = (new String(chars)).intern();
			if ((index += partLength) < packedLength)
			{
				partLength = packed.charAt(index);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// The remaining entries come from a second packed string with another base
			packed = "";
			packedLength = packed.length();
			partLength = '\u0014';
			index = -1;
			base = 117;
			secondPart = true;
		}
		labels = decoded;
	}

	public ImageTransferable(ClipboardImageLabel owner, Image image) {
		this.owner = owner;
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors() {
		AppLog.rootLog.debug(labels[1]);
		return new DataFlavor[]{DataFlavor.imageFlavor};
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		AppLog.rootLog.debug(labels[5] + flavor.getParameter(labels[6]));
		if (flavor.equals(DataFlavor.imageFlavor)) {
			AppLog.rootLog.debug(labels[3]);
			return image;
		}
		AppLog.rootLog.debug(labels[2]);
		throw new UnsupportedFlavorException(flavor);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		AppLog.rootLog.debug(labels[4]);
		if (flavor.equals(DataFlavor.imageFlavor)) {
			AppLog.rootLog.debug(labels[0]);
			return true;
		} else {
			return false;
		}
	}

}
