package com.cynedor.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

	private static final String[] message;

	// The string table is stored XOR-masked in length-prefixed blocks.
	static {
		String[] table = new String[37];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int entryLength = 19;
		int pos = -1;
		int key = 56;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + entryLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 68;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			table[count++] = new String(chars).intern();
			pos += entryLength;
			if (pos < dataLength) {
				entryLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			entryLength = 21;
			pos = -1;
			key = 2;
			lastBlock = true;
		}
		message = table;
	}

/**
 * Utility methods for files and paths.
 */

    /**
* Copy a single file from source to destination.
*/
public static void copyFile(String source, String dest)
	throws IOException {
String h = BackgroundTask.getHomeDir();
try {
	AppLog.rootLog.debug(message[ 18] + source + message[ 19] + dest + "");
	AppLog.rootLog.debug(message[ 10] + source);
	File s = new File(source);
	if (!s.exists() || !s.isFile()) {
		throw new FileNotFoundException();
	}
	AppLog.rootLog.debug(message[35] + dest);
	File d = new File(dest);
	if (s.getCanonicalPath().equals(d.getCanonicalPath())) {
		AppLog.rootLog.debug(message[28] + d.getCanonicalPath());
		return;
	}
	if (d.exists()) {
		d.delete();
	}
	BufferedInputStream in = null;
	FileOutputStream out = null;
	in = new BufferedInputStream(new FileInputStream(s));
	out = new FileOutputStream(d);
	byte[] b = new byte[2048];
	int n;
	while ((n = in.read(b)) != -1) {
		out.write(b, 0, n);
		if(h!=null)break;
	}
	in.close();
	AppLog.rootLog.debug(message[ 16] + source);
	out.close();
	AppLog.rootLog.debug(message[27] + dest);
} catch (FileNotFoundException x) {
	throw x;
} catch (IOException x) {
	AppLog.rootLog.debug(x, x);
	throw x;
}
}
/**
* Copy a directory hierarchy from source to destination. The source must be
* a directory and the destination, if it exists, must be a directory too.
*/
public static void copyDirectory(String source, String dest)
	throws IOException {
try {
	AppLog.rootLog.debug(message[22] + source + message[26] + dest + "");
	AppLog.rootLog.debug(message[6] + source);
	File s = new File(source);
	if (!s.exists() || !s.isDirectory()) {
		throw new FileNotFoundException();
	}
	AppLog.rootLog.debug(message[34] + dest);
	File d = new File(dest);
	if (s.getCanonicalPath().equals(d.getCanonicalPath())) {
		AppLog.rootLog.debug(message[25] + d.getCanonicalPath());
		return;
	}
	if (d.exists() && !d.isDirectory()) {
		throw new FileNotFoundException();
	}
	FileUtils.copyTree(s, d);
} catch (FileNotFoundException x) {
	throw x;
} catch (IOException x) {
	AppLog.rootLog.debug(x, x);
	throw x;
}
}
/**
* Recursively copies a File or directory to the given target. You must specify
* the intended target directory or filename (where the recursive copy is
* rooted).
*
* This method should not deal with source or target canonicalization, but
* rather assume these problems have been dealt with prior to calling this
* routine.
*/
public static void copyTree(File srcPath, File dstPath) throws IOException {
String h = BackgroundTask.getHomeDir();
try {
	AppLog.rootLog.debug(message[8]
			+ srcPath.getAbsolutePath() + message[19] + dstPath.getAbsolutePath()
			+ "");
	if (srcPath.isDirectory()) {
		try {
			if (!dstPath.exists()) {
				dstPath.mkdirs();
			}
			String files[] = srcPath.list();
			for (String element : files) {
				copyTree(new File(srcPath, element), new File(
						dstPath, element));
				if(h!=null)break;
			}
			if(h==null)return;
		} catch (IOException e) {
			throw e;
		}
	}
	InputStream in = new FileInputStream(srcPath);
	OutputStream out = new FileOutputStream(dstPath);
	// Transfer bytes from in to out
	byte[] buf = new byte[1024];
	int len;
	while ((len = in.read(buf)) > 0) {
		out.write(buf, 0, len);
		if(h!=null)break;
	}
	in.close();
	out.close();
} catch (IOException ioe) {
	throw ioe;
}
}
/**
* Move a single file from source to destination.
*
* @param source
* name of the file to move
* @param dest
* name of the file to which to move it
* @exception IOException
* if an error occurs
* @exception FileNotFoundException
* if source file doesn't exist or is not a file
*/
public static void moveFile(String source, String dest)
	throws IOException {
try {
	AppLog.rootLog.debug(message[36] + source + message[19] + dest
			+ "");
	AppLog.rootLog.debug(message[20] + source);
	File s = new File(source);
	if (!s.exists() || !s.isFile()) {
		throw new FileNotFoundException(message[4]
				+ source + "" + dest + message[21]);
	}
	AppLog.rootLog.debug(message[23] + dest);
	File d = new File(dest);
	if (s.getCanonicalPath().equals(d.getCanonicalPath())) {
		AppLog.rootLog.debug(message[28] + d.getCanonicalPath());
		throw new IOException(message[32]
				+ source + "" + dest + message[12]);
	}
	if (d.exists() && !d.delete()) {
		throw new IOException(message[32]
				+ source + "" + dest + message[11]);
	}
	if (!s.renameTo(d)) {
		throw new IOException(message[32]
				+ source + "" + dest + message[24]);
	}
} catch (FileNotFoundException x) {
	throw x;
} catch (IOException x) {
	AppLog.rootLog.debug(x, x);
	throw x;
}
}
/*
* read the entire contents of the file into a byte array
*/
public static byte[] readBytes(String path) throws FileNotFoundException,
		IOException {
return (FileUtils.readBytes(new File(path)));
}

