/*
 * Looks up the layout's buttons, search field, lists and bars once by id and keeps each one in a
 * public final field for the activity. LayoutBinding gets the component and root first, and then
 * each lookup runs once in the constructor.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_book_list.xml that its activity uses. */
public abstract class ActivityBookListBinding extends LayoutBinding {
  public final Button btnBack;
  public final TextView textTitle;
  public final ImageButton btnFind;
  public final Button btnRecord;
  public final Button btnDel;
  public final Button btnService;
  public final EditText editKeyword;
  /**
   * The two lists differ in kind: fastFindList is a RecyclerView and bookList a GridView, so each
   * needs its own adapter type.
   */
  public final RecyclerView fastFindList;
  public final ImageView imgService;
  public final GridView bookList;
  /**
   * deleteBar and bottomBar are typed as LinearLayout, so the views under those ids must be
   * LinearLayout or a subclass of it.
   */
  public final LinearLayout deleteBar;
  public final Button btnDelAll;
  public final LinearLayout bottomBar;
  public final Button btnScanPay;
  public final Button btnWeChat;
  public final Button btnTaobao;

  /**
   * Each findViewById result is cast to its field's type, so a view of another class under that id
   * throws ClassCastException here; an id absent from the layout leaves its field null.
   */
  protected ActivityBookListBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    btnBack = root.findViewById(R.id.btnBack);
    textTitle = root.findViewById(R.id.textTitle);
    btnFind = root.findViewById(R.id.btnFind);
    btnRecord = root.findViewById(R.id.btnRecord);
    btnDel = root.findViewById(R.id.btnDel);
    btnService = root.findViewById(R.id.btnService);
    editKeyword = root.findViewById(R.id.editKeyword);
    fastFindList = root.findViewById(R.id.fastFindList);
    imgService = root.findViewById(R.id.imgService);
    bookList = root.findViewById(R.id.bookList);
    deleteBar = root.findViewById(R.id.deleteBar);
    btnDelAll = root.findViewById(R.id.btnDelAll);
    bottomBar = root.findViewById(R.id.bottomBar);
    btnScanPay = root.findViewById(R.id.btnScanPay);
    btnWeChat = root.findViewById(R.id.btnWeChat);
    btnTaobao = root.findViewById(R.id.btnTaobao);
  }
}
