/*
 * Base activity that gives screens helpers for building widgets in code, placing them in a
 * ConstraintLayout, showing dialogs, toasts and a wait spinner, passing string parameters between
 * activities, and running timers. Each show* helper creates a widget, styles it and hands it to
 * the setPosSize chain before adding it to the given layout. The bdp overloads convert coordinates
 * with anUtils.getPx and then set top and left margins against the layout's top-left corner. The
 * wait spinner is shared by showWaitInfo, bHandler, waitTimeout and clearWaitInfo through
 * waitDialog and waitId. Timers added through setTimer are kept in timers so that onDestroy can
 * stop them.
 */
package com.elnelor.ulovebb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;

import java.util.ArrayList;
import java.util.List;

public class fsActivity extends AppCompatActivity {
    /**
     * Time in milliseconds when the wait dialog was last shown; showWaitInfo sets it, and
     * waitTimeout and clearWaitInfo reset it to 0.
     */
    long uiLockTime=0;
    int  lockTimeout=30;       // seconds

    ProgressDialog waitDialog;
    /**
     * Identifies the current wait dialog showing; a timeout message only dismisses the dialog when
     * its payload equals this value.
     */
    String         waitId="";
    /**
     * Message code that the wait timer posts to bHandler, which routes it to waitTimeout.
     */
    static int MSG_WAIT_TIMER = 10;

    boolean            closed= true;

    /**
     * Filled by getParam from the launching intent's extras under the keys Param1, Param2 and
     * Param3; never null after getParam finds a bundle.
     */
    String Param1="";
    String Param2="";
    String Param3="";

    int   textColor = Color.BLACK;
    int   textSize  = 12;

    /**
     * Timers created through setTimer, kept so onDestroy can stop each one when the screen goes
     * away.
     */
    final List<fsTimer> timers = new ArrayList<>();

    // closes the activity when the back button is clicked
    View.OnClickListener onbtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Any exception from finish is printed and swallowed, so a click never crashes the
                // screen.
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Screen height and width come from anUtils.dpHeight and dpWidth.
     */
    int Bottom(){
        return anUtils.dpHeight;
    }

    int Right(){
        return anUtils.dpWidth;
    }

    /**
     * Integer division truncates, so a width of 361 gives a centre of 180.
     */
    int centerX(){
        return anUtils.dpWidth/2;
    }

    int centerY(){
        return anUtils.dpHeight/2;
    }

    /**
     * Passes each coordinate through anUtils.getDp and wraps the pair in a CGPoint.
     */
    public CGPoint DP(float x,float y){
        float dpx=anUtils.getDp(x);
        float dpy=anUtils.getDp(y);
        return new CGPoint(dpx,dpy);
    }

///////////////////////////////////////////////////////
//
// set pos and size
///////////////////////////////////////////////////////

    public void setPosSize(View     TView,
                           int      Ox,
                           int      Oy,
                           int      W,
                           int      H,
                           ConstraintLayout cl){
        // A null view is ignored, so callers may pass the result of a lookup that failed.
        if (TView==null)
            return;
        ConstraintLayout.LayoutParams cLayParam;
        // With both sizes 0, the width and height are copied from the view's current layout params
        // and only the position changes; setPos relies on this.
        if (W==0 && H==0)
            cLayParam=new ConstraintLayout.LayoutParams(TView.getLayoutParams());
        else
            cLayParam=new ConstraintLayout.LayoutParams(W,H);
        // Anchors the view's top and left to the layout's id, so the margins act as an absolute
        // offset from the layout's top-left corner.
        cLayParam.topToTop  =cl.getId();
        cLayParam.leftToLeft=cl.getId();
        cLayParam.topMargin =Oy;
        cLayParam.leftMargin=Ox;
        TView.setLayoutParams(cLayParam);
        TView.requestLayout();
    }