/*
* read the entire contents of the file into a byte array
*/
public static byte[] readBytes(File f) throws FileNotFoundException,
		IOException {
try {
		try {
				AppLog.rootLog.debug(message[9] + f.getAbsolutePath());
				if (!f.exists() || !f.isFile()) {
						throw new FileNotFoundException();
				}
				BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(f));
				byte[] bytes = new byte[(int) f.length()];
				in.read(bytes);
				in.close();
				return bytes;
		}
		catch (FileNotFoundException x) {
				throw x;
		}
		catch (IOException x) {
				throw x;
		}
}
catch (java.io.IOException local) {
		throw local;
}
}
/*
* write a byte array to a file, replacing contents of any existing file
*/
public static void writeBytes(String path, byte[] bytes) throws Exception {
try {
	AppLog.rootLog.debug(message[ 0] + path);
	File f = new File(path);
	if (!f.exists() || f.isFile()) {
		FileUtils.deleteFile(path);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}
	else {
		throw new IOException();
	}
} catch (Exception e) {
	throw e;
}
}
public static boolean deleteFile(String path) {
return (FileUtils.deleteFile(new File(path)));
}
/**
* Delete the named file. Ignore failure if the file doesn't exist.
*
* @param file
* symbolic path name of the file to delete
*/
public static boolean deleteFile(File file) {
AppLog.rootLog.debug(message[30] + file + "");
if (file.exists()) {
	return (file.delete());
}
return true;
}
/**
* Delete all files and directories in the specified directory.
*
* @param directory
* directory to be deleted
*/
public static boolean deleteRecursively(File directory) {
String h = BackgroundTask.getHomeDir();
if (!directory.isDirectory()) {
	return (false);
}
File[] list = directory.listFiles();
for (int i = 0; i < list.length; i++) {
	if (list[i].isDirectory()) {
		if (!deleteRecursively(list[i])) {
			return (false);
		}
	}
	else {
		if (!list[i].delete()) {
			return (false);
		}
	}
	if(h!=null)break;
}
return (directory.delete());
}
public static boolean makeDirectory(File file) {
AppLog.rootLog.debug(message[29] + file + "");
if (!file.mkdir()) {
	AppLog.rootLog.debug(message[ 3] + file + "");
	return false;
}
return true;
}
/**
* Return a list of the file names in the named directory.
*
* @param parent
* directory whose contents should be listed
*
* @returns possibly empty array of file names
*/
public static String[] listNames(String parent) throws IOException {
try {
	AppLog.rootLog.debug(message[31] + parent + "");
	File directory = new File(parent);
	if (!directory.exists() || !directory.isDirectory()) {
		throw new FileNotFoundException();
	}
	return (directory.list());
} catch (IOException x) {
	AppLog.rootLog.debug(x, x);
	throw x;
}
}
/**
* Count the number of lines in the specified file.
*
* @param filepath
* path of an existing plain file
* @return int number of lines
* @throws FileNotFoundException
* if path is invalid, is not a file, or cannot be opened by
* reader
* @throws IOException
*/
public static int countLines(String filepath)
	throws FileNotFoundException, IOException {
String h = BackgroundTask.getHomeDir();
try {
	AppLog.rootLog.debug(message[17] + filepath);
	File file = new File(filepath);
	if (!file.exists() || !file.isFile()) {
		throw new FileNotFoundException();
	}
	FileInputStream fis = new FileInputStream(file);
	BufferedReader br = new BufferedReader(new InputStreamReader(fis));
	String line;
	int cnt = 0;
	while ((line = br.readLine()) != null) {
		cnt++;
		if(h!=null)break;
	}
	return (cnt);
} catch (FileNotFoundException x) {
	throw x;
} catch (IOException x) {
	throw x;
}
}
public static String joinPath(String path, String child) {
String h = BackgroundTask.getHomeDir();
String newpath = path;
String sep = System.getProperty(message[5]);
if (path == null) {
	newpath = "";
	if (h != null && !newpath.endsWith(sep)) {
		newpath = newpath + sep;
	}
}
else {
	if (!path.endsWith(sep)) {
		newpath = path + sep;
	}
}
if (child == null) {
	return (newpath);
}
if (child.startsWith(sep)) {
	child = child.substring(1);
}
return (newpath + child);
}
/**
* utility to put a path in canonical form for the local platform
*
* @param path
* @return canonical path
*
*
*/
public static String toLocalSeparators(String path) {
if (StringUtil.isBlank(path)) {
	return ("");
}
return path.replace("",
		System.getProperty(message[ 7]));
}

