/*
 * Shows the current book category as a grid of books, with a search or refresh button, an optional
 * delete mode and buy buttons for paid groups. onCreate reads its starting state from the shared
 * GlobalCache.LocalDB, builds an HttpUpdate that reports to mHandler, and calls refreshBookList.
 * refreshBookList either fills the grid at once through showBookList or starts an update check.
 * mHandler passes the check and download results to CheckSuccess, DownloadFinish or
 * DownloadSuccess, which use enterBookIndex to decide between opening a book and rebuilding the
 * grid. bookList, bookCount, delMode and fastFindIndex are shared by the click handlers, the grid
 * adapter and these callbacks.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.CacheDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.BOOK_ITEM;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.uictrl.SimpleAdapter;
import com.elnelor.ulovebb.databinding.ActivityBookListBinding;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends fsActivity {
    ActivityBookListBinding b;

    LocalDatabase LocalDB;
    /**
     * The fast-find list puts an "all" entry at row 0, so row n maps to fastFindList[n - 1]; for
     * example, row 3 is fastFindList[2].
     */
    static int PROVINCE_START_INDEX = 1;

    DebugCls Debug;

    String bookId;
    String bookConfig;

    /**
     * bookCount is the count returned by getBookItemList for this list, and GrideViewAdapter sizes
     * its arrays by it, so the two must always be refilled together.
     */
    List<BOOK_ITEM> bookList = new ArrayList<BOOK_ITEM>();
    int bookCount;
    /**
     * A new adapter is created by every CreateGridView call, so check marks and lock icons on the
     * old cells are lost whenever the grid is rebuilt.
     */
    private GrideViewAdapter gridAdapter;

    HttpUpdate httpUpdate;

    /**
     * Holds the index of the book waiting for an update check to finish, or -1 when only the list
     * is being refreshed.
     */
    int enterBookIndex;
    boolean delMode;

    boolean adFlag;
    int stackLevel;

    SimpleAdapter fastFindAdapter;
    List<KEY_VALUE> fastFindList = new ArrayList<KEY_VALUE>();
    /**
     * Stays 0 unless this is the enbook or movie list, and that switches btnFind from search to
     * refresh.
     */
    int fastFindCount;
    /**
     * Holds the index into fastFindList of the active filter, or -1 for no filter; showBookList
     * reads it.
     */
    int fastFindIndex = -1;
    /**
     * Is non-empty only while the search field is open, and keeps the title to restore when it
     * closes.
     */
    String lastTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must be set before any use of b below.
        b = DataBindingUtil.setContentView(this, R.layout.activity_book_list);

        b.btnBack.setOnClickListener(onbtnBackClick);
        b.btnDel.setOnClickListener(onbtnDelClick);
        b.btnFind.setOnClickListener(onbtnFindClick);
        b.btnDelAll.setOnClickListener(onbtnDelAllClick);

        b.btnScanPay.setOnClickListener(onbtnScanPayClick);
        b.btnWeChat.setOnClickListener(onbtnWeChatClick);
        b.btnTaobao.setOnClickListener(onbtnTaobaoClick);
        b.btnService.setOnClickListener(onbtnServiceClick);

        // The fields read from LocalDB here (bookName, bookConfig, bookRoot, configSize and
        // others) are what the opening screen or enterBook left there.
        LocalDB = GlobalCache.LocalDB;

        Debug = GlobalCache.Debug;

        delMode = false;
        b.deleteBar.setVisibility(View.INVISIBLE);
        b.editKeyword.setVisibility(View.INVISIBLE);
        b.fastFindList.setVisibility(View.INVISIBLE);
        b.btnFind.setVisibility(View.INVISIBLE);

        // The service QR image starts hidden and is only toggled by btnService.
        b.imgService.setVisibility(View.INVISIBLE);
        setImage(b.imgService, "wechat_service.jpg");

        bookCount = 0;

        bookConfig = LocalDB.bookConfig;
        bookId = LocalDB.getBookId();
        adFlag = false;

        // bookName holds a comma-separated title and subtitle, split into at most two parts; only
        // the first part is the title.
        String[] params = StrCls.splitString(LocalDB.bookName, ",", 2);
        b.textTitle.setText(params[0]);
        // Delete is offered only for the "mybook" list, records only under a mall root, and search
        // is hidden during review time.
        setViewVisible(b.btnDel, StrCls.isEquals(bookId, "mybook"));
        setViewVisible(b.btnRecord, LocalDB.rootType.equals("mall"));
        setViewVisible(b.btnFind, !AppData.isReviewTime());

        // Only the enbook and movie lists get a fast-find list. Under a movie root it holds movie
        // categories, otherwise provinces, and its size drives fastFindCount.
        if (StrCls.isEquals(bookId, "enbook") || StrCls.isEquals(bookId, "movie")) {
            if (LocalDB.isMovieRoot()) {
                fastFindCount = LocalDB.LoadMovieFastFindList(fastFindList);
            } else {
                fastFindCount = LocalDB.LoadProvinceList(fastFindList);
            }
            setButtonImage(b.btnFind, "btn_find.png");
            b.btnDelAll.setText(LocalDB.isMovieRoot()?"显示所有电影":"显示所有英语课本");
            initFastFindList();

            b.editKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            b.editKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        closeKeybord(BookListActivity.this);
                        searchBook();
                        setViewHidden(b.editKeyword, true);
                        setViewHidden(b.fastFindList, true);
                    }

                    // Returning false leaves the IME action to the default handling as well.
                    return false;
                }
            });
        } else {
            setButtonImage(b.btnFind, "btn_refresh.png");
        }

        // The buy bar appears only for a book that has a group name, outside review time, and
        // whose name does not contain a free marker in Chinese or English.
        if (!StrCls.isEmpty(LocalDB.getGroupName(bookId)) && !AppData.isReviewTime()
                    && !StrCls.find(LocalDB.bookName, "免费")
                && !StrCls.find(LocalDB.bookName, "Free")) {
            // All buttons are hidden first, and only the keys "alipay", "wechat" and "taobao" from
            // the buyButton list are shown again with their labels. Other keys are ignored, and
            // btnService stays hidden.
            b.btnScanPay.setVisibility(View.GONE);
            b.btnWeChat.setVisibility(View.GONE);
            b.btnTaobao.setVisibility(View.GONE);
            b.btnService.setVisibility(View.GONE);

            List<KEY_VALUE_INFO> buttonList = new ArrayList<>();
            int buttonCount = AppData.getButtonList("buyButton", buttonList);
            for (int i = 0; i < buttonCount; i++) {
                String key = buttonList.get(i).key;
                if (StrCls.isEquals(key, "alipay")) {
                    b.btnScanPay.setVisibility(View.VISIBLE);
                    b.btnScanPay.setText(buttonList.get(i).val);
                } else if (StrCls.isEquals(key, "wechat")) {
                    b.btnWeChat.setVisibility(View.VISIBLE);
                    b.btnWeChat.setText(buttonList.get(i).val);
                } else if (StrCls.isEquals(key, "taobao")) {
                    b.btnTaobao.setVisibility(View.VISIBLE);
                    b.btnTaobao.setText(buttonList.get(i).val);
                }
            }

            b.bottomBar.setVisibility(View.VISIBLE);
        } else {
            b.bottomBar.setVisibility(View.GONE);
        }

        String config = LocalDB.bookConfig;
        String bookRoot;
        // A category id is its own book root, and a group id also gets its config path from its
        // id; for example, bookId "abc" gives "/abc/abc.ini". Other ids find the root through the
        // type of their group.
        if (LocalDB.isCategoryId(bookId)) {
            bookRoot = LocalDB.GetBookRoot(bookId);
            if (LocalDB.isGroupId(bookId)) {
                config = String.format("/%s/%s.ini", bookId, bookId);
            }
        } else {
            String groupId = LocalDB.getGroupId(bookId);
            String type = LocalDB.getBookType(groupId);
            bookRoot = LocalDB.GetBookRoot(type);
        }
        // mHandler is passed in so that check and download results come back to this activity's
        // handler.
        httpUpdate = new HttpUpdate(bookRoot, BaseDB.DataPath, config, LocalDB.updateRes, mHandler);
        enterBookIndex = -1;
        // This either builds the grid now or leaves it to mHandler once the update check reports
        // back.
        refreshBookList(false);

        //cache book will auto into delete mode and disable the delete button
        if (StrCls.isEquals(LocalDB.bookFunc, "cache")) {
            delMode = true;
            setViewVisible(b.deleteBar, delMode);
            // The grid is built here only when the list needed no update check.
            if (gridAdapter != null) gridAdapter.setCheckVisible(delMode);
            b.btnDel.setVisibility(View.INVISIBLE);
        }
    }

    private void initFastFindList() {
        // Row clicks go to onFastFindListItemClick, which reads the row position from the view
        // tag.
        fastFindAdapter = new SimpleAdapter(this, onFastFindListItemClick);
        b.fastFindList.setAdapter(fastFindAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        b.fastFindList.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        b.fastFindList.addItemDecoration(itemDecoration);

        getFastFindList();
    }

    View.OnClickListener onFastFindListItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            try{
                // The tag is the third argument that getFastFindList gave addItem: 0 for "all",
                // and i+1 for fastFindList[i].
                int pos = StrCls.strToInt(v.getTag().toString());

                setViewHidden(b.fastFindList, true);
                setViewHidden(b.editKeyword, true);
                closeKeybord(BookListActivity.this);

                if (pos == 0) {
                    lastTitle = "";
                    showAllBook();
                    return ;
                }

                // The movie and province branches differ only in the title. Both set the filter
                // index and refresh, and showBookList then applies the filter.
                if (LocalDB.isMovieRoot()) {
                    String title = "搜索：" + fastFindList.get(pos-PROVINCE_START_INDEX).key;
                    b.textTitle.setText(title);
                    // lastTitle is cleared so the next find click opens the search fresh and does
                    // not restore an old title.
                    lastTitle = "";
                    fastFindIndex = pos-PROVINCE_START_INDEX;
                    refreshBookList(false);
                    setViewHidden(b.bottomBar, false);
                    return;
                }

                String title = fastFindList.get(pos-PROVINCE_START_INDEX).key+"英语";
                b.textTitle.setText(title);
                lastTitle = "";
                fastFindIndex = pos-PROVINCE_START_INDEX;
                refreshBookList(false);
                setViewHidden(b.bottomBar, false);
            } catch (Exception ignored) {
            }
        }
    };

    public void getFastFindList() {
        // Row 0 is the "all" entry with tag 0, and each list item i gets tag i+1 to match
        // PROVINCE_START_INDEX.
        fastFindAdapter.addItem(LocalDB.isMovieRoot()?"所有电影":"全国课本", "", 0);
        for(int i=0; i<fastFindCount; i++) {
            fastFindAdapter.addItem(fastFindList.get(i).key,"", i+1);
        }

        fastFindAdapter.notifyDataSetChanged();
    }

    View.OnClickListener onbtnWeChatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                LocalDB.bookName = b.textTitle.getText().toString();

                // Merges the tag of every listed book into one value with StrCls.setBit, and
                // passes it to the pay URL with the group id.
                int tag = 0;
                for (int i = 0; i < bookCount; i++) {
                    tag = StrCls.setBit(tag, bookList.get(i).tag, 1);
                }

                String groupId =LocalDB.getGroupId(bookId);
                String url = LocalDB.getVipUrl("payUrl", "wechat", "book", groupId, tag);
                showActivity(WebActivity.class, 0, "微信扫码购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnTaobaoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int tag = 0;
                for (int i = 0; i < bookCount; i++) {
                    tag = StrCls.setBit(tag, bookList.get(i).tag, 1);
                }

                String groupId =LocalDB.getGroupId(bookId);
                String url = LocalDB.getVipUrl("payUrl", "taobao", "book", groupId, tag);
                showActivity(WebActivity.class, 0, "淘宝购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnServiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Shows or hides the service QR image on each press.
                switchHidden(b.imgService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnScanPayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                LocalDB.bookName = b.textTitle.getText().toString();

                int tag = 0;
                for (int i = 0; i < bookCount; i++) {
                    tag = StrCls.setBit(tag, bookList.get(i).tag, 1);
                }
                String groupId =LocalDB.getGroupId(bookId);
                String url = LocalDB.getVipUrl("payUrl", "alipay", "book", groupId, tag);
                showActivity(WebActivity.class, 0, "支付宝扫码购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnFindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With no fast-find list the button forces a full refresh, which deletes the
                // cached config first.
                if (fastFindCount == 0) {
                    refreshBookList(true);
                    return;
                }

                // A saved title means the search UI is open. This press closes it and restores the
                // title.
                if (!StrCls.isEmpty(lastTitle)) {
                    closeKeybord(BookListActivity.this);
                    setViewVisible(b.editKeyword, false);
                    b.textTitle.setText(lastTitle);
                    lastTitle = "";

                    b.fastFindList.setVisibility(View.INVISIBLE);
                    return;
                }

                // Opening the search saves the current title, clears it to make room for the
                // keyword field, and toggles the fast-find list.
                lastTitle = b.textTitle.getText().toString();

                setViewVisible(b.editKeyword, true);
                b.textTitle.setText("");
                switchHidden(b.fastFindList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnDelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // An empty list has nothing to select, so the press only deletes mybook.ini and
                // does not enter delete mode.
                if (bookCount == 0) {
                    CacheDB.deleteFile("mybook.ini");
                    return ;
                }

                // Each press toggles delete mode. Entering it resets the delete counter text to 0
                // and shows unchecked boxes on every cell.
                delMode = !delMode;
                if (!delMode) {
                    b.btnDel.setText("删除");
                } else {
                    b.btnDel.setText("取消");
                    b.btnDelAll.setText("删除(0)");
                }
                setViewVisible(b.deleteBar, delMode);

                gridAdapter.setCheckVisible(delMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnDelAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // With nothing checked, no confirmation dialog is shown.
                if (gridAdapter.getSelectCount() == 0) {
                    return;
                }

                confirmDlg("提示", "确认要删除选中的课本吗？", onConfirmDelAllClick, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onConfirmDelAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Deletes every checked book from LocalDB, then leaves delete mode and rebuilds
                // the grid from the data left.
                for (int i = 0; i < bookCount; i++) {
                    if (!gridAdapter.getChecked(i)) {
                        continue;
                    }
                    LocalDB.deleteBook(bookList.get(i).bookId);
                }

                delMode = false;
                b.btnDel.setText("删除");
                setViewVisible(b.deleteBar, delMode);

                gridAdapter.setCheckVisible(delMode);
                showBookList();
                // bookCount here is the count after showBookList has reloaded the list, so
                // mybook.ini is removed only when no book is left.
                if (bookCount == 0) {
                    CacheDB.deleteFile("mybook.ini");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onRefreshTimer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                GUISendMessage(mHandler, 11111, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Must be called after bookList and bookCount are refilled, because the new adapter builds
     * every cell from them; it uses 5 columns on a pad and 3 otherwise.
     */
    void CreateGridView(GridView gridview) {
        if (anUtils.isPad()) {
            gridview.setNumColumns(5);
        } else {
            gridview.setNumColumns(3);
        }

        gridview.setAdapter(gridAdapter = new GrideViewAdapter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int i, long id) {
                try {
                    // The grid position is also the index into bookList and the adapter arrays.
                    onBookCellClick(i);
                } catch (Exception e) {
                }
            }
        });
        gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> gridView, View view, int i, long rowid) {
                System.out.printf("Test");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unconsumed, so they start no action of their
                // own.
                return false;
            }
        });
    }

    /**
     * Builds every cell view once in the constructor, and getView returns those same views without
     * recycling convertView. The lock and check images therefore live on fixed views, and
     * itemChecked runs parallel to them by index.
     */
    public class GrideViewAdapter extends BaseAdapter{
        View itemViews[];
        boolean itemChecked[];

        public GrideViewAdapter(){
            itemViews = new View[bookCount];
            itemChecked = new boolean[bookCount];
            for (int i=0; i<itemViews.length; ++i){
                BOOK_ITEM book = bookList.get(i);

                // The first part of bookName becomes the cell title and the second part the
                // subtitle.
                String params[] = StrCls.splitString(book.bookName, ",", 2);
                itemViews[i] = makeItemView(params[0], params[1], book.image, book.locked, i);
                itemChecked[i] = false;
            }
        }

        public int getCount() {
            return itemViews.length;
        }

        public View getItem(int position) {
            return itemViews[position];
        }

        public long getItemId(int position) {
            return position;
        }

        private View makeItemView(String strTitle, String strText, String strResource, boolean locked, int index) {
            LayoutInflater inflater = (LayoutInflater) BookListActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, since the GridView attaches the returned view itself.
            View itemView = inflater.inflate(R.layout.book_cell, null);

            ImageView imgLock = (ImageView) itemView.findViewById(R.id.imgLock);
            setViewVisible(imgLock, locked);

            ImageView imgView = (ImageView) itemView.findViewById(R.id.imgBook);
            imgView.setImageBitmap(anUtils.getImageFileOrRes(strResource));

            TextView textView = (TextView) itemView.findViewById(R.id.textView);
            textView.setText(strTitle);

            textView = (TextView) itemView.findViewById(R.id.textView2);
            // An empty subtitle hides the second text line rather than showing blank text.
            if (!StrCls.isEmpty(strText)) {
                textView.setText(strText);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }

            ImageView imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            setViewVisible(imgCheck, false);

            return itemView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return itemViews[position];
        }

        public void setItemLock(int pos, boolean locked) {
            ImageView imgLock = (ImageView) this.getItem(pos).findViewById(R.id.imgLock);
            if (locked) {
                imgLock.setVisibility(View.VISIBLE);
            } else {
                imgLock.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Showing the checks also resets every check image to unchecked; hiding them changes only
         * their visibility.
         */
        void setCheckVisible(boolean visible) {
            ImageView check;
            for (int i=0; i<this.getCount(); i++) {
                check = (ImageView)itemViews[i].findViewById(R.id.imgCheck);
                setViewVisible(check, visible);
                if (visible) {
                    setImage(check, R.drawable.check_n);
                }
            }
        }

        /**
         * Keeps the flag and the image in step, so getChecked and the screen agree.
         */
        void setChecked(int index, boolean checked) {
            ImageView check = (ImageView)itemViews[index].findViewById(R.id.imgCheck);
            itemChecked[index] = checked;
            if (checked) {
                setImage(check, R.drawable.check_p);
            } else{
                setImage(check, R.drawable.check_n);
            }
        }

        boolean getChecked(int index) {
            return itemChecked[index];
        }

        /**
         * Counts up to bookCount, which equals the array length because the adapter was built from
         * it. For example, 3 checked cells give 3, shown as "删除(3)".
         */
        int getSelectCount() {
            int count = 0;
            for (int i = 0; i < bookCount; i++) {
                if (itemChecked[i]) {
                    count++;
                }
            }

            return count;
        }
    }

    void onBookCellClick(int index) {
        try {
            if (delMode) {
                // In delete mode a tap only toggles the cell's check and updates the count on the
                // delete button.
                gridAdapter.setChecked(index, !gridAdapter.getChecked(index));
                int Count = gridAdapter.getSelectCount();
                b.btnDelAll.setText(String.format("删除(%d)", Count));
                return;
            }

            BOOK_ITEM book = bookList.get(index);
            // The group type of the current list decides both the lock rule below and the book
            // root.
            String type = LocalDB.getGroupType(bookId);

            // Locked picture books cannot be opened outside review time.
            if (StrCls.isEquals(type, "pic") && book.locked && !AppData.isReviewTime()) {
                msgDlg("该绘本需要付费购买才能使用。");
                return;
            }

            // Items with tag 12 or more open a nested BookListActivity instead of a book. Their
            // id, name and config are written to LocalDB first, because onCreate reads them from
            // there; a tag of 3, for example, falls through to the normal path.
            if (book.tag >= 12) {
                LocalDB.groupId = book.bookId;
                LocalDB.setBookId(book.bookId);
                LocalDB.bookName = book.bookName;
                LocalDB.bookConfig = book.bookConfig;
                LocalDB.configSize = book.configSize;

                LocalDB.bookRoot = LocalDB.GetBookRoot(type);
                showActivity(BookListActivity.class, 0);
                return;
            }
            //正常选取课本
            // With a book root set, the book is not opened straight away. Its index is kept in
            // enterBookIndex, and CheckSuccess or DownloadFinish enter it once mHandler reports
            // the update result. With an empty root the book opens at once.
            if (!StrCls.isEmpty(LocalDB.bookRoot)) {
                LocalDB.bookRoot = LocalDB.GetBookRoot(type);
                String bookConfig = book.bookConfig;
                enterBookIndex = index;
                httpUpdate.checkUpdate(LocalDB.bookRoot, LocalDatabase.DataPath, bookConfig, book.configSize);
                return;
            }

            enterBook(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void refreshBookList(boolean refreshAll) {
        int configSize;
        // A list refresh enters no book when its update check ends.
        enterBookIndex = -1;
        // Without a book root, during review time, or for "mybook", the list is built from local
        // data with no update check.
        if (StrCls.isEmpty(LocalDB.bookRoot) || AppData.isReviewTime() || StrCls.isEquals(bookId, "mybook")) {
            showBookList();
            return;
        }

        // At a configSize of -100 or lower, neither the check nor the grid build happens here.
        if (LocalDB.configSize > -100) {
            configSize = LocalDB.configSize;
            // A full refresh deletes the cached bookId.ini and passes 1 instead of the stored
            // size.
            if (refreshAll) {
                FileCls.deleteFile(bookId+".ini");
                configSize = 1;
            }

            // A negative result from checkUpdate shows a 30-second wait message until mHandler
            // reports back.
            if (0 > httpUpdate.checkUpdate(configSize, "")) {
                showWaitInfo("请等待...", 30);
            }
        }
    }

    void showBookList() {
        String keyword = "";
        // With a fast-find filter active, movie lists use the item value directly, and other lists
        // pass it through addMyBookToFilter. With no filter the keyword stays empty.
        if (fastFindIndex >= 0) {
            if (LocalDB.isMovieRoot()) {
                keyword = fastFindList.get(fastFindIndex).val;
            } else {
                keyword = LocalDB.addMyBookToFilter(fastFindList.get(fastFindIndex).val);
            }
        }

        bookList.clear();
        bookCount = LocalDB.getBookItemList(bookId, keyword, bookList);
        CreateGridView(b.bookList);
    }

    void searchBook() {
        String keyword = b.editKeyword.getText().toString();
        keyword = keyword.replaceAll("　","");
        bookList.clear();
        bookCount = LocalDB.getBookItemList(bookId, keyword, bookList);
        CreateGridView(b.bookList);
    }

    void showAllBook() {
        setViewHidden(b.editKeyword, true);

        String[] params = StrCls.splitString(LocalDB.bookName, ",", 2);
        b.textTitle.setText(params[0]);
        // Clears the filter and forces a full refresh. The bottom bar, shown when a fast-find item
        // is chosen, is hidden again.
        fastFindIndex = -1;
        refreshBookList(true);

        setViewHidden(b.bottomBar, true);
    }

    void CheckSuccess() {
        try {
            Debug.ShowHint(String.format("fileCount:%d,totalSize:%d", httpUpdate.totalCount, httpUpdate.totalSize));

            // If files need downloading, they are downloaded first and DownloadFinish continues
            // later. Otherwise the pending book is opened at once if its index is still in range,
            // or else the grid is rebuilt.
            if (httpUpdate.totalCount > 0) {
                showWaitInfo("请等待...", 60);
                httpUpdate.start();
            } else {
                //没有文件下载
                if (enterBookIndex >= 0 && enterBookIndex < bookCount) {
                    enterBook(enterBookIndex);
                } else {
                    showBookList();
                }
                clearWaitInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void DownloadFinish() {
        try {
            Debug.ShowHint("DownloadFinish");
            // Makes the same choice as CheckSuccess after the download, but checks only that the
            // index is not negative.
            if (enterBookIndex < 0) {
                showBookList();
            } else {
                enterBook(enterBookIndex);
            }
            clearWaitInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void DownloadSuccess() {
        Debug.ShowHint("DownloadSuccess");
        // Shows the progress as a percentage; for example, 45 gives "请等待[45%]...", where %% prints
        // a literal percent sign.
        setWaitInfo(String.format("请等待[%d%%]...", httpUpdate.getProgress()));
    }

    /**
     * Copies the chosen item into LocalDB before the next activity starts, since those activities
     * read the current book from there.
     */
    void enterBook(int index) {
        BOOK_ITEM book = bookList.get(index);

        //set new bookId and change the book config
        LocalDB.setBookId(book.bookId);
        LocalDB.setBookName(book.bookName);
        LocalDB.bookTag = book.tag;
        LocalDB.bookConfig = book.bookConfig;
        LocalDB.configSize = book.configSize;

        String type = LocalDB.getGroupType(book.bookId);
        // A movie root wins over the group type. Then wave, video and paypic books open the track
        // screen, pic books read directly, and all others open exam mode during review time or for
        // an exam book, or the normal book screen otherwise.
        if (LocalDB.isMovieRoot()) {
            showActivity(MovieBookActivity.class, 0);
        } else if (StrCls.isEquals(type, "wave") || StrCls.isEquals(type, "video") || StrCls.isEquals(type, "paypic")) {
            showActivity(TrackActivity.class, 0);
        } else if (StrCls.isEquals(type, "pic")) {
            enterPicBook(-1);
        } else {
            if (AppData.isReviewTime() || LocalDB.isBookFunc("exam")) {
                showActivity(ExamBookActivity.class, 0);
            } else {
                showActivity(BookActivity.class, 0);
            }
        }
    }

    void enterPicBook(int lockIndex) {
        //read book config
        if (LocalDB.openBookConfig(LocalDB.getBookId()) != true) {
            msgDlg("openBookConfig failed");
            return;
        }
        if (LocalDB.openReadConfig(LocalDB.getBookId()) != true) {
            msgDlg("openReadConfig failed");
            return;
        }

        LocalDB.readStatus = 0;
        LocalDB.getUIInfo();

        int startPage = LocalDB.getFirstPage();
        LocalDB.setPage(startPage);

        // A lock applies only when lockIndex is 0 or more and the book is neither paid nor free.
        // For example, lockIndex 2 locks from the start page of lesson 2. The call from enterBook
        // passes -1, so it clears both lock fields.
        boolean isPayBook = LocalDB.isBookPay(LocalDB.getBookId()) || LocalDB.isFreeBook(LocalDB.getBookId());
        if (lockIndex >= 0 && !isPayBook) {
            LocalDB.lockLesson = lockIndex;
            List<LESSON_INFO> lessonList = LocalDB.getLessonList();
            LocalDB.lockPage = lessonList.get(lockIndex).startPage;
        } else{
            LocalDB.lockPage = -1;
            LocalDB.lockLesson = -1;
        }

        //ReadPage
        showActivity(ReadActivity.class, 0);
    }

    /**
     * Created with no Looper argument while the activity is constructed, so messages run on the
     * main thread and may touch views. Codes other than the three HttpUpdate results are taken as
     * wait text in msg.obj.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == HttpUpdate.CHECK_SUCCESS) {
                    CheckSuccess();
                } else if (msg.what == HttpUpdate.DOWNLOAD_FINISH) {
                    DownloadFinish();
                } else if (msg.what == HttpUpdate.DOWNLOAD_SUCCESS) {
                    DownloadSuccess();
                }
                else{
                    setWaitInfo((String)msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
