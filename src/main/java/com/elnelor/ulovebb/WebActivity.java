/*
 * Shows a web page inside the app with a title bar, optional back and forward buttons, full-screen
 * video support and a learning mode that restricts navigation. Param1 gives the title, Param2 the
 * URL, and Param3 "1" shows the history buttons. When the LearningNavigationPolicy built from the
 * URL is enabled, the WebView is locked down, CoursePlayerGuard is installed and each navigation
 * is checked by the policy. Otherwise, links outside a configured list go to another app. Finished
 * page titles are matched against configured markers to record payment or membership state in
 * AppData.
 */
package com.elnelor.ulovebb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.elnelor.ai.AppData;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.ulovebb.acceleration.CoursePlayerGuard;
import com.elnelor.ulovebb.acceleration.LearningNavigationPolicy;
import com.elnelor.ulovebb.databinding.ActivityWebBinding;

public class WebActivity extends fsActivity{
  ActivityWebBinding binding;
  /**
   * Lists from the main config's Web section: success markers matched against page titles, titles
   * allowed to replace the header, and '|'-separated URL fragments that load inside this WebView.
   */
  String webSuccess,webTitle,inUrlList;

  private final CoursePlayerGuard courseGuard = new CoursePlayerGuard();
  /**
   * A placeholder built from null so the field is set before the WebView exists; onCreate replaces
   * it once Param2 is known.
   */
  private LearningNavigationPolicy learning = new LearningNavigationPolicy(null);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_web);

    binding.btnBack.setOnClickListener(onbtnBackClick);
    binding.btnShare.setOnClickListener(onbtnShareClick);
    binding.btnWebBack.setOnClickListener(onbtnWebBackClick);
    binding.btnWebForward.setOnClickListener(onbtnWebForwardClick);

    webSuccess=AppData.getMainConfig("Web","WebSuccess","");
    webTitle=AppData.getMainConfig("Web","webTitle","");
    inUrlList=AppData.getMainConfig("Web","inUrlList","");

    // Created in code and added to webFrame below; onDestroy detaches and destroys it.
    webView = new WebView(this);
    WebSettings settings = webView.getSettings();
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptEnabled(true);
    settings.setBlockNetworkImage(false);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true); // 加大缩放支持
    settings.setUseWideViewPort(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setDisplayZoomControls(false);
    settings.setLoadsImagesAutomatically(true);
    settings.setDefaultTextEncodingName("utf-8");

    webView.setWebViewClient(mWebViewClient);
    webView.setWebChromeClient(new WebChromeClient(){
      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog,
                                    boolean isUserGesture, Message resultMsg) {
        // Returning false refuses every new-window request, including when learning mode enables
        // multiple windows.
        return false;
      }

      @Override
      public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second custom view that arrives while one is showing is rejected at once by reporting
        // it hidden.
        if (fullScreen != null) { callback.onCustomViewHidden(); return; }
        fullScreen = view; fullScreenCallback = callback;
        // Window flags and system UI bits are saved before they change, so hideFullScreen can put
        // back the previous state.
        savedFullScreenFlags = getWindow().getAttributes().flags;
        savedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        view.setBackgroundColor(Color.BLACK);
        ((ViewGroup) getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        view.requestFocus();
      }

      @Override
      public void onHideCustomView() { hideFullScreen(); }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        binding.progressBar.setProgress(newProgress);
      }
    });
    // 将 webView 添加到布局中
    binding.webFrame.addView(webView);

    // Called before Param1, Param2 and Param3 are read below.
    getParam();
    learning = new LearningNavigationPolicy(Param2);
    // Learning mode lets the user rotate the screen, turns off file and content access and mixed
    // content, and swallows long presses so no context menu appears.
    if (learning.isEnabled()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
      courseGuard.install(webView);
      settings.setAllowFileAccess(false);
      settings.setAllowContentAccess(false);
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      settings.setSupportMultipleWindows(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(false);
      webView.setOnLongClickListener(view -> true);
    }
    binding.textTitle.setText(Param1);
    boolean showNav = StrCls.isEquals(Param3, "1");
    binding.btnWebBack.setVisibility(showNav ? android.view.View.VISIBLE : android.view.View.GONE);
    binding.btnWebForward.setVisibility(showNav ? android.view.View.VISIBLE : android.view.View.GONE);
    // This runs before the first load, when history is empty, so both buttons start disabled at
    // 30% opacity. doUpdateVisitedHistory and onPageFinished refresh them.
    updateNavButtons();

    webView.loadUrl(Param2);
    AppData.showLog("Web:"+Param2);
  }

  void updateNavButtons(){
    if (webView == null) return;
    boolean canBack = webView.canGoBack();
    boolean canForward = webView.canGoForward();
    binding.btnWebBack.setEnabled(canBack);
    binding.btnWebBack.setAlpha(canBack ? 1f : 0.3f);
    binding.btnWebForward.setEnabled(canForward);
    binding.btnWebForward.setAlpha(canForward ? 1f : 0.3f);
  }

  View.OnClickListener onbtnWebBackClick = new View.OnClickListener(){
    @Override public void onClick(View v){
      if (webView != null && webView.canGoBack()) webView.goBack();
    }
  };
  View.OnClickListener onbtnWebForwardClick = new View.OnClickListener(){
    @Override public void onClick(View v){
      if (webView != null && webView.canGoForward()) webView.goForward();
    }
  };

  /**
   * True when StrCls.find reports any '|'-separated entry of inUrlList in url. An empty list
   * returns false, so every link goes outside.
   */
  boolean isInUrl(String url){
    if( StrCls.isEmpty(inUrlList) ) return false;
    String[] list=StrCls.splitString(inUrlList,"|");
    for (int i=0;i<list.length;i++){
      if( StrCls.find(url , list[i]) ){
        return true;
      }
    }
    return false;
  }

  private WebViewClient mWebViewClient = new WebViewClient(){

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Outside learning mode, the base request overload hands the URL to the String overload
      // below.
      if (!learning.isEnabled()) return super.shouldOverrideUrlLoading(view, request);
      String url = request.getUrl().toString();
      if (learning.shouldBlock(url, request.isForMainFrame())) return blockedNavigation();
      // Returning false lets the WebView load the allowed URL itself; subframe requests pass
      // isForMainFrame false to the policy.
      return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // A main-frame load that reaches this point but fails the policy is stopped and replaced
      // with about:blank. about:blank is excluded so that replacement is not checked again.
      // Allowed pages are recorded in the policy.
      if (learning.isEnabled() && !"about:blank".equals(url)) {
        if (learning.shouldBlock(url, true)) {
          view.stopLoading();
          view.loadUrl("about:blank");
          blockedNavigation();
        } else {
          learning.recordMainFrame(url);
        }
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (learning.isEnabled()) {
        return learning.shouldBlock(url, true) ? blockedNavigation() : false;
      }
      // Links not in inUrlList open in an external app through a VIEW intent, and listed links
      // load here. Returning true either way stops the WebView's own load.
      if( !isInUrl(url) ){ // 打开其他页面
        AppData.showLog("openUrl:"+url);
        Intent i = new Intent("android.intent.action.VIEW",Uri.parse(url));
        try {
          view.getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {   // no app takes this link
          AppData.showLog("no app for:"+url);
        }
      }else{
        view.loadUrl(url);
        AppData.showLog("Web:"+url);
      }
      return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      super.doUpdateVisitedHistory(view, url, isReload);
      updateNavButtons();
    }

    @Override
    public void onPageFinished(WebView view, String url){
      // courseGuard sees each finished page before the title handling can return early.
      courseGuard.pageFinished(view, url);
      updateNavButtons();
      String title = view.getTitle();
      if(!StrCls.isEmpty(title) ){
        // The page title replaces the header only when it appears in the comma list webTitle.
        if( StrCls.isExists(title,webTitle,",") ){
          binding.textTitle.setText(title);
        }
      }

      if( StrCls.find(title,"准备支付")  ){
        AppData.setPayReadyTime();
        return;
      }

      // This is the index of the first success marker found in the title. 0 clears membership, a
      // higher index means the title carries key-value data, and -1 changes nothing. For example,
      // with webSuccess "a,b", a title containing only "b" gives 1 and is decoded.
      int res=getWebSuccess(title);
      if(res==0){
        AppData.clearVip();
        return;
      }

      if (res>0){
        KVCode kv=new KVCode();
        kv.decode(title);
        String vipName=kv.getString("vipName");
        kv.getString("funcRight");
        String bookRight=kv.getString("bookRight");
        String movieRight=kv.getString("movieRight");
        String bindDevice=kv.getString("bindDevice");
        // With a membership name, the full rights set is stored; without one, only the book rights
        // are saved as device rights.
        if( !StrCls.isEmpty(vipName) ){
          AppData.setVipName(vipName);
          AppData.setVipFormWeb(vipName, bookRight, movieRight, bindDevice);
        }else{
          AppData.setDeviceRight(bookRight);
        }
      }
    }
  };

  View.OnClickListener onbtnShareClick = new View.OnClickListener(){
    @Override
    public void onClick(View v) {
      try {
        // Sharing opens the starting URL, not the page currently shown.
        openURL(Param2);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private WebView webView;
  private android.view.View fullScreen;
  private WebChromeClient.CustomViewCallback fullScreenCallback;
  private int savedFullScreenFlags, savedSystemUiVisibility;
  /**
   * Shows the learning-mode notice and returns true, so callers can return it directly as handled.
   */
  private boolean blockedNavigation() {
    Toast.makeText(this, "学习模式不支持打开此页面", Toast.LENGTH_SHORT).show(); return true;
  }
  /**
   * Back first leaves full screen, then steps back in web history, and only after that falls
   * through to the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (fullScreen != null) { hideFullScreen(); return true; }
      if (webView.canGoBack()) { webView.goBack(); return true; }
    }
    return super.onKeyDown(keyCode, event);
  }
  private void hideFullScreen() {
    android.view.View view = fullScreen; if (view == null) return;
    // The fields are cleared before the callback runs, so a nested onHideCustomView call finds
    // fullScreen null and returns at once.
    WebChromeClient.CustomViewCallback callback = fullScreenCallback; fullScreen = null; fullScreenCallback = null;
    if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    // With this mask, setFlags restores only the full-screen and keep-screen-on bits from the
    // saved flags and leaves other window flags as they are.
    getWindow().setFlags(savedFullScreenFlags, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
    if (callback != null) callback.onCustomViewHidden();
  }
  @Override public void onBackPressed() { if (fullScreen != null) hideFullScreen(); else super.onBackPressed(); }
  @Override protected void onDestroy() {
    // Full screen is dismissed first, so the custom view is removed while the WebView still
    // exists.
    hideFullScreen();
    // Blank content and cleared history come first, then the view is removed from webFrame before
    // destroy. Nulling the field makes updateNavButtons return early afterwards.
    if (webView != null) { webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null); webView.setTag(null); webView.clearHistory(); ((ViewGroup) webView.getParent()).removeView(webView); webView.destroy(); webView = null; }
    super.onDestroy();
  }

  /**
   * Splits webSuccess on commas and returns the first index whose entry StrCls.find locates in
   * title, or -1 when none matches.
   */
  int getWebSuccess(String title){
    String[] list=StrCls.splitString(webSuccess,",");
    int i;
    for(i=0;i<list.length;i++){
      if( StrCls.find(title,list[i]) ) return i;
    }
    return -1;
  }

}
