package com.cynedor.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import com.cynedor.util.AppLog;

/**
 * Useful AWT Image utility methods
 *
 *
 */
public class ImageUtil
{

    public static BufferedImage fitImage(BufferedImage image, Dimension imageSize)
	{
	 ImageIcon icon = new ImageIcon(image);
	 int actualHeight = icon.getIconHeight();
	 boolean shared = MainWindow.getSharedSettings() != null;
	 int actualWidth = icon.getIconWidth();
	 if (imageSize.width == -1)
		{
		 imageSize.width = actualWidth;
		}
	 if (imageSize.height == -1)
		{
		 imageSize.height = actualHeight;
		}
	 int widthDelta = actualWidth - imageSize.width;
	 int heightDelta = actualHeight - imageSize.height;

	 if (widthDelta > 0 || heightDelta > 0)
		{
		 // we're too big so shrink down
		 AppLog.rootLog.debug(messages[6] + icon.getIconWidth() + "" + icon.getIconHeight());
		 if ((double) actualWidth / imageSize.width > (double) actualHeight / imageSize.height)
			{
			 image = ImageUtil.toBufferedImage(image.getScaledInstance(imageSize.width, -1, Image.SCALE_AREA_AVERAGING));
			 if (shared == false)
				{
				 image = ImageUtil.toBufferedImage(image.getScaledInstance(-1, imageSize.height, Image.SCALE_AREA_AVERAGING));
				}
			}
		 else
			{
			 image = ImageUtil.toBufferedImage(image.getScaledInstance(-1, imageSize.height, Image.SCALE_AREA_AVERAGING));
			}
		 icon = new ImageIcon(image);
		 AppLog.rootLog.debug(messages[1] + icon.getIconWidth() + "" + icon.getIconHeight());
		 if (shared)
			{
			 return image;
			}
		}
	 if (widthDelta == 0 && heightDelta == 0)
		{
		 return image;
		}

	 AppLog.rootLog.debug(messages[5] + icon.getIconWidth() + "" + icon.getIconHeight());
	 if ((double) imageSize.width / actualWidth > (double) imageSize.height / actualHeight)
		{
		 image = ImageUtil.toBufferedImage(image.getScaledInstance(-1, imageSize.height, Image.SCALE_AREA_AVERAGING));
		 if (shared == false)
			{
			 image = ImageUtil.toBufferedImage(image.getScaledInstance(imageSize.width, -1, Image.SCALE_AREA_AVERAGING));
			}
		}
	 else
		{
		 image = ImageUtil.toBufferedImage(image.getScaledInstance(imageSize.width, -1, Image.SCALE_AREA_AVERAGING));
		}
	 icon = new ImageIcon(image);
	 AppLog.rootLog.debug(messages[0] + icon.getIconWidth() + "" + icon.getIconHeight());
	 return image;
	}

    public static byte[] fitImageBytes(byte[] imgData, Dimension imageSize)
	{
	 BufferedImage image = decodeImage(imgData);
	 boolean shared = MainWindow.getSharedSettings() != null;
	 if (image == null)
		{
		 return null;
		}
	 ImageIcon icon = new ImageIcon(image);
	 int actualHeight = icon.getIconHeight();
	 int actualWidth = icon.getIconWidth();
	 if (imageSize.width == -1)
		{
		 imageSize.width = actualWidth;
		}
	 if (imageSize.height == -1)
		{
		 imageSize.height = actualHeight;
		}
	 int widthDelta = actualWidth - imageSize.width;
	 int heightDelta = actualHeight - imageSize.height;

	 if (widthDelta > 0 || heightDelta > 0)
		{
		 // we're too big so shrink down
		 AppLog.rootLog.debug(messages[5] + icon.getIconWidth() + "" + icon.getIconHeight());
		 if ((double) actualWidth / imageSize.width > (double) actualHeight / imageSize.height)
			{
			 image = ImageUtil.toBufferedImage(image.getScaledInstance(imageSize.width, -1, Image.SCALE_AREA_AVERAGING));
			 if (shared == false)
				{
				 image = ImageUtil.toBufferedImage(image.getScaledInstance(-1, imageSize.height, Image.SCALE_AREA_AVERAGING));
				}
			}
		 else
			{
			 image = ImageUtil.toBufferedImage(image.getScaledInstance(-1, imageSize.height, Image.SCALE_AREA_AVERAGING));
			}
		 icon = new ImageIcon(image);
		 AppLog.rootLog.debug(messages[0] + icon.getIconWidth() + "" + icon.getIconHeight());
		 if (shared)
			{
			 return ImageUtil.encodeImage(image);
			}
		}
	 if (widthDelta == 0 && heightDelta == 0)
		{
		 return ImageUtil.encodeImage(image);
		}
	 AppLog.rootLog.debug(messages[5] + icon.getIconWidth() + "" + icon.getIconHeight());
	 if ((double) imageSize.width / actualWidth > (double) imageSize.height / actualHeight)
		{
		 image = ImageUtil.toBufferedImage(image.getScaledInstance(-1, imageSize.height, Image.SCALE_AREA_AVERAGING));
		 if (shared == false)
			{
			 image = ImageUtil.toBufferedImage(image.getScaledInstance(imageSize.width, -1, Image.SCALE_AREA_AVERAGING));
			}
		}
	 else
		{
		 image = ImageUtil.toBufferedImage(image.getScaledInstance(imageSize.width, -1, Image.SCALE_AREA_AVERAGING));
		}
	 ImageIcon icon2 = new ImageIcon(image);
	 AppLog.rootLog.debug(messages[0] + icon2.getIconWidth() + "" + icon2.getIconHeight());
	 return ImageUtil.encodeImage(image);
	}

