/*
 * Writes timestamped log lines to standard output and, when filename is set, appends the same line
 * to that file. The Show methods differ only in the tag after the timestamp. ShowStackInfo prints
 * and returns a slice of the caller's stack, and clearLogFile deletes the log file.
 */
package com.elnelor.common;

import java.util.Date;

public class DebugCls {

    public boolean DebugFlag = true;
    public String filename;

    public DebugCls(String filename_val){
        filename = filename_val;
    }

    public void ShowLog(String szLog){
        String text = String.format("[%s] %s", StrCls.dateTimeToStr(new Date()), szLog);
        System.out.println(text);
        // When StrCls.isEmpty accepts filename, logging stays on the console only.
        if( !StrCls.isEmpty(filename)){
            FileCls.appendTextFile(filename, text);
        }
    }

    //其他提示信息
    public void ShowHint(String debugInfo){
        String oData = String.format("[%s] %s", StrCls.dateTimeToStr(new Date()), debugInfo);
        System.out.println( oData );
        if( !StrCls.isEmpty(filename)){
            FileCls.appendTextFile(filename, oData);
        }
    }

    //在警告信息前加上：[WARN]
    public void ShowWarn( String warnInfo ){
        String output = String.format("[%s][WARN] %s", StrCls.dateTimeToStr(new Date()), warnInfo);
        System.out.println( output );
        if( !StrCls.isEmpty(filename)){
            FileCls.appendTextFile(filename, output);
        }
    }

    //错误提示信息
    public void ShowError(String errorInfo){
        String text = String.format("[%s][ERROR] %s", StrCls.dateTimeToStr(new Date()), errorInfo);
        System.out.println( text );
        if( !StrCls.isEmpty(filename)){
            FileCls.appendTextFile(filename, text);
        }
    }

    //显示堆栈信息，跳过前skip层，最多显示len层
    public String ShowStackInfo(int skip, int len){
        //堆栈信息
        StackTraceElement[] stackbuf = new Throwable().getStackTrace();
        String szResult = "";
        if (stackbuf == null)  return "";
        // Frame 0 is ShowStackInfo itself, so skip = 0 starts at the caller. For example skip = 1
        // and len = 2 print frames 2 and 3.
        int i = skip + 1;
        // Stops at the end of the stack even if len asks for more, and a len of 0 or less returns
        // "".
        while ((i < stackbuf.length) && (i < skip + 1 + len)) {
            //格式为：[文件名:行号] 类名.方法名()
            String stackInfo = String.format("[%s:%d] %s.%s()\n", stackbuf[i].getFileName(),
                        stackbuf[i].getLineNumber(), stackbuf[i].getClassName(), stackbuf[i].getMethodName());
            System.out.printf(stackInfo);
            szResult = szResult + stackInfo;
            i++;
        }
        return szResult;
    }

    public void clearLogFile(){
        FileCls.deleteFile(filename);
    }
}