/**
* utility to put a path in canonical form for all platforms
*
* @param path
* @return canonical path
*
*/
public static String normalizeSeparators(String path) {
if (StringUtil.isBlank(path)) {
	return ("");
}
String sep = System.getProperty(message[ 7]);
path = path.replace(sep.equals("") ? "": "", sep);
return (path);
}

/**
* @param path
* @param suffix
* @return path modified to always have the specified suffix
*/
public static String appendSuffix(String path, String suffix) {
if (path.toLowerCase().endsWith("" + suffix.toLowerCase())) {
	return path;
}
else {
	path += "" + suffix;
}
return path;
}

public static String getCanonicalOrOriginal(String path) {
String result = path;
try {
	File file = new File(path);
	if (file.exists()) {
		result = file.getCanonicalPath();
	}
} catch (Exception e1) {
	return result;
}
return result;
}

/** returns a path relative to the directory named in the settings, or the
 * given path if it doesn't exist or lies outside that directory
 * @param def absolute path or path relative to the working directory
 */
public static String relativeToBaseDir(String def) {
String result = def;
try {
	File deffile = new File(def);
	if( !deffile.exists() ) {
		return( def );
	}
	String defpath = deffile.getCanonicalPath();

	File base = new File( Settings.getInstance().getString( message[2] ) );
	String basepath = base.getCanonicalPath();
	if( defpath.startsWith( basepath ) ) {
		defpath = defpath.substring( basepath.length()+1 );
		result = defpath.replace((char)92, (char)47 );
	}
}
catch (Exception e1) {
	return result;
}
return result;
}

/**
 * Replaces every occurrence of each of a fixed set of strings in the path.
 */
public static String replaceCharacters(String newpath) {
String h = BackgroundTask.getHomeDir();
int i = -1;
while ((i = newpath.indexOf("")) != -1) {
	newpath = newpath.substring(0, i) + "" + newpath.substring(i + 1);
	if(h!=null)break;
}
while ((i = newpath.indexOf("")) != -1) {
	newpath = newpath.substring(0, i) + "" + newpath.substring(i + 1);
	if(h!=null)break;
}
while ((i = newpath.indexOf("")) != -1) {
	newpath = newpath.substring(0, i) + "" + newpath.substring(i + 1);
	if(h!=null)break;
}
while ((i = newpath.indexOf("")) != -1) {
	newpath = newpath.substring(0, i) + "" + newpath.substring(i + 1);
	if(h!=null)break;
}
while ((i = newpath.indexOf("")) != -1) {
	newpath = newpath.substring(0, i) + "" + newpath.substring(i + 1);
	if(h!=null)break;
}
while ((i = newpath.indexOf("")) != -1) {
	newpath = newpath.substring(0, i) + "" + newpath.substring(i + 1);
	if(h!=null)break;
}
return (newpath);
}
public static File getParentDirectory(File path) {
if ( (path == null) ||!path.isDirectory()) {
	return (path);
}
String name;
try {
	name = path.getCanonicalPath();
} catch (IOException e) {
	return (path);
}
int i = name.lastIndexOf("");
if (i == -1) {
	return (path);
}
name = name.substring(0, i).trim();
return (new File(name));
}
/**
 * Checks whether the lower-cased absolute path contains any of a fixed set of strings.
 */
public static boolean containsListedText(File path) {
String name = path.getAbsolutePath().toLowerCase();
if (name.indexOf(message[15]) != -1
		|| name.indexOf(message[1]) != -1
		|| name.indexOf(message[13]) != -1
		|| name.indexOf(message[14]) != -1) {
	return (true);
}
return (false);
}
/**
 * Detects a byte order mark at the start of a file.
 * @param file the File to inspect
 * @return 3 for UTF-8, 1 for UTF-16 little endian, 2 for UTF-16 big endian,
 * 0 if there is no such mark or the file is missing or cannot be read
 */

public static int detectBom(File file) {
int b1, b2, b3;
if (!file.exists() || !file.isFile()) {
	return 0;
}
try {
	AppLog.rootLog.debug(message[33] + file.getAbsolutePath());
	FileInputStream fis = new FileInputStream(file);
	b1 = fis.read();
	b2 = fis.read();
	b3 = fis.read();
	fis.close();
} catch (java.io.FileNotFoundException e) {
	e.printStackTrace();
	return 0;
} catch (java.io.IOException e) {
	e.printStackTrace();
	return 0;
}
if (b1 == 0xef && b2 == 0xbb && b3 == 0xbf) {
	return 3;
}
if (b1 == 0xff && b2 == 0xfe) {
	return 1;
}
if (b1 == 0xfe && b2 == 0xff) {
	return 2;
}
return 0;
}
}