    /**
     * Float values are cast to int, truncating toward zero, so 10.7 becomes 10.
     */
    public void setPosSize(View TView,float Ox,float Oy,float W,float H,ConstraintLayout cl){
        setPosSize(TView,(int)Ox,(int)Oy,(int)W,(int)H,cl);
    }

    public void setPosSize(View      TView,
                           int       Ox,
                           int       Oy,
                           int       W,
                           int       H,
                           ConstraintLayout cl,
                           boolean   bdp){
        // When bdp is true, every value goes through anUtils.getPx before use; when it is false,
        // the values are used as given.
        if (bdp) {
            Ox=(int)anUtils.getPx(Ox);
            Oy=(int)anUtils.getPx(Oy);
            W =(int)anUtils.getPx(W );
            H =(int)anUtils.getPx(H );
        }
        setPosSize(TView,Ox,Oy,W,H,cl);
    }

    public void setCenterSize(View      TView,
                              int       Cx,
                              int       Cy,
                              int       W,
                              int       H,
                              ConstraintLayout cl,
                              boolean   bdp){
        // The conversion happens before halving, so the offset is half of the converted size;
        // Cx=100, W=40 gives a left edge of getPx(100)-getPx(40)/2.
        if (bdp){
            Cx=(int)anUtils.getPx(Cx);
            Cy=(int)anUtils.getPx(Cy);
            W =(int)anUtils.getPx(W );
            H =(int)anUtils.getPx(H );
        }
        setPosSize(TView,Cx-W/2,Cy-H/2,W,H,cl );
    }

    public void setCenterSize(View      TView,
                              CGRect    rect,
                              ConstraintLayout cl,
                              boolean   bdp){
        // The converted values are written back into the caller's rect, so the rect holds getPx
        // results after this call.
        if (bdp){
            rect.x=(int)anUtils.getPx(rect.x);
            rect.y=(int)anUtils.getPx(rect.y);
            rect.width=(int)anUtils.getPx(rect.width);
            rect.height=(int)anUtils.getPx(rect.height);
        }
        // Halves are taken as floats and truncated by the float overload; a rect at x=100 with
        // width 41 gets a left edge of 79.5, stored as 79.
        setPosSize(TView,rect.x-rect.width/2f,rect.y-rect.height/2f,rect.width,rect.height,cl);
    }

    public void setPos(View TView,
                       int  Ox,
                       int  Oy,
                       ConstraintLayout cl){
        // Passes 0 for both sizes, so the view keeps its existing size and only its converted
        // position is set.
        setPosSize(TView,(int)anUtils.getPx(Ox),(int)anUtils.getPx(Oy),0,0,cl );
    }

    public CGRect CGRectMake(int     x, int y, int w, int h){
        // Treats x and y as the centre and returns a rect whose x and y are the top-left corner:
        // (100,50,40,20) gives (80,40,40,20).
        return new CGRect(x-w/2,y-h/2,w,h);
    }

    /////////////////////////////////////////////////////////////
//
// create a simple View
//
    TextView showTextView(String sTxt,
                          int Cx,
                          int Cy,
                          int w,
                          int h,
                          ConstraintLayout lay,
                          boolean blefttop){
        TextView tv=new TextView(this);
        tv.setText(sTxt);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(12);
        // When blefttop is true, Cx and Cy are taken as the centre, shifted by half the size, and
        // the text is centred; Cx=100, w=60 gives a left edge of 70. When false, they are the
        // top-left corner and the default gravity is kept.
        if (blefttop){
            Cx=Cx-w/2;
            Cy=Cy-h/2;
            tv.setGravity(Gravity.CENTER);
        }
        // All show* helpers pass bdp as true, so their coordinates and sizes go through
        // anUtils.getPx.
        setPosSize(tv,Cx,Cy,w,h,lay,true);
        lay.addView(tv);
        return tv;
    }

