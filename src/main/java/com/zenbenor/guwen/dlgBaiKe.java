/*
 * Shows a web page in a bottom-anchored, full-height dialog: ShowDialog positions the window,
 * shows it only while the owning Activity is alive, then loads the URL with a progress indicator
 * that the web client closes when the page finishes. Navigation is limited to one host, and static
 * flags record whether the dialog is showing; onStop clears them unless s_bMyDismiss is set.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class dlgBaiKe extends AlertDialog {

    public  interface QuestionDialogInterface {
        void onItemClick(int nChoice);
        void dismiss();
    }
    public static boolean s_bShowed=false;
    public static boolean s_bShowing=false;
    public static boolean s_bMyDismiss =false;
    private View m_rootView;
    private TextView midTitle;
    private LinearLayout m_layoutBack;

    WebView m_webBaiKe;
    static dlgBaiKe s_this;
    public void setTitle(String strTitle){
        midTitle.setText(strTitle);
    }
    public static Activity s_Activity;
    /**
     * The context has to be an Activity because of the cast; only this constructor inflates the
     * layout and finds the title, back button and WebView that onCreate and ShowDialog use.
     */
    public dlgBaiKe(Context context) {
        super(context, R.style.MyDialog);
        s_this=this;
        s_Activity=(Activity)context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        m_rootView = inflater.inflate(R.layout.user_info_layout, null, false);
        midTitle=m_rootView.findViewById(R.id.midTitle);
        m_layoutBack=m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_this.dismiss();
            }
        });
        m_webBaiKe=m_rootView.findViewById(R.id.web_user_info);
    }

    public dlgBaiKe(Context context, int themeResId) {
        super(context, themeResId);
    }
    public QuestionDialogInterface mListener;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A minimum width far beyond any screen makes the content span the whole dialog width.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);
        setCancelable(true);                    //点击Back关闭
        this.setCanceledOnTouchOutside(false);   //点击外部区域不关闭
    }
    /**
     * Returns without showing when util.haveValidID fails; when the dialog is already showing,
     * s_bShowing is set but nothing is reloaded.
     */
    public void ShowDialog(String  strURL) {
        if (!util.haveValidID())//canNotUseApp；
        {   Log.i("dlgBaiKe","can not ShowDialog by haveValidID false");
            return;
        }
        s_bShowing =true;
        try {
            this.setIcon(android.R.drawable.ic_dialog_info);
            this.setTitle("百科");
            if (this.isShowing()) return;
            Window window = this.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp=  window.getAttributes();
            lp.x=0;
            lp.gravity=Gravity.BOTTOM;
            // isDestroyed exists from API 17 (JELLY_BEAN_MR1), so older versions check only
            // isFinishing; showing for a dying Activity is skipped.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(s_Activity.isDestroyed()||s_Activity.isFinishing()){
                    Log.i("dlgBaiKe Show","s_Activity.isFinishing()");
                }else{
                    s_bMyDismiss=false;
                    this.show();
                }
            }
            else{
                if(s_Activity.isFinishing()){
                    Log.i("dlgBaiKe Show","s_Activity.isFinishing()");
                }else{
                    s_bMyDismiss=false;
                    this.show();
                }
            }
            // The window is stretched to full height and its decor padding removed, so the page
            // fills the screen.
            lp.height=WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.getDecorView().setPadding(0,0, 0, 0);

            util.ShowProgress();
            m_webBaiKe.setWebViewClient(new MyWebViewClient());
            m_webBaiKe.loadUrl(strURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            util.CloseProgress();
            return;
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only errors of the page itself count; a failed image or script inside it is ignored.
            if (!request.isForMainFrame()) return;
            //data（数据）获取失败，请检查是否联网
            util.ShowToastCenter("数据获取失败，请检查是否联网",Toast.LENGTH_LONG);
            // A load error of the page itself closes the dialog after the toast.
            dlgBaiKe.this.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("here");
            Uri uri= Uri.parse(url);
            String strHost=uri.getHost();
            if("books.example".equals(strHost)) {
                return false;
            }else{
                return true;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the progress indicator and the dialog, and the key still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {    // 返回键关闭对话框
            util.CloseProgress();
            s_this.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onStart(){
        super.onStart();
        Log.i("dlgBaiKe:","onStart");
        s_bShowed =true;
    }
    /**
     * s_bMyDismiss is reset after every stop, so it affects only the stop that follows setting it.
     */
    protected void onStop(){
        super.onStop();
        if (s_bMyDismiss ==false) {
            Log.i("dlgBaiKe:", "Dismiss:onStop");
            s_bShowed =false;
            s_bShowing =false;
        } else {
            Log.i("dlgBaiKe:", "MyDismiss:onStop");
        }
        s_bMyDismiss =false;
    }
    public void    MyDismiss(){
        dismiss();
    }
}
