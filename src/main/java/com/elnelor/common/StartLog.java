/*
 * Detects repeated unfinished launches: start raises a crashCount stored in the given ini file,
 * and setFinish deletes that file after a good run. After three starts without setFinish, the next
 * start sets safeMode, in which nothing is written or deleted unless clear() is called. addLog
 * appends step lines to the same file, and loadLogFile reads them back.
 */
package com.elnelor.common;

public class StartLog {
    String filename;
    public boolean safeMode;
    int crashCount;

    public void start(String filename) {
        this.filename = filename;
        crashCount = FileCls.readIniFile(filename, "StartLog", "crashCount", 0);
        // Example: starts that read 0, 1 and 2 store 1, 2 and 3; the fourth unfinished launch
        // reads 3 and enters safe mode.
        if (crashCount >= 3) {
            safeMode = true; //启用安全模式
        } else {
            safeMode = false;
            FileCls.writeIniFile(filename, "StartLog", "crashCount", ++crashCount);
        }
    }

    public void clear() {  //清理记录
        FileCls.deleteFile(filename);
    }

    public void addLog(String sInfo) {  //添加运行步骤记录
        if (!safeMode)
            FileCls.appendTextFile(filename, sInfo);
    }

    public void setFinish() {
        if (!safeMode) {
            clear();
        }
    }

    public String loadLogFile(){
        return FileCls.loadTextFile(filename);
    }

}