    TextView showTextView(String sTxt,
                          int Cx,
                          int Cy,
                          int w,
                          int h,
                          ConstraintLayout lay){
        return showTextView(sTxt,Cx,Cy,w,h,lay,false);
    }

    EditText showEdit(String text,int x, int y, int w, int h, ConstraintLayout lay){
        EditText et=new EditText(this);
        et.setText(text);
        setPosSize(et,x,y,w,h,lay,true);
        lay.addView(et);
        return et;
    }

    ImageView showImage(String imageName,int x,int y,int w,int h,ConstraintLayout lay) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The bitmap is looked up by name through anUtils.getImageFileOrRes; FIT_XY stretches it
        // to fill the box without keeping its aspect ratio.
        imageView.setImageBitmap(anUtils.getImageFileOrRes(imageName));
        setPosSize(imageView,x,y,w,h,lay,true);
        lay.addView(imageView);
        return imageView;
    }

    ImageView showImageWithCenter(String imageName,int x,int y,int w,int h,ConstraintLayout lay) {
        // Converts the centre to a top-left corner before showImage converts it; x=100, w=40
        // places the image's left edge at 80 before conversion.
        ImageView imageView = showImage(imageName,x-w/2,y-h/2,w,h,lay);
        return imageView;
    }

    CheckBox showCheckBox(String sText,int x,int y,int w,int h,ConstraintLayout lay){
        CheckBox cb=new CheckBox(this);
        cb.setText(sText);
        setPosSize(cb,x,y,w,h,lay,true);
        lay.addView(cb);
        return cb;
    }

    Switch showSwitch(String sText,boolean bChecked,int x,int y,int w,int h,ConstraintLayout lay){
        Switch osw=new Switch(this);
        osw.setText(sText);
        osw.setChecked(bChecked);
        // Switch text is fixed at 20 sp, whatever size the caller's box has.
        osw.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        osw.setThumbResource(R.drawable.switch_thumb_bg);
        osw.setTrackResource(R.drawable.switch_track_bg );
        setPosSize(osw,x,y,w,h,lay,true);
        lay.addView(osw);
        return osw;
    }

    SeekBar showSeekBar(int max,int progress,int x,int y,int w,int h,ConstraintLayout lay ){
        SeekBar sb=new SeekBar(this);
        sb.setMax(max);
        // setMinHeight and setMaxHeight exist on ProgressBar only from API 29, so older devices
        // keep the default track height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
            sb.setMinHeight(4);
            sb.setMaxHeight(4);
        }
        sb.setProgress(progress);
        sb.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
        sb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
        setPosSize(sb,x,y,w,h,lay,true);
        lay.addView(sb);
        return sb;
    }

    Spinner showSpinner(String sTexts,int x,int y,int w,int h,ConstraintLayout lay ){
        // The items come from one comma-separated string; "A,B,C" gives three entries in that
        // order.
        String[] dataArray = StrCls.splitString(sTexts,",");
        Spinner spin = new Spinner(this);
        //建立Adapter並且綁定資料
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(
                this,android.R.layout.simple_spinner_item,dataArray);
        //設定Spinner展開ListView的方式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        setPosSize(spin,x,y,w,h,lay,true);
        lay.addView(spin);
        return spin;
    }

    void setButtonBackground(Button theButton,int bgColor,float cornerRadius){

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor  (bgColor);
        // The corner radius is converted with anUtils.getPx, like the other sizes passed to the
        // show* helpers.
        shape.setCornerRadius(anUtils.getPx(cornerRadius));
        theButton.setBackground(shape);
    }

    public static void setRoundedRectangleBackground(ConstraintLayout rl,
                                                     int bgcolor,
                                                     int bdcolor,
                                                     int corner,
                                                     int borderWidth) {
        // 圆角矩形背景
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor  (bgcolor);
        // Both the border width and the corner radius go through anUtils.getPx before they reach
        // the drawable.
        shape.setStroke((int)anUtils.getPx(borderWidth), bdcolor);
        shape.setCornerRadius(anUtils.getPx(corner));
        rl.setBackground(shape);
    }

    Button showRoundedButton(String sTxt,
                             int Cx,
                             int Cy,
                             int w,
                             int h,
                             int bgColor,
                             float  cornerRadius,
                             ConstraintLayout lay,
                             boolean blefttop){
        Button button=new Button(this);
        button.setText(sTxt);
        button.setTextColor(Color.WHITE);
        // Padding is 20 raw pixels on each side and is not converted.
        button.setPadding(20,20,20,20);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor  (bgColor);
        shape.setCornerRadius(anUtils.getPx(cornerRadius));
        button.setBackground(shape);

        // As in showTextView, a true blefttop means Cx and Cy are the centre.
        if (blefttop){
            Cx=Cx-w/2;
            Cy=Cy-h/2;
        }
        setPosSize(button,Cx,Cy,w,h,lay,true);
        lay.addView(button);
        return button;
    }

    Button showButton(String sTxt,int Cx,int Cy,int w,int h,int bgResId,ConstraintLayout lay,boolean bleftTop){
        Button button=new Button(this);
        // A resource id of 0 keeps the platform's default button background.
        if (bgResId!=0)
            button.setBackgroundResource(bgResId);
        button.setText(sTxt);
        button.setTextColor  (Color.WHITE);
        button.setTextSize(12);
        if (bleftTop){
            Cx=Cx-w/2;
            Cy=Cy-h/2;
        }
        setPosSize(button,Cx,Cy,w,h,lay,true);
        lay.addView(button);
        return button;
    }

    Button showButton(String sTxt,int Cx,int Cy,int w,int h,int bgResId,ConstraintLayout lay ){
        // Defaults bleftTop to true, so Cx and Cy are the button's centre.
        return showButton(sTxt,Cx,Cy,w,h,bgResId,lay,true);
    }

    Button showButton(String sTxt,int Cx,int Cy,int w,int h,String bgImage ,ConstraintLayout lay ){
        // The background is resolved by name through anUtils.getImageId.
        return showButton(sTxt,Cx,Cy,w,h,anUtils.getImageId(bgImage),lay,true);
    }

    Button showUrlButton(String sTxt, int Cx, int Cy, int w, int h, ConstraintLayout lay){
        Button button=showButton(sTxt,Cx,Cy,w,h,anUtils.getImageId("transport_icon"),lay,true);
        // Link-style blue text with an underline, drawn over the background named transport_icon.
        button.setTextColor(Color.rgb(0,122,255));
        button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return button;
    }

    protected boolean isVisible(View target){
        if (target==null)
            return false;
        // Both INVISIBLE and GONE count as not visible.
        return target.getVisibility()==View.VISIBLE;
    }

    protected void setViewVisible(View target, boolean visible){
        if (target ==null)
            return;
        // Uses INVISIBLE rather than GONE, so a hidden view still takes up its space in the
        // layout.
        if (visible)
            target.setVisibility(View.VISIBLE);
        else
            target.setVisibility(View.INVISIBLE);
    }
    protected void setViewHidden(View target,boolean hidden){
        if (target ==null)
            return;
        if (hidden)
            target.setVisibility(View.INVISIBLE);
        else
            target.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the new state: true if the view is now visible. A view that was GONE also becomes
     * VISIBLE.
     */
    protected boolean switchHidden(View target) {
        if (target == null)
            return false;
        if (target.getVisibility() == View.VISIBLE) {
            target.setVisibility(View.INVISIBLE);
            return false;
        }
        else {
            target.setVisibility(View.VISIBLE);
            return true;
        }
    }

    protected void setLabelText(int labelId,String sText) {
        // The id must belong to a TextView in the current content view, or the cast fails.
        TextView lb =(TextView)findViewById(labelId);
        lb.setText(sText);
    }

    protected void setBackColor(int colorId) {

        // Callers pass the colour itself, e.g. 0xFF000000.
        getWindow().setBackgroundDrawable(new ColorDrawable(colorId));
    }

    protected void setBackImage(int viewId,int backImage ){
        // A positive id sets the background of that view; 0 or a negative id sets the window
        // background instead.
        if (viewId>0) {
            View view=findViewById(viewId);
            view.setBackgroundResource(backImage);
        }
        else {
            getWindow().setBackgroundDrawableResource(backImage);
        }
    }

    protected void setBackImage(int viewId,String backImage){
        setBackImage(viewId,anUtils.getImageId(backImage));
    }

    void setImage(ImageView imageView,int imageId) {
        imageView.setImageDrawable(getResources().getDrawable(imageId));
    }

    boolean setImage(ImageView imageView, String fileName, int corner){

        Bitmap bitmap=anUtils.getImageFileOrRes(fileName);
        // Returns false and leaves the view unchanged when no bitmap is found under that name.
        if (bitmap ==null)
            return false;
        imageView.setImageBitmap(bitmap);

        // The plain bitmap is set first and then replaced by a rounded drawable when a corner is
        // given; the corner goes through anUtils.getPx.
        if (corner>0){
            RoundedBitmapDrawable roundedBitmapDrawable=RoundedBitmapDrawableFactory.create(
                    getResources(),
                    bitmap);
            // 產生圓角效果
            roundedBitmapDrawable.setCornerRadius(anUtils.getPx(corner));
            imageView.setImageDrawable(roundedBitmapDrawable);
        }
        return true;
    }

    boolean setImage(ImageView imageView, String fileName){
        return setImage(imageView,fileName,0);
    }

    boolean setThumbnail(ImageView imageView, String fileName, int width, int height, int corner) {

        Bitmap bitmap = anUtils.getThumbnail(fileName,width,height);
        if (bitmap ==null)
            return false;
        imageView.setImageBitmap(bitmap);
        if (corner>0) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                    getResources(),
                    bitmap);
            // 產生圓角效果
            roundedBitmapDrawable.setCornerRadius(corner);
            imageView.setImageDrawable(roundedBitmapDrawable);
        }
        return true;
    }

    void setButtonImage(ImageButton imageButton, String fileName){
        Bitmap bitmap=anUtils.getImageFileOrRes(fileName);
        // A missing image leaves the button's current image in place.
        if (bitmap==null)
            return;
        // 設置按鈕圖片
        imageButton.setImageBitmap(bitmap);

// 根據需要設置尺寸和縮放模式
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    protected void showActivity(Class<?> cls,int code ) {
        Intent intent = new Intent(this,cls);
        // The request code comes back to onActivityResult when the started activity finishes.
        startActivityForResult(intent,code);
    }

    protected void showActivity(Class<?> cls,int code,String param1,String param2 ) {
        Intent intent = new Intent(this,cls);
        Bundle bundle = new Bundle();
        // The keys match those read by getParam in the started activity.
        bundle.putString("Param1", param1);
        bundle.putString("Param2",param2);
        intent.putExtras(bundle);
        startActivityForResult(intent,code);
    }

    protected void showActivity(Class<?> cls,int code,String param1,String param2,String param3 ) {
        Intent intent = new Intent(this,cls);
        Bundle bundle = new Bundle();
        bundle.putString("Param1", param1);
        bundle.putString("Param2",param2);
        bundle.putString("Param3",param3);
        intent.putExtras(bundle);
        startActivityForResult(intent,code);
    }

    protected String getParam() {
        // With no extras, this returns "" and leaves the three fields as they were.
        Bundle bundle = getIntent().getExtras();
        if (bundle==null)
            return "";
        Param1 = bundle.getString("Param1");
        Param2 = bundle.getString("Param2");
        Param3 = bundle.getString("Param3");
        // Missing keys become "", so callers can compare the fields without null checks.
        if (Param1==null) Param1="";
        if (Param2==null) Param2="";
        if (Param3==null) Param3="";
        return Param1;
    }

    protected void openURL(String url){
        // An empty url is ignored. If no installed app handles the URI, startActivity throws
        // ActivityNotFoundException, and it is not caught here.
        if (StrCls.isEmpty(url))
            return;
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected void showPopHint(String info){
        // Empty text shows no toast.
        if (StrCls.isEmpty(info))
            return;
        Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT);
        toast.show();

    }

    void showPopHint(String info,int x,int y){
        Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT);
        // Offsets are measured from the top-left of the screen; this overload shows the toast even
        // for empty text.
        toast.setGravity(Gravity.TOP|Gravity.LEFT, x, y); // X,Y
        toast.show();
    }

