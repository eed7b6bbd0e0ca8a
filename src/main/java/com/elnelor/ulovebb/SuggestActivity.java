/*
 * A screen with a text box. Submitted text is either a plain message, which shows a success hint
 * and closes the screen, or a command whose first word changes stored settings, files or databases
 * and usually ends the process with System.exit. onCreate wires the back and submit buttons, takes
 * LocalDB and Debug from GlobalCache, and pre-fills the box from the launch parameters. In config
 * mode, submitting writes the whole text back to the config file instead of running commands.
 * mHandler passes POST_KVCODE message bodies to onPostDataResp, which only shows them as a debug
 * hint.
 */
package com.elnelor.ulovebb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnelor.ai.AppData;
import com.elnelor.ai.PostData;
import com.elnelor.common.CacheDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

public class SuggestActivity extends fsActivity {

    Button btnBack;
    Button btnSubmit;
    TextView textHint;
    TextView textQQ;
    EditText editSuggest;

    LocalDatabase LocalDB;
    DebugCls Debug;
    /**
     * Set from Param1 in onCreate. When true, submitting saves the text as the config file.
     */
    boolean editConfig = false;
    String testUrl = "";
    View.OnClickListener onbtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    View.OnClickListener onbtnSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String text = editSuggest.getText().toString().trim();
                // Empty input does nothing and keeps the screen open.
                if (StrCls.isEmpty(text)) { return; }
                String fnc = "";
                // The text is split on spaces into up to ten parts. The first part picks the
                // command, compared by compareCase, and later parts are its arguments.
                String[] Params = StrCls.splitString(text, " ", 10);
                fnc = Params[0];

                // Config mode is checked before every command word, and the whole text, not just
                // its first word, is written to appPath + rootFile.
                if (editConfig) {
                    String path = AppData.appPath + AppData.rootFile;
                    FileCls.writeTextFile(path, text);
                    System.exit(0);
                } else if (StrCls.compareCase(fnc, "exit") == 0) {
                    System.exit(0);
                } else if (StrCls.compareCase(fnc, "set") == 0) {
                    // For example, "set a.ini Sec Key Val" passes appPath + "a.ini", "Sec", "Key"
                    // and "Val" to writeIniFile, unless the file name is hwp8, which exits first.
                    String file = Params[1];
                    if (StrCls.compareCase(file, "hwp8") == 0) {
                        LocalDB.SetSystemConfig("termctrl", Params[1]);
                        System.exit(0);
                    }
                    file = AppData.appPath + file;
                    FileCls.writeIniFile(file, Params[2], Params[3], Params[4]);
                } else if (StrCls.compareCase(fnc, "reset") == 0) {
                    // Clears VIP and cache data, every local table and the listed files, then
                    // exits.
                    AppData.clearVip();
                    AppData.clearCache();
                    LocalDB.DeleteAllTable();
                    CacheDB.deleteFile("mybook.ini");
                    CacheDB.deleteFile("MannualOpen.ini");
                    CacheDB.deleteFile("vip.ini");
                    CacheDB.deleteFile("user.ini");
                    CacheDB.deleteFile(AppData.rootFile);
                    System.exit(0);
                } else if (StrCls.compareCase(fnc, "ulove") == 0) {
                    AppData.setMannualOpen();
                    System.exit(0);
                } else if (StrCls.compareCase(fnc, "test") == 0) {
                    LocalDB.SetSystemConfig("test", "1");
                    // Always stores test=1. Any argument other than "1" is also split by FileCls
                    // into a path and a file name, stored as rootPath and rootFile.
                    if (!StrCls.isEquals(Params[1], "1")) {
                        String rootPath = FileCls.extractFilePath(Params[1], false);
                        String rootFile = FileCls.extractFileName(Params[1]);
                        LocalDB.SetSystemConfig("rootPath", rootPath);
                        LocalDB.SetSystemConfig("rootFile", rootFile);
                    }
                    System.exit(0);
                } else if (StrCls.compareCase(fnc, "rootPath") == 0) {
                    AppData.saveCache("System", "rootPath", Params[1]);
                    System.exit(0);
                } else if (StrCls.compareCase(fnc, "rootFile") == 0) {
                    AppData.saveCache("System", "rootFile", Params[1]);
                    System.exit(0);
                } else if(StrCls.compareCase(fnc, "show")==0){
                    // show keeps the screen open. "root" shows the root path in textQQ; "log"
                    // loads this user's log into the box and copies it. Any other argument falls
                    // through to finish().
                    if(StrCls.isEquals(Params[1], "root")){
                        String root = AppData.rootPath + "/" + AppData.rootFile;
                        textQQ.setText(root);
                        return;
                    }else if(StrCls.isEquals(Params[1], "log")){
                        String logFile = AppData.appPath + AppData.getUserId() + ".log";
                        String log = FileCls.loadTextFile(logFile);
                        editSuggest.setText(log);
                        copyTo(log);
                        showPopHint("日志复制成功");
                        return;
                    }
                } else {
                    // Any text whose first word is not a command counts as a plain message; the
                    // hint is set just before finish() closes the screen.
                    textHint.setText("留言成功");
                }

                // Reached by set without hwp8, by plain messages and by show with an unknown
                // argument.
                finish();
            } catch (Exception ex) {
                // An exception skips finish(), so the screen stays open.
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener onExitSystem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Ends the whole process, not only this activity.
                System.exit(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                // Only POST_KVCODE messages are handled, and their obj must be a String, or the
                // cast throws and is caught below.
                if (msg.what == PostData.POST_KVCODE) {
                    String body = (String) msg.obj;
                    onPostDataResp(body);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        btnBack = findViewById(R.id.btnBack);
        btnSubmit = findViewById(R.id.btnSubmit);
        textHint = findViewById(R.id.textHint);
        textQQ = findViewById(R.id.textQQ);
        editSuggest = findViewById(R.id.editSuggest);
        btnBack.setOnClickListener(onbtnBackClick);
        btnSubmit.setOnClickListener(onbtnSubmitClick);

        // Must be assigned before any submit, since several command branches use LocalDB.
        LocalDB = GlobalCache.LocalDB;
        Debug = GlobalCache.Debug;
        textHint.setText("");
        // getParam() has to run first, because Param1 and Param2 are read right after it.
        getParam();
        editConfig = StrCls.strToBool(Param1);
        testUrl = Param2;
        // Pre-fill order: the config file, then Param2, then a test command. For example, rootPath
        // "/r" and rootFile "f.ini" give "test /r/f.ini".
        if (editConfig) {
            String path = AppData.appPath + AppData.rootFile;
            String text = FileCls.loadTextFile(path);
            editSuggest.setText(text);
        }else if(!StrCls.isEmpty(testUrl)){
            editSuggest.setText(testUrl);
        }else if(AppData.testMode){
            String test = String.format("test %s/%s", AppData.rootPath, AppData.rootFile);
            editSuggest.setText(test);
        }

        String appInfo = AppData.getAppInfo("Suggest");
        // "show root" can later replace this text.
        textQQ.setText(appInfo);
    }

    void onPostDataResp(String body) {
        // Only shows the response body as a debug hint.
        GlobalCache.Debug.ShowHint("onPostDataResp:" + body);
    }

}
