/*
 * Shows a full-height dialog anchored at the bottom, whose body is a WebView loading a remote
 * user-info page built from device and user identifiers. ShowDialog opens nothing unless
 * util.haveValidID() is true. It then shows and sizes the window, starts a progress indicator and
 * loads the page. The inner WebViewClient keeps navigation on the site, closes the progress
 * whenever a page finishes, and on a main-frame load error shows a toast and dismisses the dialog.
 * The back row and the back key both dismiss it, and the back key also closes the progress.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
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

public class dlgUserInfo extends AlertDialog {

    private View m_rootView;

    private LinearLayout m_layoutBack;
    private TextView midTitle;

    WebView m_webUserInfo;

    /**
     * Static, so it holds the context of the most recent instance. The cast throws if that context
     * is not an Activity.
     */
    public static Activity s_Activity;
    public QuestionDialogInterface mListener;
    public interface QuestionDialogInterface {
        void onItemClick(int itemId);
        void dismiss();
    }

    /**
     * A String overload, separate from the window's setTitle(CharSequence). It writes into the
     * layout's own title view, since the window title feature is removed.
     */
    public void setTitle(String title){
        midTitle.setText(title);
    }

    /**
     * Inflates the layout and wires the back row; nothing is loaded until ShowDialog.
     */
    public dlgUserInfo(Context context){
        super(context, R.style.MyDialog);
        s_Activity = (Activity)context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        m_rootView = inflater.inflate(R.layout.user_info_layout,
                null, false);

        midTitle = m_rootView.findViewById(R.id.midTitle);

        m_layoutBack = m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        m_webUserInfo = m_rootView.findViewById(R.id.web_user_info);

    }

    /**
     * Leaves the view fields null, so setTitle and ShowDialog would fail on an instance built this
     * way.
     */
    public dlgUserInfo(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A minimum width larger than any screen stretches the content across the window.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    public void ShowDialog() {
        // Without a valid ID the dialog is never shown and no request is made.
        if( !util.haveValidID()) {
            Log.i("dlgUserInfo", "can not ShowDialog by haveValidID false");
            return;
        }
        try {

            //有title，可显示图片，否则不显示图片。
            setIcon(android.R.drawable.ic_dialog_info);

            // A String literal resolves to the setTitle(String) above, so the heading "About the
            // software" goes into midTitle.
            setTitle("关于软件");
            // Shown first; the gravity and full height below are applied to the live window.
            show();

            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);

            lp.x = 0;
            lp.gravity = Gravity.BOTTOM;
            // Full height combined with bottom gravity makes the dialog cover the screen from top
            // to bottom.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.getDecorView().setPadding(0, 0, 0, 0);

            // The query carries the serial code, the device manufacturer, a fixed app version, the
            // Android ID and the open ID held by UserManager.
            String strCode = util.GetIDSerial();
            String strAndroidID = util.GetAndroidID();
            String strURL = "https://www.appsite.example/guwen/UserInfo.aspx?code="+strCode
                    + "&manu="+android.os.Build.MANUFACTURER
                    + "&AppVer=" + "2.3"
                    + "&IDa="+strAndroidID
                    + "&IDw="+UserManager.s_strWXOpenID
                    ;

            // The progress opens before loading; onPageFinished or the back key closes it.
            util.ShowProgress();
            // The client is set before loadUrl, so links followed inside the page and load errors
            // go through it.
            m_webUserInfo.setWebViewClient(new MyWebViewClient());
            m_webUserInfo.loadUrl(strURL);

        } catch (Exception e) {
            // Failures only print a stack trace, and the dialog may already be visible at that
            // point.
            e.printStackTrace();
        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back also closes the progress, since the page may not have finished loading.
            util.CloseProgress();
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart(){

        super.onStart();
        Log.i("dlgUserInfo:","onStart");
    }

    @Override
    protected void onStop(){
        super.onStop();

    }

    private class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("here");
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // URLs without a host (e.g. mailto:, tel:) are not loaded in the WebView
            return host == null || !host.contains("appsite.example");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failure of the page itself, not of an image or other sub-resource, shows the
            // toast and closes the dialog.
            if (!request.isForMainFrame()) return;
            // Tells the user that the data could not be fetched and asks them to check the
            // network, then closes the dialog.
            util.ShowToastCenter("数据获取失败，请检查是否联网",Toast.LENGTH_LONG);
            dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every page that finishes, so later navigations also end with the progress
            // closed.
            util.CloseProgress();
        }
    }

}
