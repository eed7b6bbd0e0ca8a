/*
 * Keeps a set of local files in step with a server, using a list file that names each file with
 * its expected size and is read either as plain text or as one section of an ini file. checkUpdate
 * first makes sure the list file itself is present and of the requested size, downloading it if
 * not. Once the list is loaded, setDownList builds downList and onDownloadConfig flags the entries
 * whose local size differs and sums totalSize. start() then downloads flagged files one at a time:
 * each finished or failed file download, apart from a good copy of the list file, calls
 * downNextFile, which moves downIndex to the next flagged entry until none remain. Outcomes reach
 * the caller as Handler messages, and progress is read back through getProgress and downInfo.
 */
package com.elnelor.common;

import android.os.Handler;
import android.os.Message;

import com.elnelor.ai.AppData;

import java.util.ArrayList;
import java.util.List;

public class HttpUpdate {
    String serverPath;
    String localPath;
    String configFile;
    /**
     * Number of entries flagged for download by the last onDownloadConfig.
     */
    public int totalCount;
    /**
     * Sum of the expected sizes of the flagged entries, and the denominator of getProgress.
     */
    public int totalSize;
    /**
     * Substrings taken from setMaskFile; setDownList skips any list entry whose path contains one
     * of them.
     */
    List<String> maskFile = new ArrayList<>();
    /**
     * Summary text (pass, percent, speed, time, file counts, sizes) rebuilt each time a download
     * pass ends.
     */
    public String downInfo = "";
    /**
     * ini section that holds the list; when empty, the whole list file is read line by line
     * instead.
     */
    String downSegment = "";

    /**
     * Index into downList of the file being downloaded: -1 just before start picks the first, and
     * downCount once no flagged entry remains.
     */
    int downIndex;
    int downSize;
    int downCount;
    /**
     * Percentage reported by getProgress, which never lets it go down; start resets it to 0.
     */
    int downPrecent;
    /**
     * Taken from _force: true compares every local file's size, false keeps any local file that
     * already exists.
     */
    boolean updateRes;
    long startTime;
    /**
     * Bytes in files whose local size matched the list in checkFile; onDownloadConfig resets it to
     * 0.
     */
    int successSize;
    int retryMax;   //下载重试次数
    int retryCount;  //重试计数

    List<DOWNFILE_INFO> downList = new ArrayList<>();
    Handler handler;
    /**
     * Values put in Message.what by sendMessage; Message.obj carries the related file path or an
     * empty string.
     */
    static public int DOWNLOAD_FINISH = 1001;
    static public int DOWNLOAD_SUCCESS = 1002;
    static public int DOWNLOAD_FAIL = 1003;
    static public int CHECK_SUCCESS = 1000;
    /**
     * Percent of the current file from the download listener; downloadFile resets it to 0 for
     * every new file.
     */
    public int fileProgress;
    private DownloadUtil downUtil;

    /**
     * With retryMax set to 1 a single download pass is made, because downNextFile raises
     * retryCount before comparing it with retryMax.
     */
    public HttpUpdate(String serverPath, String localPath, String configFile, boolean _force, Handler _handler) {
        this.serverPath = serverPath;
        this.localPath = localPath;
        this.configFile = configFile;
        handler = _handler;
        updateRes = _force;
        downIndex = 0;
        downSize = 0;
        downCount = 0;
        downPrecent = 0;
        retryMax = 1;    //download retry max count
        retryCount = 0;
        fileProgress = 0;
        downUtil = new DownloadUtil();
    }

    /**
     * Splits a '|'-separated string into maskFile.
     */
    public void setMaskFile(String _maskFile) {
        StrCls.splitToList(_maskFile, "|", maskFile);
    }

    //为文件添加本地路径
    String getDownFileName(String filename) {
        // Any directory part is dropped and localPath is joined directly in front, so localPath
        // must end with a separator.
        String str = FileCls.extractFileName(filename);
        return localPath + str;
    }


    void showLog(String info) {
        System.out.println(info);
    }

