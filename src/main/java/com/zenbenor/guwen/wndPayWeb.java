/*
 * Shows a purchase dialog at the bottom of the screen, with a payment info page in a WebView and a
 * buy button. ShowDialog checks util.haveValidID, labels the button from UserManager.s_nPayType
 * and whether WeChat is installed, shows the dialog and loads the page with device and user
 * identifiers as query parameters. The buy button either calls AppPay, which fetches prepay data
 * on a background thread and sends a PayReq through MainActivity.s_wx_api, or opens wndWXPay. The
 * static flags s_bShowing, s_bShowed and s_bMyDismiss track the dialog's state across ShowDialog,
 * onStart and onStop.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

public class wndPayWeb extends AlertDialog {
	public QuestionDialogInterface mListener;
	/**
	 * Set to true in onStart, and cleared in onStop unless s_bMyDismiss is set.
	 */
	public static boolean s_bShowed = false;
	/**
	 * Set to true by ShowDialog once the ID check passes, and cleared together with s_bShowed in
	 * onStop.
	 */
	public static boolean s_bShowing = false;
	private TextView midTitle;
	private LinearLayout m_layoutBack;
	/**
	 * Needs the one-argument constructor, which is where midTitle gets assigned.
	 */
	public void setTitle(String str){

		midTitle.setText(str);
	}
	/**
	 * When true, the next onStop keeps both show flags. onStop always resets it, and ShowDialog
	 * clears it before show().
	 */
	public static boolean s_bMyDismiss = false;
	/**
	 * Holds the last instance built with the one-argument constructor; the back row and the back
	 * key dismiss through it.
	 */
	static wndPayWeb s_this;
    private View m_rootView;
    WebView m_webPayInfo ;
    public static Activity s_Activity;
    public Button go_wx;
    public interface QuestionDialogInterface{  
        public void onItemClick(int position);
		public void dismiss();
    } 
    /**
     * The view is inflated and wired here, so it is ready when onCreate sets it as the content.
     * The context must be an Activity or the cast throws.
     */
    public wndPayWeb(Context context) {
        super(context, R.style.MyDialog);
        s_this = this;
        s_Activity =  (Activity) context;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        m_rootView = inflater.inflate(R.layout.wndpay_web_dlgview,null,false);
        midTitle = m_rootView.findViewById(R.id.midTitle);
        m_layoutBack = 	m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				s_this.dismiss();
			}
		});
        m_webPayInfo = m_rootView.findViewById(R.id.web_pay_info);
        go_wx = m_rootView.findViewById(R.id.button_buy);
        go_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pay type 2 with WeChat installed pays in the app; every other case opens
				// wndWXPay. m_bWentBuy is set in either case.
				if (UserManager.s_nPayType == 2) {				
					if (MainActivity.s_wx_api.isWXAppInstalled())
						AppPay();
					else {
						wndWXPay wx_dlg = new wndWXPay(MainActivity.s_this);
						wx_dlg.ShowDialog();
					}
				}
				else {
					wndWXPay wx_dlg = new wndWXPay(MainActivity.s_this);
					wx_dlg.ShowDialog();
				}
				MainActivity.s_this.m_bWentBuy = true;
			}
		});
    }
    
    public void AppPay()
	{
		Toast.makeText(MainActivity.s_this, "获取订单中...", Toast.LENGTH_SHORT).show();
    	// Stays disabled until the next ShowDialog enables it again.
    	go_wx.setEnabled(false);
		new Thread(new Runnable() {//获取prepay
			public void run() {
				
				// Gives the background thread a message queue, which Android needs before a
				// Handler or Toast is created on it; Looper.loop at the end runs that queue.
				Looper.prepare();
				
				String strCode = util.GetIDSerial();
				String strIDa = util.GetAndroidID();
				
				String url = "https://www.bookpay.example/guwen/appPrePay.aspx?code="+ 
						strCode + "&manu=" + android.os.Build.MANUFACTURER + 
						"&IDa="+ strIDa+"&IDw="+UserManager.s_strWXOpenID;
				try {
					byte[] buf = wxUtil.httpGet(url);
					if (buf != null && buf.length > 0) {
						String content = new String(buf);
						JSONObject json = new JSONObject(content);

						// A reply with "retcode" is an error, and only its "retmsg" is logged.
						// Otherwise all seven fields must be present, or getString throws into the
						// catch.
						if(!json.has("retcode") ){
							PayReq req = new PayReq();
							req.appId			= json.getString("appid");
							req.partnerId		= json.getString("partnerid");
							req.prepayId		= json.getString("prepayid");
							req.nonceStr		= json.getString("noncestr");
							req.timeStamp		= json.getString("timestamp");
							req.packageValue	= json.getString("package");
							req.sign			= json.getString("sign");
							req.extData			= "";
							MainActivity.s_wx_api.sendReq(req);
						}else{
							Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
						}
					}else {
						Log.d("PAY_GET", "服务器请求错误");
					}
				} catch(Exception e) {
					Log.e("PAY_GET", "异常："+e.getMessage());
				}
				
				Looper.loop();
				
			}
		}).start();
	}

    /**
     * Leaves m_rootView, midTitle, go_wx and m_webPayInfo unset, so onCreate and ShowDialog rely
     * on the one-argument constructor.
     */
    public wndPayWeb(Context context, int theme) {
        super(context, theme);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The large minimum width makes the content take the widest size the window allows.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    public void ShowDialog()
    {
    	// Without a valid ID nothing is shown and no flag is set.
    	if(util.haveValidID()==false)
    		return;
    	s_bShowing = true;
    	try {
			setIcon(android.R.drawable.ic_dialog_info);
	    	setTitle("购买信息");
	    	if (UserManager.s_nPayType == 2) {
	    		if (MainActivity.s_wx_api.isWXAppInstalled())
	    			go_wx.setText("微信支付");
	    		else
	    			go_wx.setText("我要购买");
	    	}
	    	else
	    		go_wx.setText("我要购买");
	    	// Re-enables the button that AppPay disabled. This happens before the isShowing check,
	    	// so an open dialog also gets a fresh label.
	    	go_wx.setEnabled(true);
			// A dialog that is already showing keeps its page and does not reload it.
			if(isShowing())
				return;
			MainActivity.s_this.m_bWentBuy = false;
			
			Window window = getWindow();
			window.setGravity(Gravity.BOTTOM);
			android.view.WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; 
			wl.gravity = Gravity.BOTTOM; 
			// Activity.isDestroyed exists only from API 17, so older versions check isFinishing
			// alone.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			{	
				if(s_Activity.isDestroyed()||s_Activity.isFinishing())
					Log.i("wndPayWeb Show","s_Activity.isFinishing()");
				else 
				{
					s_bMyDismiss = false;
					show();
				}

			}
			else
			{
				if(s_Activity.isFinishing())
					Log.i("wndPayWeb Show","s_Activity.isFinishing()");
				else
				{
					s_bMyDismiss = false;
					show();
				}
			}
			wl.height = WindowManager.LayoutParams.MATCH_PARENT; 
			window.setAttributes(wl);
			window.getDecorView().setPadding(0, 0, 0, 0);
			
		    String strCode = util.GetIDSerial();
			String strIDa = util.GetAndroidID();
			
			final String url = "https://www.bookpay.example/guwen/PayInfo.aspx?code="+ strCode + 
					"&manu=" + android.os.Build.MANUFACTURER + "&IDa="+ strIDa +"&IDw="+UserManager.s_strWXOpenID;
		
			// Closed again in MyWebViewClient.onPageFinished. The client is set before loadUrl so
			// that it gets the first page's callbacks.
			util.ShowProgress(); 
			m_webPayInfo.getSettings();
	        m_webPayInfo.setWebViewClient(new MyWebViewClient());
	        m_webPayInfo.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Dismisses the dialog, then still passes the key on to the default handling.
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
        	s_this.dismiss();
        }   
        return super.onKeyDown(keyCode, event);   
    } 
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("wndPayWeb:", "onStart");
        s_bShowed = true;        
    }
    @Override
    protected void onStop() { 
        super.onStop();
        if(s_bMyDismiss==false)
        {
	        Log.i("wndPayWeb:", "Dismiss:onStop");
	        s_bShowed = false;
	        s_bShowing =false;
        }
        else
        {
        	Log.i("wndPayWeb:", "MyDismiss:onStop");
        }
        s_bMyDismiss=false;
    }
    public void MyDismiss()
    {
    	dismiss();
    }
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) 
        {
        	// Errors from sub-resources are ignored; only a failed main page shows a toast and
        	// closes the dialog.
        	if (!request.isForMainFrame()) return;
        	util.ShowToastCenter("数据获取失败，请检查是否联网",Toast.LENGTH_LONG);
        	wndPayWeb.this.dismiss();
        }
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            System.out.println("here");

                Uri uri = Uri.parse(url);

                String host = uri.getHost();

                // only pages of the own host are loaded inside the WebView
                if(host != null && host.contains("bookpay.example")){

                    // Always false inside this branch, so the WebView loads the page itself.
                    return !host.contains("bookpay.example");

                }
                	
                // A null host or any other host returns true, so the WebView does not navigate
                // there, and nothing here opens it elsewhere.
                return true;
        }
        
		   @Override
		   public void onPageFinished(WebView view, String url) 
	       {
			  util.CloseProgress();
	       }

    }

}
