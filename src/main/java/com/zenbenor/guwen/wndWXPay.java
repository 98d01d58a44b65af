/*
 * Hosts a WebView inside a bottom dialog that shows a WeChat payment page for this device, then
 * polls the user state until the purchase registers. ShowDialog shows the dialog and stretches its
 * window, builds the page URL from device identifiers, the manufacturer and the WeChat open id,
 * and loads it. If loading does not throw, it schedules the first check after 8 seconds. The
 * static s_handler calls UserManager.UserCheck every 5 seconds until s_nRemainDays exceeds 30,
 * then loads a confirmation page. onStop cancels pending checks and runs one last UserCheck.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Locale;

public class wndWXPay extends AlertDialog {
    public QuestionDialogInterface mListener;
    public static Activity s_Activity;
    private TextView midTitle;
    private LinearLayout m_layoutBack;
    private View m_rootView;
    static wndWXPay s_this;
    /**
     * Static, so a single handler and its pending messages are shared by every instance.
     */
    public static Handler s_handler;
    WebView m_webPay;
    public static final int M_Handler_UserCheck = 1;

    public interface QuestionDialogInterface {
        void onItemClick(int which);

        void dismiss();
    }

    public wndWXPay(Context context) {
        super(context, R.style.MyDialog);
        s_this = this;
        s_Activity = (Activity) context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        m_rootView = inflater.inflate(R.layout.wndwxpay_dlgview, null, false);
        midTitle = m_rootView.findViewById(R.id.midTitle);

        m_layoutBack = m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_this.dismiss();
            }
        });
        m_webPay = m_rootView.findViewById(R.id.webpay);

        // Created only by the first constructor that runs; later instances reuse it, and its
        // LoadWeb call belongs to the instance that created it.
        if (s_handler == null) {
            // Polls the user state until the purchase shows up, then loads the confirmation page
            s_handler = new Handler() {
                public void handleMessage(Message msg) {
                    // Drops any other queued message with the same code, so at most one check is
                    // pending after each pass.
                    s_handler.removeMessages(msg.what);
                    // With 31 remaining days it reports success and loads the confirmation page;
                    // with 30 or fewer it logs in again and re-queues the check 5 seconds later.
                    if (MainActivity.s_this.m_UserManager.s_nRemainDays > 30) {
                        util.ShowToastCenter("购买成功", Toast.LENGTH_SHORT);
                        String code = util.GetIDSerial();
                        String IDa = util.GetAndroidID();
                        String strURL = "http://www.guwenapp.example/GuWen/AppPayOK.aspx?code=" + code + "&manu=" + Build.MANUFACTURER + "&AppVer=2.3&IDa=" + IDa;
                        LoadWeb(strURL);
                    } else {
                        MainActivity.s_this.m_UserManager.UserCheck("Login");
                        s_handler.sendEmptyMessageDelayed(msg.what, 5000);
                    }
                }
            };
        }
    }

    public void setTitle(String title) {
        midTitle.setText(title);
    }

    public wndWXPay(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a width larger than any screen, so the view takes all the width the window
        // allows.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);//表示Dialog在点击屏幕时是否被消失，true表示点击消失

    }

    public void ShowDialog() {
        try {
            setIcon(android.R.drawable.ic_dialog_info);
            String title = "古文观止轻松学";
            setTitle(title);
            // show runs onCreate first, so the window attributes below are set after the content
            // exists.
            show();

            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.gravity = Gravity.BOTTOM;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);


            String code = util.GetIDSerial();
            String IDa = util.GetAndroidID();
            String strURL = "http://www.guwenapp.example/guwen/PayEn38.aspx?code=" + code + "&manu=" + Build.MANUFACTURER + "&type=wx&IDa=" + IDa + "&IDw=" + UserManager.s_strWXOpenID;

            // Polling starts only when LoadWeb reports that loadUrl did not throw.
            if (LoadWeb(strURL)) {
                s_handler.sendEmptyMessageDelayed(M_Handler_UserCheck, 8000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress indicator, installs a fresh web client and starts the load; the client's
     * onPageFinished closes the indicator. Returns false only when one of these steps throws.
     */
    boolean LoadWeb(String strURL) {
        try {
            util.ShowProgress();
            m_webPay.setWebViewClient(new MyWebViewClient());
            m_webPay.loadUrl(strURL);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key dismisses, and the event still reaches the superclass handler.
            s_this.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("wndWXPay:", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here ends the polling whenever the dialog stops, whether or not the purchase
        // was detected.
        if (s_handler != null)
            s_handler.removeMessages(M_Handler_UserCheck);
        MainActivity.s_this.m_UserManager.UserCheck("Login");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            util.CloseProgress();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors in sub-resources are ignored; only a failed main page shows the toast and
            // closes the dialog.
            if (!request.isForMainFrame()) return;
            util.ShowToastCenter("数据获取失败，请检查是否联网", Toast.LENGTH_LONG);
            wndWXPay.this.dismiss();
        }

        /**
         * Returns false, letting the WebView load the page itself, for guwenapp.example and its
         * subdomains, matched without regard to case. For example, "Pay.GuWenApp.example" becomes
         * "pay.guwenapp.example" and ends with ".guwenapp.example". Any other host, or a URL
         * without a host, is blocked.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("here");
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null) {
                String lowerHost = host.toLowerCase(Locale.ROOT);
                if (lowerHost.equals("guwenapp.example") || lowerHost.endsWith(".guwenapp.example")) {
                    return false;
                }
            }
            return true;
        }
    }
}