//////////////////////////////////////////////////////////
//
// AlertDialog
    public void msgDlg(String text,
                       View.OnClickListener onOK){
        AlertDialog.Builder  b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle("提示");
        b.setMessage(text);
        // With no listener, the button only closes the dialog.
        if (onOK==null){
            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }});
        }
        else
            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onOK!=null)
                        onOK.onClick(null);
                }});
        b.show();   //顯示訊息視窗
    }

    public void msgDlg(String text){
        msgDlg(text,null);
    }

    //show popdown
    public  void confirmDlg(String title, String text,
                            View.OnClickListener onOK,
                            View.OnClickListener onCancel) {
        AlertDialog.Builder  b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle (title);
        b.setMessage(text);
        // Both buttons close the dialog after calling their listener; a null listener means the
        // button only closes it.
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOK!=null)
                    onOK.onClick(null);
            }});
        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onCancel!=null)
                    onCancel.onClick(null);
            }});
        b.show();   //顯示訊息視窗
    }

    public  void confirmDlg(String title, String text,
                            String okText,
                            View.OnClickListener onOK,
                            String cancelText,
                            View.OnClickListener onCancel) {
        AlertDialog.Builder  b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle (title);
        b.setMessage(text);
        // Same as the other confirmDlg, but the caller supplies both button labels.
        b.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOK!=null)
                    onOK.onClick(null);
            }});
        b.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onCancel!=null)
                    onCancel.onClick(null);
            }});
        b.show();
    }

    public EditText showPassDlg(String title, String text,
                                View.OnClickListener onOK,
                                View.OnClickListener onCancel) {
        AlertDialog.Builder  b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle(title);
        b.setMessage(text);

        EditText et=new EditText(this);
        // Combines the text class with the password variation so the input is masked.
        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        b.setView(et);


        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOK!=null)
                    onOK.onClick(null);
            }});
        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onCancel!=null)
                    onCancel.onClick(null);
            }});

        b.show();   //顯示訊息視窗
        // The field is returned so the onOK listener can read what was typed; the listeners
        // themselves get no reference to it.
        return et;
    }

