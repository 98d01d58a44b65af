/*
 * Shows the privacy page in a WebView with accept and decline buttons. Each button saves the
 * choice through UserManager.SavePrivacy, closes the screen and posts a message to MainActivity's
 * static handler: a delayed exit on decline, an immediate check on accept. A progress indicator is
 * shown before the page loads and closed when the page finishes or Back is pressed. Links to other
 * hosts are not followed.
 */
package com.zenbenor.guwen;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;

public class PrivacyActivity extends AppCompatActivity {
    WebView m_webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Tints the status bar with MainActivity.s_TOP_COLOR.
        StatusBarCompat.setStatusBarColor(this ,
                MainActivity.s_TOP_COLOR,
                true);
        m_webView = findViewById( R.id.webPrivacy ) ;
        m_btCancel = findViewById( R.id.button_Cancel) ;
        m_btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A refusal is saved first. After 500 ms, M_Handler_AppExit is then sent to
                // MainActivity's handler, so the app exits once this screen has closed.
                UserManager.SavePrivacy(false);
                PrivacyActivity.this.finish();
                MainActivity.s_handler.sendEmptyMessageDelayed( MainActivity.M_Handler_AppExit,500 );
            }
        });
        m_btOK = findViewById( R.id.button_OK) ;
        m_btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserManager.SavePrivacy(true);
                PrivacyActivity.this.finish();
                // Sent at once, since nothing has to wait for this screen to close.
                MainActivity.s_handler.sendEmptyMessage(MainActivity.M_Handler_CheckID);
            }
        });
        // Shown before loading starts; closed by onPageFinished or the Back key.
        util.ShowProgress();
        m_webView.setWebViewClient(new MyWebViewClient());
        m_webView.loadUrl("http://www.reader-site.example/guwen/Privacy.aspx");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Closes the indicator when the user leaves before the page has finished, then Back is
            // handled as usual.
            util.CloseProgress();
        }
        return super.onKeyDown(keyCode, event);
    }
    public Button m_btOK;
    public Button m_btCancel;
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("here");
            // Returning false lets this WebView load the link; returning true drops it. The test
            // is a substring match on the host, so any host containing the site name passes, and a
            // link without a host is dropped.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if( host != null && host.contains( "reader-site.example")){
                // own site, load in this WebView
                return false;
            } else{
                //其它网站链接
                return true;
            }
        }

        //页面加载完
        @Override
        public void onPageFinished(WebView view, String url) {
            util.CloseProgress();
        }

        //页面加载错误，比如网络不可用时
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Failures of images or other sub-resources are ignored; only a failed main page shows
            // the toast.
            if (!request.isForMainFrame()) return;
            util.ShowToastCenter("数据获取失败，请检查是否联网",Toast.LENGTH_LONG );

        }
    }
}
