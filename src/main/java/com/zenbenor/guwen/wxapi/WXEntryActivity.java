/*
 * Receives the result of a WeChat open SDK login or share request and turns it into app state and
 * a short message. onCreate and onNewIntent hand the incoming intent to the shared API object on
 * MainActivity, which calls back onReq or onResp on this activity. onResp clears MainActivity's
 * share flags, reacts by error code and request type, shows the message and closes the activity.
 */
package com.zenbenor.guwen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zenbenor.guwen.MainActivity;
import com.zenbenor.guwen.R;
import com.zenbenor.guwen.UserManager;
import com.zenbenor.guwen.WXLogin;
import com.zenbenor.guwen.util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static int s_nWhere = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);

		MainActivity.s_wx_api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("Share", "onReq");
		Toast.makeText(this, "onReq", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Both flags are reset first, so every response except a successful share leaves
		// s_bWXShareOK false.
		MainActivity.s_bWXSharing = false;
		MainActivity.s_bWXShareOK = false;

		String result = "";

		try {

			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// A successful login response carries an authorization code that WXLogin exchanges
				// for a token; a successful share is reported to UserManager and sets the OK flag.
				if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp auth = (SendAuth.Resp) resp;
					WXLogin.getAccessToken(auth.code);
					result = "登录成功";
				} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 微信分享成功
					UserManager.UserCheck("ShareOK0");
					MainActivity.s_bWXShareOK = true;
					result = "分享成功，谢谢！";
				}

				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
					result = "登录取消";
				}
				else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
					result = "分享取消";
				}
				
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
					result = "登录拒绝";
				}
				else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
					result = "分享拒绝";
				}
				break;
			default:
				result = "unknown";
				break;
			}

			// For a listed error code whose type is neither login nor share, result is still the
			// empty string set above when it reaches the log and toast.
			Log.i("onResp", result);
			util.ShowToastCenter(result, Toast.LENGTH_SHORT);
			this.finish();

		} catch (Exception e) {
			// Any exception, for example from the cast or the token call, still closes the
			// activity.
			this.finish();
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		// A null intent, or one the API does not handle, closes the activity at once.
		if (!handleIntent(this.getIntent(), this)) {
			finish();
		}
	}

	public static boolean handleIntent(Intent data, IWXAPIEventHandler handler) {
		if (null == data) {
			return false;
		}
		return MainActivity.s_wx_api.handleIntent(data, handler);
	}

}