    public static BufferedImage fitWithinByteLimit(BufferedImage image, Dimension imageSize, int maxByteSize,
	    boolean checkSize)
	{
	 int byteCount = encodedSize(image);
	 if (byteCount > maxByteSize)
		{
		 checkSize = true;
		}
	 if (checkSize)
		{
		 ImageIcon icon = new ImageIcon(image);
		 int actualHeight = icon.getIconHeight();
		 int actualWidth = icon.getIconWidth();
		 if (actualWidth == imageSize.width || actualHeight == imageSize.height)
			{
			 // already matches one of the requested dimensions
			}
		 else
			{
			 image = fitImage(image, imageSize);
			}
		}
	 byteCount = encodedSize(image);
	 if (byteCount <= maxByteSize)
		{
		 return image;
		}
	 else
		{
		 AppLog.rootLog.debug(messages[3] + byteCount + "" + maxByteSize + "");
		}
	 return null;
	}

    public static byte[] fitBytesWithinLimit(byte[] imgData, Dimension imageSize, int maxByteSize, boolean checkSize)
	{
	 if (imgData == null)
		{
		 return null;
		}

	 if (imgData.length > maxByteSize)
		{
		 checkSize = true;
		}
	 if (checkSize)
		{
		 ImageIcon icon = new ImageIcon(imgData);
		 int actualHeight = icon.getIconHeight();
		 int actualWidth = icon.getIconWidth();
		 if (actualWidth == imageSize.width || actualHeight == imageSize.height)
			{
			 // already matches one of the requested dimensions
			}
		 else
			{
			 imgData = fitImageBytes(imgData, imageSize);
			}
		}
	 if (imgData == null)
		{
		 AppLog.rootLog.debug(messages[2]);
		 return null;
		}
	 if (imgData.length <= maxByteSize)
		{
		 return imgData;
		}
	 else
		{
		 AppLog.rootLog.debug(messages[8] + imgData.length + "" + maxByteSize + "");
		}
	 return null;
	}

    /**
     * This method returns a buffered image with the contents of an AWT image
     *
     * @param image
     *            image to convert
     *
     * @return the image itself if already buffered, otherwise an RGB copy
     */
    public static BufferedImage toBufferedImage(Image image)
	{
	 if (image instanceof BufferedImage)
		{
		 return (BufferedImage) image;
		}
	 BufferedImage bufImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);

	 Graphics g = bufImage.getGraphics();
	 g.drawImage(image, 0, 0, null);
	 g.dispose();
	 return bufImage;
	}

    public static BufferedImage decodeImage(byte[] imageData)
	{
	 BufferedImage image = null;
	 ByteArrayInputStream is = new ByteArrayInputStream(imageData);
	 try
		{

		 try
			{
			 image = ImageIO.read(is);
			}
		 catch (IIOException ee)
			{
			 ee.printStackTrace();
			}
		 is.close();
		}
	 catch (Exception ee)
		{
		 ee.printStackTrace();
		}
	 return image;
	}

    public static byte[] encodeImage(BufferedImage image)
	{
	 ImageIO.setUseCache(false);
	 ByteArrayOutputStream os = new ByteArrayOutputStream();
	 try
		{
		 ImageIO.write(image, messages[4], os);
		 os.close();
		}
	 catch (IOException e)
		{
		 e.printStackTrace();
		 return null;
		}
	 byte[] imgData = os.toByteArray();
	 return imgData;
	}

    public static int encodedSize(BufferedImage image)
	{
	 ImageIO.setUseCache(false);
	 ByteArrayOutputStream os = new ByteArrayOutputStream();
	 try
		{
		 ImageIO.write(image, messages[7], os);
		 os.close();
		}
	 catch (IOException e)
		{
		 e.printStackTrace();
		 return -1;
		}
	 byte[] imgData = os.toByteArray();
	 return imgData.length;
	}
    private static final String[] messages;

    static
	{
	 String[] text = new String[9];
	 int count = 0;
	 // first table: chunks are each preceded by their length, the first length is given here
	 String data = "";
	 int dataLength = data.length();
	 char chunkLength = '\u0012';
	 int pos = -1;
	 while (true)
		{
		 pos++;
		 text[count++] = decode(data.substring(pos, pos + chunkLength), 31);
		 if ((pos += chunkLength) >= dataLength)
			{
			 break;
			}
		 chunkLength = data.charAt(pos);
		}
	 // second table, same layout with another key
	 data = "";
	 dataLength = data.length();
	 chunkLength = '\u0003';
	 pos = -1;
	 while (true)
		{
		 pos++;
		 text[count++] = decode(data.substring(pos, pos + chunkLength), 62);
		 if ((pos += chunkLength) >= dataLength)
			{
			 break;
			}
		 chunkLength = data.charAt(pos);
		}
	 messages = text;
	}

    private static String decode(String chunk, int key)
	{
	 char[] chars = chunk.toCharArray();
	 int index = 0;
	 do
		{
		 int mask;
		 switch (index % 7)
			{
			case 0:
			 mask = 69;
			 break;
			case 1:
			 mask = 21;
			 break;
			case 2:
			 mask = 104;
			 break;
			case 3:
			 mask = 80;
			 break;
			case 4:
			 mask = 76;
			 break;
			case 5:
			 mask = 111;
			 break;
			default:
			 mask = 114;
			 break;
			}
		 chars[index] = (char) (chars[index] ^ (key ^ mask));
		 index++;
		}
	 while (index < chars.length);
	 return new String(chars).intern();
	}
}
