/*
 * Receives WeChat Pay results, records whether payment succeeded and, on success, reports it to a
 * server by loading a URL in a WebView. onCreate and onNewIntent pass intents to MainActivity's
 * shared API, which calls back onResp. onResp re-enables the pay button on MainActivity's pay
 * window and sets s_bPaySuccess. On success it also refreshes membership, closes the pay window,
 * returns home and loads the report page behind a progress indicator that the nested WebViewClient
 * closes. Failures finish the activity straight away, and the back key or back layout also closes
 * it.
 */
package com.zenbenor.guwen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbenor.guwen.MainActivity;
import com.zenbenor.guwen.R;
import com.zenbenor.guwen.UserManager;
import com.zenbenor.guwen.util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	LinearLayout m_layoutBack;
	WebView m_webPayResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.pay_result);
		m_webPayResult = findViewById(R.id.web_PayResult_show);

		m_layoutBack = this.findViewById(R.id.layout_menu_back);
		m_layoutBack.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		MainActivity.s_wx_api.handleIntent(getIntent(), this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Stored so later getIntent calls see the newest intent, not the one that started the
		// activity.
		setIntent(intent);
		MainActivity.s_wx_api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Re-enabled for every response, before the type check, so the pay button never stays
		// disabled after a result.
		MainActivity.s_this._wndPay.go_wx.setEnabled(true);
		Log.i("app_pay", "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				MainActivity.s_bPaySuccess = true;
				// 充值之后验证会员，获取最新会员期限
				UserManager.UserCheck("Login");
				
				// 支付成功
				try {
					// Wrapped so a failure closing the window or going home does not stop the
					// server report below.
					MainActivity.s_this._wndPay.dismiss();
					MainActivity.s_this.OnBackHome();
				} catch (Exception ee) {

				}

				// 通知服务器设置账户
				String code = util.GetIDSerial();
				String strModel = Build.MANUFACTURER;
				// The query carries the device serial from util, the manufacturer, a fixed app
				// version and the Android ID.
				String uri = "http://www.paysite.example/GuWen/AppPayOK.aspx?code="
						+ code + "&manu=" + strModel + "&AppVer=2.3&IDa="
						+ util.GetAndroidID();
				// Opened here and closed in MyWebViewClient.onPageFinished when the report page
				// finishes.
				util.ShowProgress();
				m_webPayResult.setWebViewClient(new MyWebViewClient());
				m_webPayResult.loadUrl(uri);

			} else if(-2 ==resp.errCode){
				MainActivity.s_bPaySuccess = false;
				finish();
			}else{
				MainActivity.s_bPaySuccess = false;
				finish();
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		boolean isLoading = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isLoading = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			util.CloseProgress();
			if (this.isLoading) {
				this.isLoading = false;
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Failed sub-resources are ignored; only a main-page failure shows the no-network
			// message.
			if (!request.isForMainFrame()) return;
			util.ShowToastCenter("数据获取失败，请检查是否联网", Toast.LENGTH_LONG);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("here");
			Uri uri = Uri.parse(url);
			// URLs without a host (tel:, mailto:, ...) are not loaded here
			String host = uri.getHost();
			// Returning true stops the WebView from loading the URL. Only hosts containing the
			// site name load here, so a tel: link (no host) or any other domain is blocked.
			return host == null || !host.contains("paysite.example");
		}
	}
}
