/*
 * Keeps the app's user and account settings in static fields, loads them from Android
 * SharedPreferences (one preferences file per value, named like its key) and writes them back as
 * they change. The constructor must run first, since it stores the Activity that the preference
 * reads and writes go through. UserCheck registers the device with the book server on a background
 * thread, stores the tagged fields of the reply in the same statics and preferences, and leaves
 * its outcome in s_nCheckType. MayNeedCheck starts that check when the stored check day is not
 * today, and parseMoreOption sets the no-free-content flag from an option string.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserManager {
    /**
     * Outcome codes for s_nCheckType, which starts at 0, the same value as M_Check_NotDo, until a
     * check finishes.
     */
    public static final int M_Check_NotDo=0;
    public static final int M_Check_Expired=1;
    public static final int M_Check_NetFailed =2;
    public static final int M_Check_OK =3;
    static UserManager s_this;
    /**
     * Start point for GetIntervalRemain, in the text form util.string2Date reads; the default lies
     * years in the past, so with it the remaining interval comes out negative.
     */
    public static String s_strLastEndTime="2000-01-01 01:00:00";
    /**
     * Day of the year (1 to 366) of the last successful check; 0 never matches a real day, so it
     * makes the next MayNeedCheck call check.
     */
    public static int    s_nUserCheckDay =0;
    public static int  s_nTimeIntervalMin=0; //minute
    /**
     * LoadUserData replaces this 25 with 2 when no value has been saved.
     */
    public static int  s_nMinutesOnce=25; //default for consider an User
    public static long s_nMonitorElapsedTime=0;
    public static int    s_nRemainDays =10;
    public static boolean s_bPlaySlow;   //播放慢速
    public static boolean s_bEn_Larger;      //显示大图
    public static boolean s_bImg_full;     //显示不需要滚动条

    public  static boolean s_bPrivacyAgreed;//默认非法，需要显示
    public static int    s_nEnableWXLogin =0;
    public static int    s_nEnableBaiKe =0;
    public static int    s_nNoAnyFree =0;//是否不需要(歌曲等)任何的免费
    public static String s_strEnableMy ="";//是否显示My
    public static int    s_nPayType =1;//付款方式-1 手机扫码  2 APP支付
    public static int    s_nLoginOff=1;//帐号异地登录：1 OK 2 提示下线 3 账号下线
    public static String s_strExpiredPrompt ="";  //过期提示
    public static int    s_nBookCurrentIndex =-1; //当前阅读的古笔丶
    public static int    s_nBookCurrentPageIndex =-1; //当前页码
    public static String s_strShareURL=""; //取得分享地址
    public static int    s_nNewVerCode =0; //服务器上最新的版本码，比较出来更新
    public static String s_strWXOpenID="";

    /**
     * Reading M_DefaultVoiceOption before its declaration works because a compile-time String
     * constant is set before other static initializers run, so this field starts with the default
     * scheme, not null.
     */
    public static String s_strVoiceOption=UserManager.M_DefaultVoiceOption;

    //默认语音播放scheme
    public static final String M_DefaultVoiceOption ="0,1,1@0,0@0,-1";
    public static  final int    M_PayType_Native =1; //微信，支付宝
    public static  final int    M_PayType_APP =2;

    public static Activity s_Activity;
    /**
     * Stores itself and the Activity in statics; every preference access here except SavePrivacy
     * goes through s_Activity, so this must run before them.
     */
    UserManager(Activity act){
        s_this=this;
        s_Activity=act;
    }
    /**
     * Each value comes from its own preferences file in private mode (0), with the given default
     * when nothing was saved. An exception shows an error dialog and skips the values after the
     * failing one; the method returns true either way.
     */
    public boolean  LoadUserData(){
        try {
            SharedPreferences pref = s_Activity.getSharedPreferences("MonitorElapsedTime", 0);
            s_nMonitorElapsedTime=pref.getLong("MonitorElapsedTime", 0);

            pref = s_Activity.getSharedPreferences("TimeInterval", 0);
            s_nTimeIntervalMin=pref.getInt("TimeInterval", 2);

            pref = s_Activity.getSharedPreferences("MinutesOnce", 0);
            s_nMinutesOnce=pref.getInt("MinutesOnce", 2);

            pref = s_Activity.getSharedPreferences("RemainDays", 0);
            s_nRemainDays=pref.getInt("RemainDays", 10);

            pref = s_Activity.getSharedPreferences("PayType", 0);
            s_nPayType=pref.getInt("PayType", M_PayType_Native);

            pref = s_Activity.getSharedPreferences("EnableWXLogin", 0);
            s_nEnableWXLogin=pref.getInt("EnableWXLogin", 0);

            pref = s_Activity.getSharedPreferences("EnableBaiKe", 0);
            s_nEnableBaiKe=pref.getInt("EnableBaiKe", 0);

            pref = s_Activity.getSharedPreferences("EnableMy", 0);
            s_strEnableMy=pref.getString("EnableMy","");

            pref = s_Activity.getSharedPreferences("ExpiredPrompt", 0);
            s_strExpiredPrompt=pref.getString("ExpiredPrompt","使用已到期，请按提示以延续使用，谢谢！");

            pref = s_Activity.getSharedPreferences("UserCheckDay", 0);
            s_nUserCheckDay=pref.getInt("UserCheckDay", 0);

            pref = s_Activity.getSharedPreferences("EnableLoginOff", 0);
            s_nLoginOff=pref.getInt("EnableLoginOff", 1);
            //Bookindex
            pref = s_Activity.getSharedPreferences("BookCurrentIndex", 0);
            s_nBookCurrentIndex=pref.getInt("BookCurrentIndex", -1);

            pref = s_Activity.getSharedPreferences("PageCurrentIndex", 0);
            s_nBookCurrentPageIndex=pref.getInt("PageCurrentIndex", -1);
            //ShareURL
            pref = s_Activity.getSharedPreferences("ShareURL", 0);
            s_strShareURL=pref.getString("ShareURL","");
            //WXOpenID
            pref = s_Activity.getSharedPreferences("WXOpenID", 0);
            s_strWXOpenID=pref.getString("WXOpenID","");
        } catch (Exception e) {
            new AlertDialog.Builder(s_Activity).setTitle("信息").setMessage("加载数据错误!").setPositiveButton("确定", null).show();
            e.toString();
        }
        return true;
    }
    /**
     * Updates the openid that UserCheck sends as the IDw parameter and persists it, so
     * LoadUserData restores it on the next start.
     */
    public static void SaveWXOpenID(String strOpenID){
        s_strWXOpenID=strOpenID;
        SharedPreferences pref = s_Activity.getSharedPreferences("WXOpenID", 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("WXOpenID",strOpenID);
        ed.commit();
    }
    /**
     * Persists the reading position and resets the large-image and full-image flags, so a newly
     * opened book starts in normal view; LoadUserData restores only the two indexes.
     */
    public  void SaveCurrentBookInfo(int bookIndex,int pageIndex){
        SharedPreferences pref = s_Activity.getSharedPreferences("BookCurrentIndex", 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("BookCurrentIndex",bookIndex);
        ed.commit();
        // The page is saved with its book; -1 is a book with no page read.
        s_nBookCurrentPageIndex=pageIndex;
        pref = s_Activity.getSharedPreferences("PageCurrentIndex", 0);
        ed = pref.edit();
        ed.putInt("PageCurrentIndex",pageIndex);
        ed.commit();
        s_nBookCurrentIndex=bookIndex;
        //Large false
        s_bEn_Larger = false;
        s_bImg_full = false;

        pref = s_Activity.getSharedPreferences("s_bEn_Larger", 0);
        ed = pref.edit();
        ed.putBoolean("s_bEn_Larger", s_bEn_Larger);
        ed.commit();

        pref = s_Activity.getSharedPreferences("s_bImg_full", 0);
        ed = pref.edit();
        ed.putBoolean("s_bImg_full", s_bImg_full);
        ed.commit();

    }
    /**
     * Elapsed seconds since s_strLastEndTime are clamped at 0, so a future end time counts as just
     * ended, then subtracted from the interval. Example: a 2-minute interval with 30 s elapsed
     * gives 120 - 30 = 90; with 200 s elapsed it gives -80, so 0 or less means the interval has
     * passed.
     */
    public static long GetIntervalRemain()
    {   long diff =0;
        Date date2 =new Date(); //now
        Date date1 =util.string2Date(s_strLastEndTime);
        diff = (date2.getTime() - date1.getTime()) / 1000; // seconds
        if (diff < 0) {
            diff = 0;
        }
        diff=s_nTimeIntervalMin*60 -diff;
        return diff;
    }
    /**
     * A successful check stores today's day only while days remain, so an expired account (stored
     * day 0) is checked again on every call.
     */
    public void    MayNeedCheck()
    {
        Calendar t4 = Calendar.getInstance();
        int  iDay= t4.get(Calendar.DAY_OF_YEAR);
        if(iDay!=s_nUserCheckDay){
            //Force check!
            UserManager.UserCheck("Login");
        }
    }
    /**
     * Set by the check thread when it starts and cleared at its end whatever the outcome; while it
     * is set, UserCheck returns at once.
     */
    public static boolean s_bChecking=false; //不重入
    public static int    s_nCheckType=0;
    /**
     * Sends device IDs, OS version, device type, maker, app version and the WeChat openid with
     * OPType set to strType, on a new thread so the caller does not wait. Each value in an
     * e_LoginOK reply sits between markers like 2B{ and }2E; a field whose end marker is missing
     * or not after its start is skipped and keeps its stored value.
     */
    static  public  void  UserCheck(final String strType){
        if(s_bChecking){
            Log.i("UserCheck","return by s_bChecking");
            return;
        }
        String strSerial       =util.GetIDSerial();
        String strAndroidID    =util.GetAndroidID();
        // register in server side
        new Thread() {
            @Override
            public void run() {
                s_bChecking=true;
                int nResult=0;
                try{
                    Map m = new HashMap();
                    m.put("t1", "v1");
                    String strAppVer="2.3";
                    String strServer="https://www.books.example/guwen/App.aspx?";
                    String strUrl=strServer+"OPType="+ strType+"&ID="+strSerial +"&OSVer=" +SystemUtil.getSystemVersion()
                            +"&IsPad="+ SystemUtil.isPad(s_Activity)+"&Manu="+ Build.MANUFACTURER
                            +"&AppVer="+strAppVer+"&Book=0&IDa="+strAndroidID+"&IDw="+s_strWXOpenID;
                    strUrl=util.removeAllSpace(strUrl);
                    String response = HttpUtils.submitPostData(strUrl,m,"utf-8");
                    // A failed request or a reply without e_LoginOK leaves nResult at M_FALSE.
                    if(response.contains("e_LoginOK")){  //OK
                        nResult=M_TRUE;
                        //RemainDays
                        int nIndex=response.indexOf("1B{");
                        int nIndexE=response.indexOf("}1E");
                        String strRemainDays =response.substring(nIndex+3,nIndexE);
                        s_nRemainDays=Integer.parseInt(strRemainDays);

                        SharedPreferences pref = s_Activity.getSharedPreferences("RemainDays", 0);
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putInt("RemainDays",s_nRemainDays);
                        ed.commit();

                        // The +3 skips the start marker; without it indexOf gives -1, so nIndex is
                        // 2, and with the end marker also absent (-1) the test below fails.
                        nIndex=response.indexOf("2B{") + 3;
                        nIndexE=response.indexOf("}2E");
                        if(nIndexE>nIndex) { //是否允许百科
                            String strTmp = response.substring(nIndex, nIndexE);
                            s_nEnableBaiKe=Integer.parseInt(strTmp);

                            pref = s_Activity.getSharedPreferences("EnableBaiKe", 0);
                            ed = pref.edit();
                            ed.putInt("EnableBaiKe",s_nEnableBaiKe);
                            ed.commit();
                        }
                        nIndex=response.indexOf("3B{") + 3;
                        nIndexE=response.indexOf("}3E");
                        if(nIndexE>nIndex){//过期提示
                            s_strExpiredPrompt=response.substring(nIndex, nIndexE);

                            pref = s_Activity.getSharedPreferences("ExpiredPrompt", 0);
                            ed = pref.edit();
                            ed.putString("ExpiredPrompt",s_strExpiredPrompt);
                            ed.commit();
                        }

                        nIndex=response.indexOf("4B{") + 3;
                        nIndexE=response.indexOf("}4E");
                        if(nIndexE>nIndex){//是否显示微信登录
                            String strTmp=response.substring(nIndex, nIndexE);
                            s_nEnableWXLogin=Integer.parseInt(strTmp);

                            pref = s_Activity.getSharedPreferences("EnableWXLogin", 0);
                            ed = pref.edit();
                            ed.putInt("EnableWXLogin",s_nEnableWXLogin);
                            ed.commit();
                        }

                        nIndex=response.indexOf("5B{") + 3;
                        nIndexE=response.indexOf("}5E");
                        if(nIndexE>nIndex){//收费方式
                            String strTmp=response.substring(nIndex, nIndexE);
                            s_nPayType=Integer.parseInt(strTmp);

                            pref = s_Activity.getSharedPreferences("PayType", 0);
                            ed = pref.edit();
                            ed.putInt("PayType",s_nPayType);
                            ed.commit();
                        }
                        nIndex=response.indexOf("7B{") + 3;
                        nIndexE=response.indexOf("}7E");
                        if(nIndexE>nIndex){//ShareURL
                            s_strShareURL=response.substring(nIndex, nIndexE);

                            pref = s_Activity.getSharedPreferences("ShareURL", 0);
                            ed = pref.edit();
                            ed.putString("ShareURL",s_strShareURL);
                            ed.commit();
                        }
                        nIndex=response.indexOf("9B{") + 3;
                        nIndexE=response.indexOf("}9E");
                        if(nIndexE>nIndex){//NewVerCode
                            String strTmp=response.substring(nIndex, nIndexE);
                            s_nNewVerCode=Integer.parseInt(strTmp);

                            pref = s_Activity.getSharedPreferences("NewVerCode", 0);
                            ed = pref.edit();
                            ed.putInt("NewVerCode",s_nNewVerCode);
                            ed.commit();
                        }
                        // A two-digit field number makes a four-character start marker, hence +4.
                        nIndex=response.indexOf("11B{") + 4;
                        nIndexE=response.indexOf("}11E");
                        if(nIndexE>nIndex){//EnableMy
                            s_strEnableMy=response.substring(nIndex, nIndexE);

                            pref = s_Activity.getSharedPreferences("EnableMy", 0);
                            ed = pref.edit();
                            ed.putString("EnableMy",s_strEnableMy);
                            ed.commit();
                        }

                        //cover day
                        Calendar t4 = Calendar.getInstance();
                        int  iDay= t4.get(Calendar.DAY_OF_YEAR);
                        //过期也复写账号信息s_nRemainDays
                        if(s_nRemainDays>0)
                        {
                            s_nUserCheckDay=iDay;
                        }else{
                            s_nUserCheckDay =0;
                        }
                        pref = s_Activity.getSharedPreferences("UserCheckDay", 0);
                        ed = pref.edit();
                        ed.putInt("UserCheckDay", s_nUserCheckDay);
                        ed.commit();

                        Log.i("UserCheck","return OK");
                        nResult=M_TRUE;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Success becomes Expired when no days remain and OK otherwise; failure sets
                // NetFailed only for types containing Login and otherwise leaves s_nCheckType
                // unchanged.
                if(nResult!=M_FALSE){
                    if(s_nRemainDays<=0){
                        s_nCheckType=M_Check_Expired;
                    }else{
                        s_nCheckType=M_Check_OK;
                    }
                }else{
                    if(strType.contains("Login")){
                        s_nCheckType=M_Check_NetFailed;
                    }
                }
                s_bChecking=false;
            }//end of run
        }.start();
    }
    /**
     * Reads the stored consent, false when never saved, and caches it in s_bPrivacyAgreed.
     */
    boolean IsPrivacyAgreed(){
        SharedPreferences pref = s_Activity.getSharedPreferences("s_bPrivacyAgreed", 0);
        s_bPrivacyAgreed=pref.getBoolean("s_bPrivacyAgreed", false);
        return s_bPrivacyAgreed;
    }
    /**
     * The static flag changes first, so the in-memory value is set even when saving through
     * MainActivity.s_this throws and the error is dropped.
     */
    static public void  SavePrivacy(boolean bAgreed){
        s_bPrivacyAgreed =bAgreed;
        try{
            SharedPreferences pref = MainActivity.s_this.getSharedPreferences("s_bPrivacyAgreed", 0);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("s_bPrivacyAgreed",s_bPrivacyAgreed);
            ed.commit();
        }catch (Exception e){
        }
    }
    public final static int M_FALSE=0;
    public final static int M_TRUE =1;
    public final static int M_BookTry =2;
    /* parse more option string strMoreOption:
       the first '@'-separated field "1" means no free content
     */
    public  static  void   parseMoreOption(String strMoreOption)
    {
        Log.i("V6.2: strMoreOption", strMoreOption);
        String[] strArray=strMoreOption.split("@");
       if(strArray.length<1)return;
       if(strArray[0].contentEquals("1")){
           s_nNoAnyFree=1;
       }else{
           s_nNoAnyFree=M_FALSE;
       }
    }

}
