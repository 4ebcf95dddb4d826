/*
 * Claims a runtime file for the running program: an existing file with that name is first moved
 * into a backup folder under a new name, then the file is created again and System.err is
 * redirected into it. checkSingle returns true when all of this works, and false, after printing a
 * message, on any failure.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class SingleInstance {

  /** 检查程序是否已经运行 */
  public boolean checkSingle(String runtimeDirectoryPath,final String fileName,final String backupDirectoryPath) {
    // 参数校验
    if (null == runtimeDirectoryPath || null == fileName || null == backupDirectoryPath) {
      return exitWithWarning("Error: Invalid file name."          // 无效的文件名
                             ,10
                            );
    }
    
    // No separator is inserted, so runtimeDirectoryPath must end with one; for example "run/" +
    // "app.log" gives "run/app.log".
    final String file  = runtimeDirectoryPath + fileName; // 完整文件名
    try {
    	File runInstance = new File(file);
    	if (runInstance.exists()) {
    		/* 完整备份目标文件(处理)名 */
    		File bakdir= new File(backupDirectoryPath);
    		// The backup name puts the old file's last-modified time in milliseconds before
    		// fileName, for example bak/1234app.log, so backups whose modification times differ
    		// get different names.
    		String bakfilename  = 
    			backupDirectoryPath + File.separator + convertMillisecond2DateTime(runInstance.lastModified()) + fileName;
    		if (! bakdir.exists()) {
    			if(!bakdir.mkdirs())
    				return exitWithWarning("Error: Failed to create the '" + backupDirectoryPath + "' directory.",22);
    			else {
    				if(!runInstance.renameTo(new File(bakfilename)))
    					return exitWithWarning("Error: The instance already exists, I will exit.",11);
    			}
    		}
    		else {  
    			if(bakdir.isDirectory()){
    			if(!runInstance.renameTo(new File(bakfilename))) 
    				return exitWithWarning("Error: The instance already exists, I will exit.",11);
    			}
    			else return exitWithWarning("Error: The '" + backupDirectoryPath + "' is not a valid directory.",21);
    		}
    	}
    	// From here on, every write to System.err in the process goes into this file.
    	System.setErr(new PrintStream(new FileOutputStream(file)));
    } catch (FileNotFoundException fnfe) {
      return exitWithWarning(fnfe.toString(),23);
    } catch (IOException ioe) {
      return exitWithWarning(ioe.toString(),29);
    } catch (Exception e) {
      return exitWithWarning(e.toString(),99);
    }
    return true;
  }

  /** 将毫秒时间转换成字符串 */
  private final String convertMillisecond2DateTime(long timemillis) {
    return timemillis+"";
  }

  /**
   * Prints the message to standard output, or an empty line when it is null, and returns false so
   * that callers can return its result directly.
   */
  private boolean exitWithWarning(final String warn,int errorCode) {
	System.out.println(warn == null ? "" : warn);
    return false;
  }
}
