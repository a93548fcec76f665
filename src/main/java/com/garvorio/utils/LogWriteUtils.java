/*
 * Appends timestamped entries to per-day log files grouped in per-month folders under a configured
 * root. Both write methods get the path from getLogFilePath, open the file in append mode, and
 * write a header line, the body and a dashed separator. They catch any exception from building the
 * path or writing and print its stack trace instead of rethrowing.
 */
package com.garvorio.utils;

import com.garvorio.enums.LogEnum;
import com.garvorio.exception.AppException;
import com.garvorio.utils.io.FileDirUtils;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogWriteUtils {
	/**
	 * Empty until the first path lookup, then holds the root read from Global.
	 */
	private static String logPosition = "";
	
	/**
	 * 写日志消息
	 * @param message
	 * 	日志消息
	 */
	public static void write(Object message)
	{
		FileOutputStream fileOut = null;
		BufferedOutputStream buffer = null;

		try {
			String path = getLogFilePath(LogEnum.Information);
			fileOut = new FileOutputStream(new File(path), true);
			buffer = new BufferedOutputStream(fileOut);
			buffer.write((("Log : " + DateUtils.getDateTime() + "\r\n").getBytes()));
			if(message != null){
				buffer.write(message.toString().getBytes());
			}
			buffer.write(("\r\n---------------------------------------\r\n").getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Flush before close so buffered bytes reach the file. Closing buffer also closes
			// fileOut.
			try {
				if (buffer != null)
					buffer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (buffer != null)
					buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
 
	/**
	 * 写日志消息
	 * @param type
	 * 	日志类型 
	 * @param ex
	 * 	异常
	 */
	public static void write(LogEnum type, Exception ex)
	{
		// The stack trace goes to standard error before the file is touched, so it appears even if
		// the file write fails.
		ex.printStackTrace();
		FileOutputStream fileOut = null;
		BufferedOutputStream buffer = null;

		try {
			String path = getLogFilePath(type);
			fileOut = new FileOutputStream(new File(path), true);
			buffer = new BufferedOutputStream(fileOut);
			buffer.write((("Log : " + DateUtils.getDateTime() + "\r\n").getBytes()));
			// The body is the text AppException.getMessage derives from ex; unlike write(Object),
			// the separator here is followed by a blank line.
			buffer.write(AppException.getMessage(ex).getBytes());
			buffer.write(("\r\n---------------------------------------\r\n\r\n").getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null)
					buffer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (buffer != null)
					buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取记录日志文件路径
	 * @param type
	 * 	日志类型
	 * @return  日志文件路径
	 */
	private static String getLogFilePath(LogEnum type){
		String filePath;
		if(StringUtils.isEmpty(logPosition))
		{
			logPosition = Global.getLogPosition();
		}
		
		// The root is joined without a separator, so it must end with one itself; the month folder
		// name comes from the yyyyMM pattern.
		filePath = logPosition+DateUtils.getDateTime("yyyyMM")+File.separator;
		FileDirUtils.isFileDir(filePath);
		
		String logPath = "";
		// Error, ErrorLog and any type not listed share the LogException file; Warning and
		// Information each get their own file.
		switch (type) {
		case Error:
		case ErrorLog:
			logPath = filePath+String.format("LogException_%s.log", DateUtils.getDate("yyyMMdd"));
			break;
		case Warning:
			logPath = filePath+String.format("LogWarning_%s.log", DateUtils.getDate("yyyMMdd"));
			break;
		case Information:
			logPath = filePath+String.format("LogInformation_%s.log", DateUtils.getDate("yyyMMdd"));
			break;
		default:
			logPath = filePath+String.format("LogException_%s.log", DateUtils.getDate("yyyMMdd"));
			break;
		}
		
		return logPath;
	}
}
