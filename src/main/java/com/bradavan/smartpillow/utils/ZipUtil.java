/*
 * Unpacks a zip archive into a directory and packs a file or directory tree into a new zip
 * archive, each returning true on success and false after printing the error. Extraction refuses
 * any entry whose resolved path falls outside the target directory. Compression walks directories
 * recursively and names entries by their path relative to the input's parent.
 */
package com.bradavan.smartpillow.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	public static boolean zipDecompression(String srcFilePath, String dstDirPath) {
		ZipInputStream zipInputStream = null;
		ZipFile zipFile = null;
		try {
			File srcFile = new File(srcFilePath);
			zipFile = new ZipFile(srcFile);
			zipInputStream = new ZipInputStream( new FileInputStream(srcFile));
			ZipEntry zipEntry = null;
			// A trailing separator keeps the prefix check from accepting a sibling: with base
			// "/out/", the path "/out2/x" is rejected.
			String dstBasePath = new File(dstDirPath, ".").getCanonicalPath();
			if (!dstBasePath.endsWith(File.separator)) {
				dstBasePath = dstBasePath + File.separator;
			}
			// Entries are listed from the stream, but their bytes are read through zipFile.
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// Directory entries are skipped; folders appear only as parents of extracted
				// files, so empty ones are not recreated.
				if (!zipEntry.isDirectory()) {
					File dstFile = new File(dstDirPath, zipEntry.getName());
					if (!dstFile.getCanonicalPath().startsWith(dstBasePath)) {
						throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
					}
					if (!dstFile.getParentFile().exists()) {
						dstFile.getParentFile().mkdirs();
					}
					OutputStream outputStream = new FileOutputStream(dstFile);
					InputStream inputStream = zipFile.getInputStream(zipEntry);
					byte[] buffer = new byte[1024];
					for (int len = -1; (len = inputStream.read(buffer)) != -1;) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.flush();
					outputStream.close();
					inputStream.close();
				}
			}
			zipInputStream.close();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (null != zipInputStream) {
				try {
					zipInputStream.close();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	public static boolean zipCompression(String zipFileName, File inputFile, String charset) {
		ZipOutputStream out = null;
		BufferedOutputStream bo = null;
		try {
			File zipFile = new File(zipFileName);
			// Any existing archive at that path is deleted, never appended to.
			if (zipFile.exists()) {
				zipFile.delete();
			}
			out = new ZipOutputStream( new FileOutputStream(zipFileName));
			bo = new BufferedOutputStream(out);
			// The root entry name is the input's own name, so "logs" holding "a.txt" yields
			// "logs/a.txt".
			zip(out, inputFile, inputFile.getName(), bo , charset);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != bo) {
					bo.close();
				}
				if (null != out) {
					out.close();
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	private static void zip( ZipOutputStream out, File inputFile, String fileBase,
			BufferedOutputStream bo, String charset) throws Exception {
		if (!inputFile.isDirectory()) {
			String zipEntryName = new String(fileBase.getBytes(charset), charset);
			out.putNextEntry( new ZipEntry(zipEntryName) );
			FileInputStream in = new FileInputStream(inputFile);
			byte[] buffer = new byte[1024];
			for (int count = -1; (count = in.read(buffer)) != -1;) {
				bo.write(buffer, 0, count);
			}
			// Data goes through bo while entries are opened on out, so this flush must happen
			// before the next putNextEntry, or buffered bytes would land in the wrong entry.
			bo.flush();
			in.close();
		} else {
			File[] fl = inputFile.listFiles();
			// An empty directory gets a "name/" entry so it still appears in the archive.
			if(fl.length == 0) {
				out.putNextEntry(new ZipEntry(fileBase+"/"));
			}
			for(int i=0;i<fl.length;i++) {
				zip(out, fl[i], fileBase+"/"+fl[i].getName(), bo, charset);
			}
		}
	}
}