    //checkUpdate: 返回下载文件总大小，
    // segment: ini文件可以设置要读取的段
    public int checkUpdate(int reqFileSize, String segment) {
        downSegment = segment;
        retryCount = 0;

        String url = StrCls.connectUrl(serverPath, configFile);
        AppData.showLog("checkUpdate:"+url);
        String localFile = getDownFileName(configFile);
        // A missing or empty local list file is first created through anUtils.rawToFile and then
        // measured again.
        int fileSize = FileCls.getFileSize(localFile);  //判断文件是否ok
        if (fileSize <= 0) {  //版本文件不存在
            anUtils.rawToFile(FileCls.extractFileName(localFile));
            fileSize = FileCls.getFileSize(localFile);
        }

        // A negative reqFileSize skips the size check. Example: reqFileSize 600 with a 500-byte
        // local list downloads the list and returns -1; the real result then arrives as
        // CHECK_SUCCESS from downloadFile's success callback, while reqFileSize -1 with the same
        // file goes straight on.
        if (fileSize <= 0 || (fileSize != reqFileSize && reqFileSize >= 0)) {  //版本不正确
            downloadFile(url, localFile);
            return -1;
        }
        setDownList();
        // Bytes still to download; CHECK_SUCCESS is also sent at once in this path.
        int totalSize = onDownloadConfig();  //检查更新文件
        sendMessage(CHECK_SUCCESS, "");
        return totalSize;
    }

    public int checkUpdate(int reqFileSize) {
        return checkUpdate(reqFileSize, "");
    }

    void sendMessage(int msg, String sInfo) {
        // With no handler, every notification is silently dropped.
        if (handler == null) return;
        Message message = new Message();
        message.what = msg;
        message.obj = sInfo;
        handler.sendMessage(message);
    }

    /**
     * Replaces the three paths for good before checking, so all later downloads use them as well.
     */
    public int checkUpdate(String serverPath, String localPath, String configFile, int fileSize) {
        this.serverPath = serverPath;
        this.localPath = localPath;
        this.configFile = configFile;
        return checkUpdate(fileSize, "");
    }

