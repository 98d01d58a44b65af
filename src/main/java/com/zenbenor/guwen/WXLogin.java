/*
 * Drives WeChat OAuth login: Login sends an authorization request through the shared WeChat API,
 * handleIntent routes the returned intent to an event handler, and getAccessToken trades the
 * returned code for an access token and openid. The openid is saved through
 * UserManager.SaveWXOpenID before a second request fetches the user profile; each failure path
 * shows a "登录失败" toast.
 */
package com.zenbenor.guwen;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLogin {
    public static String s_strOpenID="";
    /**
     * Without the WeChat app installed only a toast is shown; otherwise the request asks for the
     * snsapi_userinfo scope, and the state string is returned with the reply.
     */
    public static void Login(){
        if (!MainActivity.s_wx_api.isWXAppInstalled()) {
            util.ShowToastCenter("你还没有安装微信！\n必须安装微信后才能使用本软件。",Toast.LENGTH_LONG);
            return;
        }else{
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            MainActivity.s_wx_api.sendReq(req);
        }
    }
    public static boolean handleIntent(Intent data, IWXAPIEventHandler iwxapiEventHandler){
        // A null intent counts as not handled instead of being passed to the API.
        if(data==null)return false;
        return MainActivity.s_wx_api.handleIntent(data, iwxapiEventHandler);
    }
    /**
     * Both requests finish in OkHttpUtils callbacks, so this method returns before the login is
     * done.
     */
    public static void getAccessToken(String code) {
        StringBuffer loginUrl = new StringBuffer();
        loginUrl.append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=")
                .append(MainActivity.APP_ID)
                .append("&secret=")
                .append(MainActivity.WX_APP_SECRET)
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code");
        OkHttpUtils.ResultCallback<String> loginCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                String access_token = "";
                try {
                    JSONObject object = new JSONObject(response);
                    access_token = object.getString("access_token");
                    // The openid is stored as soon as the token reply parses, so it stays saved
                    // even if the profile request below fails.
                    s_strOpenID = object.getString("openid");
                    UserManager.SaveWXOpenID(s_strOpenID);
                } catch (JSONException e) {
                    // An error answer (e.g. an expired or reused code) carries no token.
                    e.printStackTrace();
                    Toast.makeText(MainActivity.s_this, "登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                OkHttpUtils.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token
                                + "&openid=" + s_strOpenID,
                        new OkHttpUtils.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // getString throws when a key is absent, so a profile reply
                                    // lacking any of these fields, unionid included, ends in the
                                    // failure toast; only the openid from it is stored.
                                    JSONObject object = new JSONObject(response);
                                    s_strOpenID = object.getString("openid");
                                    String nickname = object.getString("nickname");
                                    String sex = object.getString("sex");
                                    String city = object.getString("city");
                                    String province = object.getString("province");
                                    String country = object.getString("country");
                                    String headimgurl = object.getString("headimgurl");
                                    String unionid = object.getString("unionid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MainActivity.s_this, "登录失败", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(MainActivity.s_this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onFailure(Exception e) {

                Toast.makeText(MainActivity.s_this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        };

        OkHttpUtils.get(loginUrl.toString(), loginCallback);
    }
}