////////////////////////////////////////////////////////////////////////////////
//
//    Clipboard
//
    protected void copyTo(String data){
        ClipboardManager cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        cm.setText(data);
    }

    protected String pasteFrom(){
        ClipboardManager cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Returns "" when the clipboard holds no text.
        if(cm.hasText())
            return cm.getText().toString();
        else
            return "";
    }

    /**
     * The view must be attached to a window, because its window token decides which keyboard is
     * hidden.
     */
    protected void closeKeyBoard(View view){
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hidden, not toggled, so a keyboard already hidden stays hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

////////////////////////////////////////////////////////////////////////////////
//
// messages and timers
//
    public void GUISendMessage(Handler  handler,
                               int      what,
                               String   payload){
        // A null handler drops the message silently.
        if (handler==null)
            return;
        // to UI-thread
        Message msg = new Message();
        // The handler gets the code in what and the string in obj, and runs on its own thread's
        // looper.
        msg.what = what;
        msg.obj  = payload;
        handler.sendMessage(msg);             // send msg
    }

    public void setTimer(int interval, boolean repeat, View.OnClickListener onExcute){
        // The timer is stored in timers so onDestroy stops it with the screen.
        timers.add(new fsTimer(interval,repeat,onExcute));
    }

    public void setTimer(int interval, boolean repeat, Handler bHandler,int what){
        timers.add(new fsTimer(interval,repeat,bHandler,what));
    }

    // The screen's timers end with it.
    @Override
    protected void onDestroy() {
        // Stops every timer from setTimer before the activity is torn down.
        for (fsTimer timer : timers) timer.stop();
        super.onDestroy();
    }


// interval : 等候秒數
    public void showWaitInfo(String hint,int interval){
        // interval is in seconds; the default overload passes 30, which schedules a timeout after
        // 30000 ms.
        lockTimeout=interval;
        uiLockTime=System.currentTimeMillis();
        // One dialog is created lazily and reused by later calls. It cannot be cancelled, so only
        // a timeout or clearWaitInfo closes it.
        if (waitDialog==null) {
            waitDialog=new ProgressDialog(this);
            waitDialog.setIndeterminate(false);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setCancelable   (false);
        }
        waitDialog.setMessage(hint);
        waitDialog.show();
        // Each showing gets a new id from the current time, so a timer left over from an earlier
        // showing cannot close a later one.
        waitId =String.valueOf(System.currentTimeMillis());
        // This timer is not added to timers; it posts MSG_WAIT_TIMER with waitId as its payload to
        // bHandler.
        new fsTimer(interval*1000,false,bHandler,MSG_WAIT_TIMER,waitId);
    }

    public void showWaitInfo(String hint){
        showWaitInfo(hint,30);
    }

    public void setWaitInfo(String hint){
        // Changes the message of a dialog that already exists; it does nothing before the first
        // showWaitInfo.
        if (waitDialog!=null)
        waitDialog.setMessage(hint);
    }

    public Handler bHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only the wait-timer code is handled. Exceptions are printed and swallowed so the
                // handler keeps running.
                if (msg.what ==MSG_WAIT_TIMER)
                    waitTimeout((String)msg.obj);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public void waitTimeout(String obj){
            // uiLockTime is cleared on every timeout, but the dialog closes only when the payload
            // matches the current waitId.
            uiLockTime=0;
            if (waitDialog!=null && waitId.equals(obj))
                waitDialog.dismiss();
    }

    public void clearWaitInfo(){
        uiLockTime=0;
        // Clearing waitId makes timers that are still pending no longer match, so they leave any
        // later dialog alone.
        waitId="";
        if (waitDialog!=null)
            waitDialog.dismiss();
    }

    String getStackInfo(Throwable throwable,int max){
        StackTraceElement[] stackArray = throwable.getStackTrace();
        // The result is the message plus one line for each of at most max frames.
        if (stackArray==null)
            return "";
        // A throwable with no message starts the result with "null".
        String result=throwable.getLocalizedMessage()+"\r\n";
        for (int i=0;i<stackArray.length && i<max;i++){
            // Each frame looks like "[1] [Foo.java:42] com.example.Foo.bar()"; i counts from 0, so
            // the first frame is numbered 1.
            String oneString= String.format
                    ("[%d] [%s:%d] %s.%s()\n",
                            i+1,
                            stackArray[i].getFileName(),
                            stackArray[i].getLineNumber(),
                            stackArray[i].getClassName(),
                            stackArray[i].getMethodName()
                    );

            // Each line is also printed to standard output as it is built.
            System.out.printf(oneString);
            result+=oneString;
        }
        return result;
    }

    public  void ShowExceptInfo(){
    }

    public static void closeKeybord(Activity activity){
        //隐藏软键盘
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (m != null) {
            // Uses the window's decor view token, so no particular view is needed; a missing input
            // manager is skipped.
            m.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                    0);
        }
    }


}
