/*
 * Static helpers for external-storage files. They copy asset trees onto the SD card, copy a file
 * in chunks, and delete files and folders recursively. They also check the card and its free
 * space, and store the game version as a four-byte int in a config file. initStaticData must run
 * before saveGameVersion or readGameVersion, since both build their path from sdAppRoot, which
 * stays null until then.
 */
package com.tencent.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.gles.GLThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

public class BaseResUtill {
	
	/**
	 * Root of external storage; copyBaseResToSd and the version methods build their paths as this
	 * root, a slash and a relative path.
	 */
	public static final String sSdcardPath = Environment.getExternalStorageDirectory().getPath();
	public static int gameVersion = 0;
	public static String sdAppRoot = null;
	public static final String assetResFilePath = "res.jar"; //jar包资源文件

	// 复制基础资源底层资源assets到sd卡指定目录
	public static void copyBaseResToSd(Context context, String base,
			String sdcardPath) {
		try {
			AssetManager assetManager = context.getAssets();
			// Tries base as a single asset file first; any IOException from opening or copying it
			// is taken to mean base is a directory, handled by the catch below.
			try {
				// 先生成目录
				File dirFile = new File(sSdcardPath + "/" + sdcardPath);

				// Creates only the missing parent folders; the file itself is created by the
				// FileOutputStream below.
				if (dirFile.getParentFile() != null && !dirFile.getParentFile().exists())
					dirFile.getParentFile().mkdirs();

				InputStream is = assetManager.open(base);

				FileOutputStream fos = new FileOutputStream(sSdcardPath + "/"
						+ sdcardPath);
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
					// buffer字节
					fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				// 关闭流
				is.close();
				fos.close();

			} catch (IOException e) {
				// 不是文件时按目录处理，逐个复制其中的内容
				String[] names = assetManager.list(base);
				// Each entry name is appended to both paths, e.g. base "data" with entry "a.png"
				// becomes asset "data/a.png" copied to sdcardPath + "/a.png", recursing again if
				// it is itself a folder.
				for (int i = 0; i < names.length; i++) {
					copyBaseResToSd(context, base + "/" + names[i], sdcardPath
							+ "/" + names[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 单个文件copy，大文件处理
	public static void copyForChannel(File src, File dst) throws Exception {
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dst);
		FileChannel inC = in.getChannel();
		FileChannel outC = out.getChannel();
		// Copies up to 2 MiB per pass and shrinks the last pass to what remains, e.g. a 5 MiB file
		// goes as 2, 2 and 1 MiB.
		int perClient = 2 * 1024 * 1024;
		while (true) {
			// Stops when the read position reaches the size, so an empty source still creates an
			// empty destination without writing.
			if (inC.position() == inC.size()) {
				break;
			}
			if ((inC.size() - inC.position()) < perClient) {
				perClient = (int) (inC.size() - inC.position());
			} else {
				perClient = 2 * 1024 * 1024;
			}
			ByteBuffer buff = ByteBuffer.allocateDirect(perClient);
			// The read advances the input channel's position, which is what moves the loop toward
			// its end.
			inC.read(buff);
			buff.flip();
			outC.write(buff);
			// Forces each chunk to the storage device before the next read; false skips forcing
			// metadata.
			outC.force(false);
		}
		inC.close();
		outC.close();
	}
	
	// 删除文件及文件中的内容
	public static void deleteAllFile(File dirFile) {
		if (dirFile.exists()) {
			if(dirFile.isFile()) {
				dirFile.delete();
			}
			else
			{
				File files[] = dirFile.listFiles();
				// listFiles gives null when the folder cannot be listed; then only deleting the
				// folder itself is attempted.
				if (files != null && files.length > 0)
				{
					for (int i = 0; i < files.length; i++) {
						deleteAllFile(files[i]);
					}
				}
				dirFile.delete();
			}
		}
	}

	// 删除文件及文件中的内容
	public static void deleteAllFile(String dirFile) {
		deleteAllFile(new File(dirFile));
	}

	// 删除文件
	public static void deleteAllFile(Vector<String> filePaths) {
		// Walks the list from the end; missing paths and folders are skipped, but the warning is
		// printed for every entry.
		for (int i = filePaths.size() - 1; i >= 0; i--) {
			File file = new File(filePaths.elementAt(i));
			if (file.exists() && file.isFile())
				file.delete();
			System.out.println("[warning]request delete File:"
					+ filePaths.elementAt(i));
		}
	}

	//删除文件夹
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] listFiles = dir.listFiles();
			for (int i = 0; listFiles != null && i < listFiles.length; i++) {
				if (listFiles[i].isDirectory()) {
					deleteDir(listFiles[i]);
				} else if (listFiles[i].isFile()) {
					deleteFile(listFiles[i]);
				}
			}
		}
		// Runs for plain files too, and true is returned whatever the deletes did.
		dir.delete();
		return true;
	}

	//删除文件
	public static boolean deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			deleteDir(file);
		}
		return true;
	}
	
	public static void initStaticData(){
		gameVersion = GLThread.ufoGameVersion(); 
		sdAppRoot  = GLThread.ufoFileRootExt();
	}

	public static boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	public static boolean isSpaceSurfficient(long needSize) {
		File file = new File(BaseResUtill.sSdcardPath);
		StatFs state = new StatFs(file.getPath());
		long bsize = state.getBlockSize();
		// Keeps four blocks in reserve: e.g. 1,000 free blocks of 4,096 bytes give 996 × 4,096 =
		// 4,079,616 bytes, and needSize must be strictly smaller.
		long rspace = state.getAvailableBlocks() - 4L;
		long availableSize = rspace * bsize;
		return availableSize > needSize;
	}
	
	public static void saveGameVersion(int ver)
	{
		FileOutputStream out_f = null;
		DataOutputStream out = null;
		try {
			// No separator is added before "config", so whatever separator is needed comes from
			// sdAppRoot.
			File file = new File(sSdcardPath + "/"+ sdAppRoot+ "config");
			out_f = new FileOutputStream(file);
			out = new DataOutputStream(out_f);
			// Writes four big-endian bytes, which readGameVersion reads back with readInt.
			out.writeInt(ver);
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		} finally {
			try {
				if (out_f != null)
					out_f.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}
	}
	
	public static int readGameVersion() {
		// Stays -1 when the config file is absent or reading fails, e.g. a file shorter than four
		// bytes makes readInt throw.
		int ver = -1;
		FileInputStream in_f = null;
		DataInputStream in = null;
		try {
			File file = new File(sSdcardPath + "/"+ sdAppRoot + "config");
			if (!file.exists()) {
				return ver;
			}
			
			in_f = new FileInputStream(file);
			in = new DataInputStream(in_f);
			ver = in.readInt();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		} finally {
			try {
				if (in_f != null)
					in_f.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}
		return ver;
	}
}