    void downloadFile(String URLstr, String filename) {
        String ext = FileCls.extractFileExt(filename);
        // txt and ini files are backed up to .bak first, so a bad response can be rolled back
        // below.
        if (ext.equals("txt") || ext.equals("ini")) {
            FileCls.deleteFile(filename + ".bak");
            FileCls.copyFile(filename, filename + ".bak");
        }
        fileProgress = 0;
        AppData.showLog("down:" + FileCls.extractFileName(filename));
        downUtil.download(URLstr, anUtils.AppPath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                System.out.println("http://showLog down success:" + FileCls.extractFileName(filename));
                // Small responses are read as text, and one that contains a not-found or xml error
                // text is treated as a failed download: the file is deleted, the .bak copy is
                // restored and the chain moves on.
                if (FileCls.getFileSize(filename) < 4096) {  //小于4K
                    String text = FileCls.readlnTextFile(filename);
                    if (StrCls.find(text, "Not Found") || StrCls.find(text, "Not found") || StrCls.find(text, "<?xml")) {
                        FileCls.deleteFile(filename);
                        System.out.println("http://showLog 404 Not Found");
                        if (FileCls.fileExists(filename + ".bak")) {
                            FileCls.copyFile(filename + ".bak", filename);
                        }
                        sendMessage(DOWNLOAD_FAIL, filename);
                        downNextFile();
                        return;
                    }
                }
                // A good copy of the list file only rebuilds the list and sends CHECK_SUCCESS; it
                // does not start downloading, so the caller must call start().
                if (StrCls.compareCase(FileCls.extractFileName(filename), FileCls.extractFileName(configFile)) == 0) {  //创建下载文件列表
                    setDownList();
                    onDownloadConfig();   //检查更新文件
                    sendMessage(CHECK_SUCCESS, filename);
                } else {
                    sendMessage(DOWNLOAD_SUCCESS, filename);
                    downNextFile();
                }
            }

            @Override
            public void onDownloading(int progress) {
                fileProgress = progress;
            }

            @Override
            public void onDownloadFailed() {
                showLog("down fail:" + FileCls.extractFileName(filename));
                // A failed file is not retried here; the chain continues with the next flagged
                // entry.
                downNextFile();
                sendMessage(DOWNLOAD_FAIL, filename);
            }
        });
    }

    boolean isMaskFile(String filename) {
        // Plain substring match on the full path, so an empty mask list never masks anything.
        for (int i = 0; i < maskFile.size(); i++) {
            if (StrCls.find(filename, maskFile.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each line is read as path|size[|...]. Lines shorter than 2 characters and lines starting
     * with // are skipped, and a line starting with '[' ends the list. Example: "img/a.png|2048"
     * gives filename "a.png", size 2048 and serverPath equal to this.serverPath followed by the
     * directory part of the path, while paths starting with "http" keep only their own directory.
     * Entries with a size of 0 or less are dropped, and downCount is set to the list length.
     */
    int setDownList() {
        String localFile = getDownFileName(configFile);
        downList.clear();
        List<String> tmpList = new ArrayList<>();
        if (StrCls.isEmpty(downSegment))
            FileCls.loadTextFile(localFile, tmpList);
        else
            FileCls.readIniList(localFile, downSegment, tmpList);
        for (int i = 0; i < tmpList.size(); i++) {
            String sLine = tmpList.get(i).trim();
            if (sLine.length() < 2) continue;
            char first = sLine.charAt(0);
            if (first == '[')
                break;
            if (first == '/' && sLine.charAt(1) == '/') {
                continue;
            }
            String[] infoArr = StrCls.splitString(sLine, "|", 10);
            if (isMaskFile(infoArr[0])) continue;
            DOWNFILE_INFO downFile = new DOWNFILE_INFO();
            downFile.filename = FileCls.extractFileName(infoArr[0]);
            downFile.size = StrCls.strToInt(infoArr[1]);
            if (downFile.size > 0) {
                if (StrCls.indexOf(infoArr[0], "http") == 0) {
                    downFile.serverPath = FileCls.extractFilePath(infoArr[0]);
                } else {
                    downFile.serverPath = serverPath + FileCls.extractFilePath(infoArr[0]);
                }
                downList.add(downFile);
            }
        }
        downCount = downList.size();
        return downList.size();
    }

    /**
     * Sets newflag on every entry and returns the bytes to download, also storing that total in
     * totalSize and the file count in totalCount.
     */
    int onDownloadConfig() {
        successSize = 0;
        totalSize = 0;
        int needDownCount = 0;
        String localFile;
        DOWNFILE_INFO fInfo;
        for (int i = 0; i < downCount; i++) {
            try {
                fInfo = downList.get(i);
                localFile = localPath + fInfo.filename;
                String fileExt = FileCls.extractFileExt(fInfo.filename);
                int locFileSize = FileCls.getFileSize(localFile);
                if (locFileSize <= 0) {
                    if (!fileExt.equals("ini") && !fileExt.equals("txt")) {
                        if (!StrCls.isEmpty(fileExt)) { //资源已打包在应用内则无需下载
                            // jpg and png names are looked up with getImageId and other names with
                            // getRawId; a non-zero id clears newflag and skips the size
                            // comparison.
                            int id = (fileExt.equals("jpg") || fileExt.equals("png")) ? anUtils.getImageId(fInfo.filename) : anUtils.getRawId(fInfo.filename);
                            if (id != 0) {
                                fInfo.newflag = false;
                                continue;
                            }
                        }
                    } else {  //txt,ini文件尝试从asssets目录复制
                        anUtils.RawToFile(fInfo.filename, localFile);
                        locFileSize = FileCls.getFileSize(localFile);
                    }
                }
                // Example: an entry expecting 2048 bytes with a 1000-byte local copy is kept when
                // updateRes is false and flagged, adding 2048 to totalSize, when it is true.
                if (!updateRes && locFileSize > 0) {  //按需复制模式
                    locFileSize = fInfo.size;
                }
                if ((fInfo.size > 0) && (fInfo.size != locFileSize)) {   //需要下载
                    needDownCount++;
                    fInfo.newflag = true;
                    totalSize += fInfo.size;
                } else {
                    fInfo.newflag = false;
                }
            } catch (Exception ex) {
                // An entry that throws is skipped and keeps its previous newflag.
                ex.printStackTrace();
            }
        }
        showLog(String.format("download: Count:%d,needDown:%d", downCount, needDownCount));
        totalCount=needDownCount;
        return totalSize;
    }

    /**
     * Compares a downloaded file's real size with the size from the list and adds it to
     * successSize on a match.
     */
    boolean checkFile(int iIndex) {
        DOWNFILE_INFO fInfo = downList.get(iIndex);
        String localFile = localPath + fInfo.filename;
        int size = FileCls.getFileSize(localFile);
        if (size == fInfo.size) {
            successSize += size;
            return true;
        } else {
            showLog(String.format("Err: checkFile %s:(real)%d!=(config)%d", FileCls.extractFileName(fInfo.filename), size, fInfo.size));
        }
        return false;
    }


    /**
     * Scans forward from downIndex+1 for the next flagged entry. Example: flags [no, yes, no, yes]
     * give 1 from -1, 3 from 1, and downCount (4) from 3.
     */
    int getNextDownIndex() {
        int index = downIndex;
        do {
            index++;
            if (index >= downCount) return downCount;
        } while (!downList.get(index).newflag);
        return index;
    }

    /**
     * Example: 500 gives "500", 1536 gives "1.5K", and 3145728 gives "3.0M".
     */
    public String getFileSizeStr(int iSize) {
        String info;
        if (iSize < 1024) {
            info = StrCls.intToStr(iSize);
        } else if (iSize < 1024 * 1024) {
            info = String.format("%.1fK", iSize / 1024f);
        } else {
            info = String.format("%.1fM", iSize / 1024f / 1024);
        }
        return info;
    }

    void downNextFile() {
        int nextIndex = getNextDownIndex();
        downIndex = nextIndex;
        // No flagged entry remains, so the pass ends here.
        if (nextIndex >= downCount) { //下载完成
            retryCount++;
            getProgress();
            long useSec = StrCls.getTickSecond() - startTime;
            String successInfo = getFileSizeStr(successSize);
            String totalInfo = getFileSizeStr(totalSize);
            int speed = 0;
            // Speed is left at 0 when useSec is 0, which avoids a division by zero.
            if (useSec > 0) speed = (int) (successSize / useSec);
            downInfo = String.format("%d[%d%%]speed:%dKB,time:%.1fs,file:%d/%d,size:%s,%s",
                    retryCount, downPrecent, speed, useSec / 1000f, downIndex, downCount, successInfo, totalInfo);
            // Example: with retryMax 1, the first pass end makes retryCount 1, 1 < 1 fails, and
            // DOWNLOAD_FINISH is sent. A larger retryMax re-runs onDownloadConfig, which sends
            // FINISH if nothing differs in size and otherwise starts a new pass over the files
            // that still differ.
            if (retryCount < retryMax) {  //再尝试下载失败文件
                if (onDownloadConfig() == 0) {
                    sendMessage(DOWNLOAD_FINISH, "");
                } else {
                    start();
                }
            } else {
                sendMessage(DOWNLOAD_FINISH, "");
            }

            return;
        }
        //启下载任务
        DOWNFILE_INFO fInfo = downList.get(nextIndex);
        // The entry's serverPath is used as it stands here, unlike in start().
        downloadFile(fInfo.serverPath + fInfo.filename, localPath + fInfo.filename);
    }

    public void start() {
        downPrecent = 0;
        // Setting downIndex to -1 makes getNextDownIndex begin its search at entry 0.
        downIndex = -1;
        int nextIndex = getNextDownIndex();
        downIndex = nextIndex;
        // Nothing flagged: the method returns with no message at all, DOWNLOAD_FINISH included.
        if (nextIndex >= downCount) return; //无需下载
        DOWNFILE_INFO fInfo = downList.get(nextIndex);
        // An entry serverPath that does not start with "http" gets this.serverPath put in front of
        // it.
        if (StrCls.indexOf(fInfo.serverPath, "http") == 0)
            downloadFile(fInfo.serverPath + fInfo.filename, localPath + fInfo.filename);
        else
            downloadFile(serverPath + fInfo.serverPath + fInfo.filename, localPath + fInfo.filename);
        startTime = StrCls.getTickSecond();
        System.out.println(String.format("start downPrecent: %d%%", downPrecent));
    }

    /**
     * Adds up the sizes of the flagged entries before downIndex plus the finished share of the
     * current file. Example: totalSize 4000, 1000 bytes done, and the current 2000-byte file at
     * 50% gives 1000 + 2000/100*50 = 2000, which is 50%. The result is capped at 100 and never
     * drops below the last value returned.
     */
    public int getProgress() {
        if (totalSize <= 0) return 0;
        int downSize = 0;
        for (int i = 0; i < downIndex; i++) {
            if (downList.get(i).newflag) {
                downSize += downList.get(i).size;
            }
        }
        if (fileProgress > 0 && downIndex >= 0 && downIndex < downList.size()) {  //当前下载文件进度
            downSize += downList.get(downIndex).size / 100 * fileProgress;
        }
        this.downSize = downSize;
        int progress = (int)(downSize / (float)totalSize *100);
        if(progress>100){
            downPrecent=100;
        }else if(progress>downPrecent){
            downPrecent=progress;
        }
        if(progress<downPrecent){
            // Only logs the drop; the returned value stays downPrecent.
            System.out.println(String.format("illeage %d%%",progress));
        }
        return downPrecent;
    }

}
