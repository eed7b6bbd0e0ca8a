/*
 * Downloads a URL to a local file on a background thread and reports the outcome through an
 * Android Handler. downloadFile stores the target and handler and starts a DownThread. getProgress
 * reads that thread's byte counters from the caller's thread. When the thread ends, checkFinish
 * posts DOWNLOAD_SUCCESS or DOWNLOAD_FAIL with the file name. For .txt and .ini targets, the old
 * contents are loaded first and restored if the download fails or a short result contains an
 * error-page marker.
 */
package com.elnelor.common;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HttpDown
{
	public String url;
	public String filename;
	private DownThread downTrd;
	/**
	 * For example, 512 of 2048 bytes gives 25; returns 0 while the length is unknown or not
	 * positive, and never more than 100.
	 */
	public int getProgress(){
		if ( downTrd == null ) return 0;
		if ( downTrd.fileLength <= 0 ) return 0;
		int percent = (int) ( 100.0f * ((float)downTrd.total / (float)downTrd.fileLength));
		if ( percent > 100 ) percent = 100;
		return percent;
	}
	
	Handler handler;
	
	public static final int DOWNLOAD_SUCCESS = 1002;
	public static final int DOWNLOAD_FAIL = 1003;
	
	
	 void sendMessage( int iWhat, String sData )
	 { 
		 // With no handler, the result is dropped.
		 if ( handler == null )
			 return; 
		 Message m = new Message();
		 m.what = iWhat;
		 m.obj = sData;
		 handler.sendMessage(m);
	 }
	
	public HttpDown() 
	{ 
		
	}
         
	/**
	 * Each call replaces downTrd, so getProgress follows only the latest download.
	 */
	public void downloadFile(String u, String f, Handler h)
	{
		url = u;
		filename = f;
		handler = h;
		
		downTrd = new DownThread(url, filename);
		new Thread(downTrd).start();		
	}
	
	class DownThread implements Runnable
	 {
		private String url;
		/**
		 * Written by the worker thread and read by getProgress on another thread.
		 */
		public int total = 0;
		public int fileLength = 0;
		private String filename;
		public DownThread(String turl, String tfilename)
		{
			this.url = turl;
			this.filename = tfilename;
		}
		public void run()
		{
			try
			{
				String ext;
				List<String> lines = new ArrayList<String>();
				
				ext = FileCls.extractFileExt(filename);
				// Loaded before the download, which opens the file for writing and truncates it.
				if ( ext.equals("txt") || ext.equals("ini") )
					FileCls.loadTextFile(filename, lines, false);
				
				int ret = HttpDownFile( url, filename, 30);
				// A failed download may have truncated the file: the saved lines are written back.
				if ( ret <= 0 && lines.size() > 0 )
					FileCls.saveTextFile(filename, lines);
				
				// Only text results under 4096 bytes are checked for error-page markers; on a
				// match, the file is deleted and the saved lines are written back.
				if ( ret > 0 && (ext.equals("txt") || ext.equals("ini")) && ret < 4096 ) {
					String allCont = FileCls.loadTextFile(filename);
					if ( allCont.indexOf("404 Not Found") >= 0 || allCont.indexOf("<!DOCTYPE HTML PUBLIC") >= 0 ){
						FileCls.deleteFile(filename);
						if ( lines.size() > 0 )
							FileCls.saveTextFile(filename, lines);
					}
				}

				checkFinish(ret);
	        }
			catch (Exception ex)
	        {
				checkFinish(-1);
	            ex.printStackTrace();
	        }
		}
		
		/**
		 * Returns the number of bytes written, or 0 on any exception. Timeout is in seconds and is
		 * set only as the connect timeout.
		 */
		int HttpDownFile( String mUrl, String fileName, int Timeout)
		{
			int bytesum = 0;
			int byteread = 0;
			
			InputStream is;
			OutputStream fs;
			try
			{
				total = 0;
				URL url = new URL(mUrl);
				URLConnection conn = url.openConnection();
				
				fileLength = conn.getContentLength();
				conn.setConnectTimeout(Timeout * 1000);
				conn.connect();
				is = new BufferedInputStream(url.openStream());
				fs = new FileOutputStream(fileName);
				byte[] buffer = new byte[1024];
				while ((byteread = is.read(buffer)) != -1)
	                 {
					this.total += byteread;
					bytesum += byteread;
					fs.write(buffer, 0, byteread);
				}

				fs.flush();
				fs.close();
				is.close();

			} catch(Exception e){
				return 0;
			}
				
			return bytesum;
		}
		
	 }
	 
	 void checkFinish( int bytesum )
	 {
		// A zero-byte download counts as failure; an error page that was caught and replaced above
		// still reports success.
		if ( bytesum > 0 )
			sendMessage(DOWNLOAD_SUCCESS, filename);
		else
		{
			sendMessage(DOWNLOAD_FAIL, filename);
		}
	}
}
