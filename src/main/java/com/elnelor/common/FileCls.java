/*
 * Static helpers for files, INI-style settings, sockets and HTTP downloads, used as a grab bag by
 * the rest of the program. Text readers and writers pass whole files through Lists or Strings, and
 * the encrypted-file pair layers StrCls string encryption over loadTextFile and saveTextFile. The
 * INI readers scan the file line by line for a "[section]" header and a "key = value" line, while
 * writeIniFile rebuilds the whole file in memory and rewrites it. Most methods print exceptions
 * and return a default value instead of throwing.
 */
package com.elnelor.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FileCls {
	// 文件是否存在
	public static boolean fileExists(String path) {
		// A name with no "/" in it, as judged by StrCls.find, is looked up under
		// anUtils.getAppPath(); names containing a slash are used as given.
		if (!StrCls.find(path, "/"))
			path = anUtils.getAppPath() + path;
		File f = new File(path);
		return f.exists();
	}

	// 文件大小
	public static int getFileSize(String path) {
		if (!StrCls.find(path, "/"))
			path = anUtils.getAppPath() + path;
		File f = new File(path);
		// File.length() returns 0 for a missing file, and the cast to int wraps for files larger
		// than 2^31-1 bytes.
		return (int) f.length();
	}

	// 创建目录
	public static boolean createDir(String path) {
		File fPath = new File(path);
		// A false result does not always mean failure: an existing directory also yields false.
		// mkdirs creates any missing parent directories.
		if (!fPath.exists())
			return fPath.mkdirs();
		else
			return false;
	}

	// 文件重命名
	public static void Rename(String oldFile, String newFile) {
		// Unlike fileExists, this does not prefix the app path, so relative names resolve against
		// the process working directory.
		File f = new File(oldFile);
		f.renameTo(new File(newFile));
	}

	// 获取文件扩展名
	public static String extractFileExt(String filename) {
		String[] parms = StrCls.splitString(filename, ".");
		// A name that yields a single part when split on "." has no extension, so the result is
		// "".
		if (parms.length == 1)
			return "";
		else
			return parms[parms.length - 1];
	}

	// 获取文件名（包含带扩展名的文件名）
	public static String extractFileName(String filename) {
		String[] parms = StrCls.splitString(filename, "/");
		return parms[parms.length - 1];
	}

	// 获取文件路径
	public static String extractFilePath(String filename, boolean hasSlash) {
		String[] parms = StrCls.splitString(filename, "/");
		String str = StrCls.combineArray(parms, "/", parms.length - 1);
		// With hasSlash the result ends in "/", ready to have a file name appended.
		if (hasSlash)
			return String.format("%s/", str);
		else
			return str;

	}

	// 获取文件路径
	public static String extractFilePath(String filename) {
		return extractFilePath(filename, true);
	}

	// 去掉文件扩展名
	public static String removeFileExt(String filename) {
		if (filename == null || filename.isEmpty()) {
			return filename;
		}

		int dot = filename.lastIndexOf('.');
		// A dot at index 0 marks a hidden-style name such as ".profile", which is returned whole.
		// "archive.tar.gz" becomes "archive.tar", because only the last dot counts.
		if ((dot != -1) && (dot != 0)) { // 确定"."的位置
			return filename.substring(0, dot);
		}
		return filename;
	}

	// 写文件
	public static void writeFile(String filename, byte[] SourceBytes) {
		// A null array is a no-op; no file is created.
		if (SourceBytes == null)
			return;

		RandomAccessFile file = null;
		try {
			// Mode "rw" creates the file if it does not exist.
			file = new RandomAccessFile(filename, "rw");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			file.write(SourceBytes);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String checkUTF8FileHead(String str) // 检查UTF-8文件头，去掉
	{
		String result = str;
		// Null or empty input is returned unchanged.
		if (str == null || str.length() <= 0)
			return result;
		// U+FEFF is the byte-order mark a decoder leaves at the start.
		if (str.charAt(0) == '\uFEFF') {
			result = str.substring(1, str.length());
		}
		return result;
	}

	// 装载文本文件
	public static int loadTextFile(String fileName, List<String> list, boolean skipEmptyLine) {
		// Lines are appended to the caller's list without clearing it, and the returned count is
		// list.size(), so it includes any entries already present.
		if (!fileExists(fileName))
			return 0;

		FileReader fr;
		try {
			// FileReader decodes with the platform default charset.
			fr = new FileReader(fileName);
			BufferedReader reader = new BufferedReader(fr);
			String tempString = null;
			int i = 0;

			try {
				while ((tempString = reader.readLine()) != null) {
					if (skipEmptyLine && StrCls.isEmpty(tempString))
						continue;
					// The BOM is stripped only from the first line actually kept, because i
					// advances only after the empty-line skip.
					if (i == 0) {
						tempString = checkUTF8FileHead(tempString);
						i++;
					}
					list.add(tempString);
				}

				reader.close();
				fr.close();

				return list.size();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		return 0;
	}

	/**
	 * Only the last path segment of filename is used. The file under the app path wins, and
	 * resources supply the lines when it is absent. Empty lines are always skipped on the file
	 * path.
	 */
	public static int loadTextFile(String filename, List<String> list) {
		String path = anUtils.getAppPath();
		String file_name = extractFileName(filename);
		if (fileExists(path + file_name))
			return loadTextFile(path + file_name, list, true);
		else
			return anUtils.loadResTextFile(file_name, list);

	}

	// 读取文本文件的第一条
	public static String readlnTextFile(String filename) {
		List<String> list = new ArrayList<String>();
		// Empty lines are skipped, so this returns the first non-empty line, or "" for a missing
		// or blank file.
		loadTextFile(filename, list, true);
		if (list.size() == 0)
			return "";
		else
			return list.get(0);
	}

	// 装载文本文件
	public static String loadTextFile(String fileName) {
		if (!fileExists(fileName))
			return "";

		FileReader fr;
		try {
			fr = new FileReader(fileName);
			BufferedReader reader = new BufferedReader(fr);
			String tempString = "";
			String result = "";
			try {
				while ((tempString = reader.readLine()) != null) {
					// Every line, including the last, gets "\r\n", so "a\nb" with no final newline
					// returns "a\r\nb\r\n".
					result += tempString + "\r\n";
				}

				reader.close();
				fr.close();

				return result;
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}

		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		return "";
	}

	// 追加文本到文件
	public static void appendTextFile(String filename, String content) {
		File file = new File(filename);
		BufferedWriter bufferedWriter = null;
		try {
			// The second argument makes the stream append instead of truncating.
			FileOutputStream outputStream = new FileOutputStream(file, true);
			OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "UTF-8");
			bufferedWriter = new BufferedWriter(outputWriter);
			bufferedWriter.write(content);
			// newLine writes the platform line separator, not the "\r\n" used by the other
			// writers.
			bufferedWriter.newLine();
			bufferedWriter.close();
		} catch (Exception e) {
			// Unlike the other writers here, failures propagate to the caller as a
			// RuntimeException.
			throw new RuntimeException(e);
		}

	}

	// 创建新文件
	public static void writeTextFile(String filename, String content) {
		FileOutputStream fos;
		try {
			// Any existing file is truncated. The text is written as UTF-8 with one "\r\n"
			// appended.
			fos = new FileOutputStream(filename);
			OutputStreamWriter oStreamWriter = new OutputStreamWriter(fos, "UTF-8");
			oStreamWriter.write(content + "\r\n");
			oStreamWriter.flush();
			oStreamWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void saveTextFile(String filename, List<String> list, int cnt) {
		FileOutputStream fos;
		try {
			// cnt is clamped to the list size, so asking for 10 lines from a 3-element list writes
			// 3.
			if (cnt > list.size())
				cnt = list.size();
			fos = new FileOutputStream(filename);
			OutputStreamWriter oStreamWriter = new OutputStreamWriter(fos, "UTF-8");
			for (int i = 0; i < cnt; i++)
				oStreamWriter.write(list.get(i) + "\r\n");
			oStreamWriter.flush();
			oStreamWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveTextFile(String filename, List<String> list) {
		saveTextFile(filename, list, list.size());
	}

	/**
	 * cnt must not exceed list.length; an out-of-range index is caught by the catch below after
	 * some lines have been written.
	 */
	public static void saveTextFile(String filename, String[] list, int cnt) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(filename);
			OutputStreamWriter oStreamWriter = new OutputStreamWriter(fos, "UTF-8");
			for (int i = 0; i < cnt; i++)
				oStreamWriter.write(list[i] + "\r\n");
			oStreamWriter.flush();
			oStreamWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取加密文件
	public static void loadEncFile(String filename, List<String> list) {
		// The key is the file name without its directory, so the same content decrypts differently
		// once the file is renamed.
		String keyStr = extractFileName(filename);
		// loadTextFile does not clear list, so every non-empty entry in it is decrypted, including
		// any the caller added earlier.
		loadTextFile(filename, list);
		for (int i = 0; i < list.size(); i++) {
			String line = list.get(i);
			if (!StrCls.isEmpty(line)) {
				line = StrCls.DecryptString(line, keyStr);
				list.set(i, line);
			}
		}
	}

	// 保存加密文件
	public static void saveEncFile(String filename, List<String> list) {
		// Lines are encrypted in place, so after the call the caller's list holds ciphertext, not
		// the original text.
		String keyStr = extractFileName(filename);
		for (int i = 0; i < list.size(); i++) {
			String line = list.get(i);
			if (!StrCls.isEmpty(line)) {
				line = StrCls.EncryptString(line, keyStr);
				list.set(i, line);
			}
		}
		saveTextFile(filename, list);
	}

	public static int readStrListIniValue(String filename, String section, String key, List<String> value) { // 读字符串数组数据
		// Comma-separated values become separate list entries, and the returned count matches what
		// was added.
		value.clear();
		String rv = readIniFile(filename, section, key, "");
		String[] strList = StrCls.splitString(rv, ",");
		for (int j = 0; j < strList.length; j++)
			value.add(strList[j]);
		return strList.length;
	}

	public static int readIniList(String filename, String section, List<String> List) {
		// Section parsing is delegated entirely to ConfigFile.
		ConfigFile cfg = new ConfigFile();
		cfg.open(filename);
		return cfg.GetSection(section, List);

	}

	public static String readIniList(String fname, String section) {
		List<String> list = new ArrayList<String>();
		readIniList(fname, section, list);
		return StrCls.combineList(list, "\r\n", 0);
	}

	public static int readIniFile(String fname, String section, String key, int defValue) { // 读数字型数据
		// defValue is passed both as the textual default and as the fallback for StrCls.strToInt,
		// so a missing or non-numeric value yields defValue.
		String value = readIniFile(fname, section, key, Integer.toString(defValue));
		return StrCls.strToInt(value, defValue);
	}

	public static boolean readIniFile(String filename, String section, String key, boolean defValue) {
		// Booleans travel as integers through StrCls.boolToInt and intToBool.
		int defValue1 = StrCls.boolToInt(defValue);
		String value = readIniFile(filename, section, key, Integer.toString(defValue1));
		return StrCls.intToBool(StrCls.strToInt(value, defValue1));
	}

	public static String readIniFile(String fname, String section, String key, String defValue) { // 读字符串型数据
		// Lines are trimmed, decoded as UTF-8, and matched against the section and key ignoring
		// case. Blank lines and lines beginning with "//" are skipped.
		if (!fileExists(fname))
			return defValue;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			String line = null;
			boolean m_isOK = false;
			int s = 0;
			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				if (s == 0) {
					line = checkUTF8FileHead(line);
					s++;
				}
				if (line.length() == 0 || line.indexOf("//") == 0)
					continue;
				if (line.equalsIgnoreCase("[" + section + "]"))
					m_isOK = true;
				else if (m_isOK) {
					// Reaching the next section header without finding the key ends the search
					// with defValue.
					if (line.charAt(0) == '[')
						return defValue;
					if (line.indexOf("=") < 0)
						continue;
					String tag[] = line.split("=");
					// split drops trailing empty strings, so "key=" gives one element and returns
					// "".
					if (tag.length == 1) {
						if (tag[0].trim().equalsIgnoreCase(key))
							return "";
					} else if (tag.length == 2) {
						if (tag[0].trim().equalsIgnoreCase(key))
							return tag[1].trim();
					} else if (tag.length > 2) {
						if (tag[0].trim().equalsIgnoreCase(key)) {
							line = line.substring(line.indexOf("=") + 1);
							return line.trim();
						}
					}

				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return defValue;
	}

	public static boolean writeIniFile(String fname, String section, String key, int value) { // 写数字型数据
		return writeIniFile(fname, section, key, Integer.toString(value));
	}

	/**
	 * The file is rebuilt in memory with every line trimmed and ended by "\r\n". The key is
	 * replaced in place, or inserted just before the next section header, or appended at the end
	 * under a newly added header if the section is absent.
	 */
	public static boolean writeIniFile(String fname, String SectionStr, String Ident, String value) { // 写字符串型数据
		String line = null;
		String content;
		BufferedReader bufferedReader = null;
		try {
			if (fileExists(fname) == false)
				appendTextFile(fname, "");
			bufferedReader = new BufferedReader(new FileReader(fname));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			boolean m_isOK = false;
			content = "";
			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.indexOf("//") == 0)
					content += line + "\r\n";
				else if (line.equalsIgnoreCase("[" + SectionStr + "]")) {
					content += line + "\r\n";
					m_isOK = true;
				} else {
					if (m_isOK) {
						// The key was not found before the next section, so the new pair goes just
						// above that header and the rest of the file is copied unchanged.
						if (line.charAt(0) == '[') {
							content += Ident + " = " + value + "\r\n";
							content += line + "\r\n";
							while ((line = bufferedReader.readLine()) != null)
								content += line + "\r\n";
							bufferedReader.close();

							FileWriter fileWriter;
							try {
								fileWriter = new FileWriter(fname, false);
								BufferedWriter bw = new BufferedWriter(fileWriter);
								bw.write(content);
								bw.flush();
								bw.close();
							} catch (IOException e) {
								e.printStackTrace();
								return false;
							}
							return true;
						} else if (line.indexOf("=") < 0) {
							content += line + "\r\n";
							continue;
						} else {
							String[] tag = line.split("=");
							String temp = tag[0].trim();
							if (temp.equalsIgnoreCase(Ident)) {
								// The matched key keeps its original spelling and case; only the
								// value changes.
								line = temp + " = " + value;
								content += line + "\r\n";
								while ((line = bufferedReader.readLine()) != null)
									content += line + "\r\n";
								bufferedReader.close();
								FileWriter fileWriter;
								try {
									fileWriter = new FileWriter(fname, false);
									BufferedWriter bw = new BufferedWriter(fileWriter);
									bw.write(content);
									bw.flush();
									bw.close();
								} catch (IOException e) {
									e.printStackTrace();
									return false;
								}
								return true;
							} else
								content += line + "\r\n";
						}
					} else
						content += line + "\r\n";
				}
			}
			// End of file reached without a match: the section header is added only if it never
			// appeared, then the pair is appended.
			if (!m_isOK)
				content += "[" + SectionStr + "]\r\n";
			content += Ident + " = " + value + "\r\n";
			bufferedReader.close();
			FileWriter fileWriter;
			try {
				fileWriter = new FileWriter(fname, false);
				BufferedWriter bw = new BufferedWriter(fileWriter);
				bw.write(content);
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// 删除文件
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		return file.delete();
	}

	// 删除文件夹
	public static void deleteDir(String path) {
		deleteDirWithFile(new File(path));
	}

	public static void deleteDirWithFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		// Entries are removed depth-first because File.delete only removes a directory once it is
		// empty.
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteDirWithFile(file); // 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身

	}

	/**
	 * Sends sData encoded as gb2312 and returns what a single read of at most 4096 bytes yields,
	 * so a longer or split reply is cut short. TimeOut is in milliseconds and bounds only the
	 * connect.
	 */
	static String tcpdata(String ip, int port, String sData, int TimeOut) { // 用socket方式取回数据
		Socket socket;
		String sRecv = "";
		try {
			socket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress(ip, port);
			socket.connect(remoteAddr, TimeOut);

			OutputStream out = socket.getOutputStream();
			out.write(sData.getBytes("gb2312"));
			System.out.println("Send:" + sData);
			InputStream in = socket.getInputStream();
			DataInputStream inputStream = new DataInputStream(in);
			int bytesRead = 0;
			byte[] buf = new byte[4096];
			inputStream.available();
			bytesRead = inputStream.read(buf);
			// -1 means the server closed the connection without a reply.
			if (bytesRead > 0)
				sRecv = new String(buf, 0, bytesRead, "gb2312");
			socket.close();
			return sRecv;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int LoadIniSection(String fname, String section, List<String> list) { // 读取配置文件中某个项目内容
		// -1 signals a missing file or a read error; the list is left untouched when the file does
		// not exist.
		if (fileExists(fname) == false)
			return -1;

		list.clear();
		FileReader fr = null;
		BufferedReader bufferedReader = null;

		try {
			fr = new FileReader(fname);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bufferedReader = new BufferedReader(fr);
		try {
			String line = null;
			boolean m_isOK = false;
			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.indexOf("//") == 0)
					continue;
				if (line.equalsIgnoreCase("[" + section + "]"))
					m_isOK = true;
				else if (m_isOK) {
					// Collects the trimmed raw lines of the section, without splitting keys from
					// values, up to the next "[" line.
					if (line.charAt(0) == '[')
						break;
					else
						list.add(line);
				}

			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return list.size();
	}

	public static boolean HttpDownFile(String httpUrl, String saveFile, int Timeout_sec) { // http方式下载文件
		try {
			URL url = new URL(httpUrl);
			URLConnection conn = url.openConnection();
			// Timeout_sec is converted to milliseconds, so 5 becomes 5000. Any failure prints its
			// message and returns false.
			conn.setConnectTimeout(Timeout_sec * 1000);
			conn.connect();
			// 获取文件大小，这里不是必须的
			conn.getContentLength();
			InputStream is = new BufferedInputStream(url.openStream());
			// saveFile is overwritten if it exists.
			OutputStream out = new FileOutputStream(saveFile);
			int bytesRead = -1;
			byte[] buffer = new byte[1024];

			while ((bytesRead = is.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			out.flush();
			out.close();
			is.close();
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	public static String GetIPFromDNS(String dnsName) { // 域名得出IP
		try {
			InetAddress addr = InetAddress.getByName(dnsName);
			String ip = addr.getHostAddress();
			System.out.printf("<GetIPFromDNS> IP:%s, DNS:%s\n", ip, dnsName);
			return ip;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.printf("<GetIPFromDNS> GetIP failed,DNS:%s\n", dnsName);
			return "";
		}
	}

	/**
	 * 遍历指定的文件夹下的文件 查找所包含某一字符的文件
	 * 
	 * @param path
	 *            文件夹
	 * @param word
	 *            查找的字符
	 * @return 包含的文件名列表
	 */
	public static List<String> searchFile(String path, String word) {
		List<String> resultlist = new ArrayList<String>();
		File file = new File(path);
		File[] temp = file.listFiles();
		String temp_name = "";
		// Only the immediate children are scanned, and directories match too. The match is a
		// case-sensitive substring test, and bare names are returned, not full paths.
		for (File f : temp) {
			temp_name = f.getName();
			if (temp_name.indexOf(word) >= 0) {
				resultlist.add(temp_name);
			}
		}
		return resultlist;
	}

	/**
	 * copy file to the target file, creating the target file if it does not
	 * exist
	 * 
	 * @param file_source
	 *            Like : /sdcard/myfolder/abc/myfile.txt
	 * @param file_target
	 *            Like : /mnt/sdcard/btmapfolder/Maps/myfile.txt
	 */

	public static void copyFile(String file_source, String file_target) {
		try {
			int byteread = 0;
			File file_s = new File(file_source);
			File file_t = new File(file_target);

			// The target is created before the source is checked, so a missing source leaves an
			// empty target file.
			if (!file_t.exists()) {
				file_t.createNewFile();
			}
			if (file_s.exists()) {
				InputStream inStream = new FileInputStream(file_source);
				FileOutputStream fs = new FileOutputStream(file_target);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	public static List<String> getLines(String fileName) {

		List<String> lines = new ArrayList<String>();
		try {
			// Lines are decoded as gb2312. An I/O error is swallowed and the lines read so far are
			// returned.
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "gb2312"));

			String line;

			while ((line = bufreader.readLine()) != null)
				lines.add(line);

			bufreader.close();
		} catch (IOException e) {

		}
		return lines;
	}

	public static String[] LoadGBKFile(String fileName) {
		String[] result = null;
		String line;
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "gb2312"));

			while ((line = bufreader.readLine()) != null)
				lines.add(line);

			bufreader.close();
		} catch (IOException e) {
			// Unlike getLines, a read error yields null instead of a partial result.
			return null;
		}
		result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
			result[i] = lines.get(i);

		return result;
	}

	/**
	 * Asks the peer for a file with "DownFile|" followed by the name. It then reads a 4-byte
	 * length header followed by the file bytes. TimeOut_sec is converted to milliseconds for the
	 * connect.
	 */
	public static boolean tcpFile2(String ip, int port, String fileName, String saveTo, int TimeOut_sec) { // 用于下载PC端文件

		try {
			Socket socket;
			socket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress(ip, port);

			socket.connect(remoteAddr, TimeOut_sec * 1000);

			OutputStream out = socket.getOutputStream();
			String sendStr = "DownFile|" + fileName;
			out.write(sendStr.getBytes("gb2312"));
			try {
				// The 100 ms pause gives the peer time to answer before the header is read.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			InputStream in = socket.getInputStream();
			DataInputStream inputStream = new DataInputStream(in);
			int bytesRead = 0;

			int HEAD_LENGTH_SIZE = 4;

			byte[] buf_head = new byte[HEAD_LENGTH_SIZE];
			inputStream.available();
			inputStream.read(buf_head); // 读头四个字节长度
			// 返回信息 "fail"，而不是长度
			if (buf_head[0] == 0x66 && buf_head[1] == 0x61 && buf_head[2] == 0x69 && buf_head[3] == 0x6c)
				return false;

			int b0 = StrCls.getByte(buf_head[0]);
			int b1 = StrCls.getByte(buf_head[1]);
			int b2 = StrCls.getByte(buf_head[2]);
			int b3 = StrCls.getByte(buf_head[3]);
			// The header is big-endian: if StrCls.getByte gives 0, 0, 1, 2, packSize is 1*256 + 2
			// = 258.
			int packSize = b0 * 65536 * 256 + b1 * 65536 + b2 * 256 + b3;

			OutputStream fileStream = new FileOutputStream(saveTo);

			int recv_cnt = 0;
			byte[] buf = new byte[1024 * 8];
			while ((bytesRead = inputStream.read(buf)) != -1) {
				recv_cnt += bytesRead;
				fileStream.write(buf, 0, bytesRead);
				// Success is declared once at least packSize bytes have arrived, without waiting
				// for the peer to close.
				if (recv_cnt >= packSize) // break when download successfully //
				{
					fileStream.flush();
					fileStream.close();
					socket.close();
					return true;
				}
			}
			// The stream ended before packSize bytes arrived, so the partial file is kept and
			// false is returned.
			fileStream.flush();
			fileStream.close();
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean download(String urlString, String filename) // 通过URL下载文件
	{
		try {
			// 构造URL
			URL url = new URL(urlString);
			// 打开连接
			URLConnection con = url.openConnection();
			// The 3000 ms limit applies only to connecting; reads have no timeout set here.
			con.setConnectTimeout(3000);
			// 输入流
			InputStream is = con.getInputStream();
			// 1K的数据缓冲
			byte[] bs = new byte[1024];
			// 读取到的数据长度
			int len;
			// 输出的文件流
			File sf = new File(filename);
			OutputStream os = new FileOutputStream(sf);
			// 开始读取
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			// 完毕，关闭所有链接
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// true is returned only after the whole stream has been copied; any exception returns
		// false.
		return true;
	}
}
