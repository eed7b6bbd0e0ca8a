/*
 * Builds per-book file names and download lists for page images, page and word sounds and
 * synthesized speech, and unpacks bundled raw resource packs into the working directory. Page
 * hotspot lists are read from INI sections, preferring the per-user copy, and the last loaded or
 * saved list is kept in the shared static lastSave. List builders copy matching lines from
 * bookName_pay.ini into a target file by comparing the file-name part of each line's first "|"
 * field. Speech downloads rebuild bookName_speech.ini and then start an HttpUpdate whose messages
 * come back through mHandler, which starts the transfer after a successful check.
 */
package com.elnelor.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnelor.ai.AppData;
import com.elnelor.data.GlobalCache;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.struct.LESSON_INFO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BookDown {

    /**
     * Maps "english" or an empty name to "lesson", then adds ".<userId>.txt" for the per-user copy
     * or ".txt" for the shared one; e.g. book "b1", file "english", isUserid false gives
     * "b1_lesson.txt".
     */
    public static String getPageFile(String bookName, String fileName, boolean isUserid) {
        fileName = (StrCls.isEquals(fileName, "english") || StrCls.isEmpty(fileName)) ? "lesson" : fileName;
        return bookName + "_" + fileName + (isUserid ? "." + AppData.getUserId() + ".txt" : ".txt");
    }

    /**
     * Line-per-hotspot snapshot of the most recently loaded or saved page, replaced by
     * loadNewPageConfig and savePageConfig.
     */
    static List<String> lastSave = new ArrayList<String>();

    /**
     * Skips placeholder entries whose english and chinese are both "add", and turns CRLF and then
     * LF into "<br>" so each hotspot fits on one INI line; CRLF is replaced first so it becomes
     * one "<br>" rather than a stray CR plus "<br>". loadNewPageConfig reverses the "<br>" step.
     */
    static List<String> hotListToStrList(List<HOT_INFO> list) {
        List<String> sp = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            HOT_INFO hot = list.get(i);
            if (StrCls.isEquals(hot.english, "add") && StrCls.isEquals(hot.chinese, "add"))
                continue;

            String s = StrCls.replace(hot.toString(), "\r\n", "<br>");
            s = StrCls.replace(s, "\n", "<br>");
            sp.add(StrCls.trim(s));
        }
        return sp;
    }

    public static List<HOT_INFO> loadNewPageConfig(String bookName, String fileName, String idStr) {
        String pagefile = getPageFile(bookName, fileName, true);
        // The per-user file is read first; the shared file is read only when the per-user one has
        // no lines for this section.
        List<String> infos = CacheDB.readIniList(pagefile, idStr);
        if (infos.size() == 0)
            infos = CacheDB.readIniList(getPageFile(bookName, fileName, false), idStr);
        List<HOT_INFO> hots = new ArrayList<HOT_INFO>();
        for (int i = 0; i < infos.size(); i++) {
            // Empty lines are skipped before parsing, and each kept entry has its "<br>" markers
            // turned back into newlines.
            if (StrCls.isEmpty(infos.get(i)))
                continue;
            HOT_INFO hotInfo = new HOT_INFO(infos.get(i));
            hotInfo.english = StrCls.replace(hotInfo.english, "<br>", "\n");
            hotInfo.chinese = StrCls.replace(hotInfo.chinese, "<br>", "\n");
            hots.add(hotInfo);
        }
        // lastSave receives the re-serialized list, so "add" placeholders are not part of it.
        lastSave = hotListToStrList(hots);

        return hots;
    }

    /**
     * Writes to the per-user file under section "Page<pageId>", e.g. pageId 3 gives "Page3", so a
     * later loadNewPageConfig with idStr "Page3" reads this copy before the shared one; the result
     * is true regardless.
     */
    public static boolean savePageConfig(String bookName, int pageId, List<HOT_INFO> list, boolean existsDelete, String fileName) {
        List<String> sp = hotListToStrList(list);
        CacheDB.writeIniList(getPageFile(bookName, fileName, true), String.format("Page%d", pageId), sp);
        lastSave = sp;
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static int getDownConfigSize(String payFileName, String localFileName) {
        // Returns the second "|" field of the matching list line as an int, e.g.
        // "dir/b1_01.jpg|2048" gives 2048.
        String str = getDownConfigInfo(payFileName, localFileName);
        return StrCls.strToInt(StrCls.getParam(str, 1, "|"));
    }

    /**
     * Scans the lines in order and returns the first whole line whose first "|" field, reduced to
     * its file name, equals localFname exactly; returns "" when none matches.
     */
    public static String getDownConfigInfo(String payFileName, String localFname) {
        List<String> sp = CacheDB.loadTextFile(payFileName);
        String str;
        for (int i = 0; i < sp.size(); i++) {
            str = sp.get(i);
            String[] param = StrCls.splitString(str, "|", 10);
            String file = FileCls.extractFileName(param[0]);
            if (file.equals(localFname))
                return str;
        }
        return "";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static void setDownText(String strSave, String bookName) {
        // Appends every line of bookName_pay.ini whose first field has the extension "txt", in
        // file order.
        List<String> sp = CacheDB.loadTextFile(bookName + "_pay.ini");

        for (int i = 0; i < sp.size(); i++) {
            String[] param = StrCls.splitString(sp.get(i), "|", 10);
            if (FileCls.extractFileExt(param[0]).equals("txt"))
                CacheDB.appendTextFile(strSave, sp.get(i));
        }
    }

    /**
     * Resolves the page image under its plain or encoded name and appends its list line only when
     * one exists.
     */
    public static void setPageDownImage(String strSave, String bookName, int page, boolean encrypt) {
        String payFile = bookName + "_pay.ini";
        String fname = getDownImage(bookName, page, encrypt);
        String info = getDownConfigInfo(payFile, fname);
        if (!StrCls.isEmpty(info)) {
            CacheDB.appendTextFile(strSave, info);
        }
    }

    /**
     * For each page of the inclusive range, appends the encoded image and sounds, then the plain
     * ones; nothing is added when startPage is greater than endPage.
     */
    public static void setPageDownImage(String strSave, String bookName, int startPage, int endPage) {
        if (startPage > endPage)
            return;
        int page = startPage;
        while (page <= endPage) {
            setPageDownImage(strSave, bookName, page, true);
            setPageDownSound(strSave, bookName, page, true);
            setPageDownImage(strSave, bookName, page, false);
            setPageDownSound(strSave, bookName, page, false);
            page++;
        }
    }

    /**
     * Collects distinct wave names in first-seen order. Word mode reads section idStr of the word
     * file and prefixes each name with the book's group id and "_word_". Lesson mode reads section
     * "Page"+idStr and falls back to GlobalCache.LocalDB.getOldPageConfig when that section is
     * empty.
     */
    public static List<String> getPageSoundFile(String bookName, String idStr, boolean isWord) {
        List<String> fList = new ArrayList<String>();

        List<HOT_INFO> hot;
        String fname;

        if (isWord) {
            hot = loadNewPageConfig(bookName, "word", idStr);
        } else {
            hot = loadNewPageConfig(bookName, "lesson", "Page" + idStr);
            if (hot.isEmpty())
                GlobalCache.LocalDB.getOldPageConfig(StrCls.strToInt(idStr), hot);
        }

        String groupId = GlobalCache.LocalDB.getGroupId(bookName);

        for (int i = 0; i < hot.size(); i++) {
            HOT_INFO hotInfo = hot.get(i);
            // Both the getWaveFile(false) and getWaveFile(true) names of each hotspot are taken;
            // empty names and repeats are skipped.
            fname = isWord ? groupId + "_word_" + hotInfo.getWaveFile(false) : hotInfo.getWaveFile(false);
            if (!StrCls.isEmpty(fname) && !StrCls.isExists(fname, fList))
                fList.add(fname);
            fname = isWord ? groupId + "_word_" + hotInfo.getWaveFile(true) : hotInfo.getWaveFile(true);
            if (!StrCls.isEmpty(fname) && !StrCls.isExists(fname, fList))
                fList.add(fname);
        }
        // A lesson page with no sound names falls back to a two-digit page name, e.g. page 7 gives
        // "07.mp3"; word mode can return an empty list.
        if (fList.isEmpty() && !isWord) {
            int page = StrCls.strToInt(idStr);
            fList.add(String.format("%02d.mp3", page));
        }
        return fList;
    }

    /**
     * Joins the names as "book_fname". When encrypt is set, the joined name goes through
     * StrCls.EncryptString, keyed by itself and StrCls.SumString2 of itself, is lower-cased, and
     * gets the "sound" prefix and the ".mp3" suffix.
     */
    public static String getDownWave(String bookName, String fname, boolean encrypt) {
        String fileName = bookName + "_" + fname;
        if (encrypt) {
            fileName = "sound" + StrCls.toLower(StrCls.EncryptString(fileName, fileName, StrCls.SumString2(fileName))) + ".mp3";
        }
        return fileName;
    }

    /**
     * Looks up each lesson sound of the page under its plain or encoded name, and appends each
     * distinct matching line once; ftmps holds the lines already written for this page.
     */
    public static void setPageDownSound(String strSave, String bookName, int page, boolean encrypt) {
        String payFile = bookName + "_pay.ini";

        List<String> fList = getPageSoundFile(bookName, StrCls.intToStr(page), false);
        if (fList.isEmpty())
            return;

        List<String> ftmps = new ArrayList<>();

        for (int i = 0; i < fList.size(); i++) {
            String fname = fList.get(i);

            String fstr = getDownWave(bookName, fname, encrypt);

            String info = getDownConfigInfo(payFile, fstr);
            if (StrCls.isEmpty(info) || StrCls.isExists(info, ftmps))
                continue;
            ftmps.add(info);
            CacheDB.appendTextFile(strSave, info);
        }
    }

    /**
     * Word sounds of unit idStr are looked up under their prefixed plain names, and each matching
     * line is appended.
     */
    public static void setPageDownWord(String strSave, String bookName, String idStr) {
        String payFile = bookName + "_pay.ini";

        List<String> fList = getPageSoundFile(bookName, idStr, true);
        if (fList.isEmpty())
            return;
        List<String> ftmps = new ArrayList<>();
        for (int i = 0; i < fList.size(); i++) {
            String info = getDownConfigInfo(payFile, fList.get(i));

            if (StrCls.isEmpty(info))
                continue;
            ftmps.add(info);
            CacheDB.appendTextFile(strSave, info);
        }
    }

    // 获取免费计划文件清单
    public static void setFreeDown(String strSave, String bookName, int lessonCount, List<LESSON_INFO> lessons) {
        // strSave is deleted first so the list is rebuilt from scratch: text files once, then for
        // each lesson its page range and its unit's word sounds. Only the first lessonCount
        // entries are read, so lessonCount must not exceed lessons.size().
        CacheDB.deleteFile(strSave);
        setDownText(strSave, bookName);
        for (int i = 0; i < lessonCount; i++) {
            LESSON_INFO lesson = lessons.get(i);
            setPageDownImage(strSave, bookName, lesson.startPage, lesson.endPage);
            setPageDownWord(strSave, bookName, lesson.unit);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 导出生成文件清单

    /**
     * 获得默认图片的文件名，若页码没有对应的识别码则默认使用页号的方式，不加密下载也只能用明文的方式
     *
     * @param bookName 书籍名
     * @param page     页号
     * @param isEncode 是否加密
     * @return 加密格式：img12e89bfc23c31bdc12a8fd21c5d2703d.jpg
     */
    public static String getDownImage(String bookName, int page, boolean isEncode) {
        //判断在评测本书配置文件中是否定义了页与图对应的识别号，若没有则默认为页
        String fname = CacheDB.readIniFile(bookName + "_book.txt", "ImageName", StrCls.intToStr(page), String.format("%02d.jpg", page));
        // The book prefix is added before encoding, so the encoded name depends on both book and
        // image; encoded results are fully lower-cased.
        fname = bookName + "_" + fname;
        if (isEncode)
            return StrCls.toLower("img" + StrCls.EncryptString(fname, fname, StrCls.SumString2(fname)) + ".jpg");
        return fname;
    }

    static String getSpeechFile(String path, String bookName, String uid, String fileExt) {
        String toDir = "word";
        // Builds "/path/book/dir/book_uid.mp3" with the extension always ".mp3". dir is the first
        // two characters of an eight-character hex uid, e.g. "a1b2c3d4" goes under "a1", and any
        // other uid goes under "word".
        if (StrCls.isHex(uid) && uid.length() == 8)
            toDir = StrCls.strCopy(uid, 0, 2);
        return String.format("/%s/%s/%s/%s_%s.mp3", path, bookName, toDir, bookName, uid);
    }

    static void setDownSpeech(String infoFile, String productId, String path) {
        String[] userIds = StrCls.splitString(productId, "#");
        // productId needs at least three "#" fields: book name, extension and a comma list of
        // "uid-size" items.
        if (userIds.length < 3)
            return;

        String bookName = userIds[0];
        String fileExt = userIds[1];
        String ids = userIds[2];

        userIds = StrCls.splitString(ids, ",");
        for (int i = 0; i < userIds.length; i++) {
            String item = userIds[i];
            if (StrCls.isEmpty(item))
                continue;
            String[] wave = StrCls.splitString(item, "-", 2);
            String uid = wave[0];
            // Each item splits into a uid and an expected size, e.g. "a1b2c3d4-5120" gives uid
            // "a1b2c3d4" and size 5120.
            int fileSize = StrCls.strToInt(wave[1]);

            String localName = bookName + "_" + uid + "." + fileExt;
            String downUrl = getSpeechFile(path, bookName, uid, fileExt);
            String localFile = FileCls.extractFileName(localName);
            // The remote path and expected size are appended as "url|size" when the local size is
            // 0, or when it differs from a nonzero expected size; an existing file with expected
            // size 0 is left alone.
            int fsize = FileCls.getFileSize(localFile);
            if (fsize == 0)
                CacheDB.appendTextFile(infoFile, String.format("%s|%d", downUrl, fileSize));
            else { //验证大小
                if (fsize != fileSize && fileSize != 0) {
                    AppData.showLog("speech fileSize != len: " + localName);
                    CacheDB.appendTextFile(infoFile, String.format("%s|%d", downUrl, fileSize));
                }
            }
        }
    }

    static void setDownSpeechFile(String bookName, String fileName, String pageId, boolean hasChTrack, String tmpFileName) {
        // For each hotspot, queues the English track's speech under the remote path "english" and,
        // with hasChTrack set, the Chinese track's speech under "chinese"; only tracks whose file
        // is "aispeech" are queued.
        List<HOT_INFO> hots = loadNewPageConfig(bookName, fileName, pageId);
        for (int i = 0; i < hots.size(); i++) {
            HOT_INFO hot = hots.get(i);
            //先不支持非云朵声音的合成
            if (StrCls.isEquals(hot.enTrack.file, "aispeech"))
                setDownSpeech(tmpFileName, hot.enTrack.speech, "english");
            if (hasChTrack && StrCls.isEquals(hot.chTrack.file, "aispeech"))
                setDownSpeech(tmpFileName, hot.chTrack.speech, "chinese");
        }
    }

    //productId=bookName#APPEND_EXTEND明文或加密后的字符串#wid-fileSize,...
    static HttpUpdate httpUpdate;

    public static void downloadLessonSpeech(String bookName, String fileName, String pageId, boolean isYuWenMode, boolean hasChTrack) {
        String tmpFileName = bookName + "_speech.ini";
        // The speech list is deleted and rebuilt on each call; HttpUpdate is created only when the
        // list has content, and its check result returns through mHandler.
        CacheDB.deleteFile(tmpFileName);

        if (isYuWenMode) //课文点读只生成中文
            setYuWenDownSpeechFile(bookName, fileName, pageId, tmpFileName);
        else
            setDownSpeechFile(bookName, fileName, pageId, hasChTrack, tmpFileName);

        //此处调用http自动更新
        int len = FileCls.getFileSize(tmpFileName);
        if (len > 0) {
            httpUpdate = new HttpUpdate(AppData.speechUrl, AppData.appPath, tmpFileName, true, mHandler);
            httpUpdate.checkUpdate(len, "");
        }
    }

    public static void setYuWenDownSpeechFile(String bookName, String fileName, String pageId, String tmpFileName) {
        // Unlike setDownSpeechFile, this queues the English track's speech under the remote path
        // "chinese" and ignores the Chinese track.
        List<HOT_INFO> hots = loadNewPageConfig(bookName, fileName, pageId);
        for (int i = 0; i < hots.size(); i++) {
            HOT_INFO hot = hots.get(i);
            //先不支持非云朵声音的合成
            if (StrCls.isEquals(hot.enTrack.file, "aispeech"))
                setDownSpeech(tmpFileName, hot.enTrack.speech, "chinese");
        }
    }

    public static void downloadYuWenSpeech(String bookName, String fileName, String pageId) {
        // Same flow as downloadLessonSpeech in yuwen mode: rebuild bookName_speech.ini, then start
        // HttpUpdate only when the list is not empty.
        String tmpFileName = bookName + "_speech.ini";
        CacheDB.deleteFile(tmpFileName);
        setYuWenDownSpeechFile(bookName, fileName, pageId, tmpFileName);

        //此处调用http自动更新
        int len = FileCls.getFileSize(tmpFileName);
        if (len > 0) {
            httpUpdate = new HttpUpdate(AppData.speechUrl, AppData.appPath, tmpFileName, true, mHandler);
            httpUpdate.checkUpdate(len, "");
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 合并分拆文件
     *
     * @param cfgFname 保存到目录的配置文件名称，默认在应用程序工作目录或格式bookName_jpg.cfg
     * @param fname    分拆资源文件名称，比如bookName_jpg.dat
     */
    public static void splitMergeFile(Context context, String cfgFname, String fname) {
        //文件不存在时，将.号替换为_作为raw资源名称
        if (!FileCls.fileExists(fname)) {
            cfgFname = StrCls.replace(cfgFname, ".", "_");
            fname = StrCls.replace(fname, ".", "_");
        }

        FileOutputStream out = null;
        InputStream is = null;
        try {
            // The raw resource id comes from fname; an id of 0 means no bundled pack, so nothing
            // is unpacked.
            int id = anUtils.getRawId(fname);
            if (id == 0)
                return;
            is = context.getResources().openRawResource(id);
            // The pack's byte count bounds the pieces. Pieces lie end to end in cfg order, so each
            // one starts at the sum of the lengths before it.
            int maxSize = is.available();
            //取出每个文件的开始和尾部
            List<String> sfiles = new ArrayList<>();
            // Each cfg line is "name|length"; e.g. "a.jpg|100" then "b.jpg|50" take bytes 0–99 and
            // 100–149. Unpacking stops at the first piece whose end passes the pack size, so later
            // pieces are not written.
            int fsize = FileCls.loadTextFile(cfgFname, sfiles);
            int endIndex = 0;
            for (int i = 0; i < fsize; i++) {
                String[] ss = StrCls.splitString(sfiles.get(i), "|");
                String filename = ss[0];
                int len = StrCls.strToInt(ss[1]);
                endIndex += len;
                if (endIndex > maxSize) {
                    AppData.showLog(String.format("[****] Files created failed %s, len=%d", filename, len));
                    AppData.showLog(String.format("[****] Files created successfully endIndex=%d, count=%d", endIndex, len));
                    break;
                }
                byte[] buffer = new byte[len];
                // Bytes are read even when the target file already exists, so the stream stays
                // lined up with the next piece. One read may return less than asked, so it repeats
                // until the piece is complete.
                int count = 0;
                for (int n; count < len && (n = is.read(buffer, count, len - count)) > 0; count += n);
                if (FileCls.fileExists(filename))
                    continue;
                File file = new File(anUtils.AppPath, filename);
                out = new FileOutputStream(file);
                // Only the bytes actually read are written, and each output stream is closed right
                // after its piece.
                out.write(buffer, 0, count);
                out.flush();
                out.close();
                AppData.showLog(String.format("Files created successfully %s, len=%d", filename, len));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return and IOException, so the resource
            // stream is always closed.
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

    }

    //将书籍资源文件包拆分到工作目录，已存在的文件跳过
    //资源格式为：bookName_lesson.dat,bookName_word.dat等文件，配有对应的.cfg文件
    public static void splitBookDataFile(Context context, String bookName) {
        // Unpacks the four packs in a fixed order; each call is independent and skips a missing
        // pack or a file that already exists.
        splitMergeFile(context, bookName + "_jpg.cfg", bookName + "_jpg.dat");
        splitMergeFile(context, bookName + "_mp3.cfg", bookName + "_mp3.dat");
        splitMergeFile(context, bookName + "_lesson.cfg", bookName + "_lesson.dat");
        splitMergeFile(context, bookName + "_word.cfg", bookName + "_word.dat");
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that initializes the class.
     * CHECK_SUCCESS goes to CheckSuccess and DOWNLOAD_FINISH to DownloadFinish, any other code is
     * ignored, and exceptions are printed, not thrown.
     */
    public static Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == HttpUpdate.CHECK_SUCCESS)
                    CheckSuccess();
                else if (msg.what == HttpUpdate.DOWNLOAD_FINISH)
                    DownloadFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the transfer only when the check found files to fetch (totalCount > 0); it needs
     * httpUpdate to have been set by a download call.
     */
    static void CheckSuccess() {
        try {
            if (httpUpdate.totalCount > 0)
                httpUpdate.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; nothing else happens when a download finishes.
     */
    static void DownloadFinish() {
        try {
            AppData.showLog("DownloadFinish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
