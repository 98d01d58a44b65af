/*
 * Hosts one content container and swaps three fragments in it (home, book directory and study)
 * with replace transactions whose tags onKeyDown reads to decide what Back does. onCreate picks
 * the window mode from notch detection and builds a static Handler that dispatches app-level codes
 * (exit, download result, ID check, privacy screen). It then calls init_ex, which creates the WX
 * API, loads user data, builds shared objects through init (book catalogue, pay and share windows,
 * player) and adds the home fragment. Other classes reach this instance through the statics s_this
 * and s_handler, both assigned in onCreate. Opening a book runs OpenBookDir, then LoadBook, which
 * selects m_bookCurrent and restores the saved page, then shows the directory; StartStudy records
 * the page and shows the study fragment.
 */
package com.zenbenor.guwen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements MainHomeFragment.OnFragmentInteractionListener, MainBookStudyFragment.OnFragmentInteractionListener, MainBookDirFragment.OnFragmentInteractionListener
{
    /**
     * Static handle to the running activity, set at the start of onCreate; handlers, dialogs and
     * fragments reach the activity through it, so after recreation it points at the newest
     * instance.
     */
    public static MainActivity s_this;
    /**
     * Main-thread handler created in onCreate; other classes post the M_Handler_* codes to it and
     * the switch in onCreate dispatches them.
     */
    public static Handler s_handler;

    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static IWXAPI s_wx_api;

    /**
     * Set in onCreate from util.hasNotchScreen; when false the window is forced full screen with
     * no title bar.
     */
    public static boolean s_bHasNotchScreen;
    /**
     * Defaults that init overwrites with the display's real pixel size.
     */
    public static double s_ScreenW = 1080, s_ScreenH = 1920;

    public boolean m_bWentBuy = false;

    /**
     * Message codes for s_handler, matched by the switch in onCreate.
     */
    public static final int M_Handler_AppExit = 1;
    public static final int M_Handler_DownloadOK = 2;
    public static final int M_Handler_DownloadFailed = 3;
    public static final int M_Handler_PaySuccess = 4;
    public static final int M_Handler_CheckID = 5;
    /**
     * Shares the value 11 with M_PhonePermissionResultCode, but one is a handler message code and
     * the other a permission request code, so they never meet.
     */
    public static final int M_Handler_Privacy = 11;

    /**
     * Request code matched in onRequestPermissionsResult to warn when the phone permission is
     * denied.
     */
    static final int M_PhonePermissionResultCode = 11;

    public static String s_downloadVoiceFile = "";

    public static final int s_TOP_COLOR = 0xFF2E8FD3;//状态栏与导航栏背景颜色
    public Dialog m_progressBar;
    public static final int Color_BottomBackground = 0xFF2E8FD3;
    public static final int Color_Focus = 0xFFFFBB33;

    /**
     * Static, so the parsed catalogue outlives activity recreation; init reads it only when this
     * is still null.
     */
    public static jsonBooks m_sBooks ;
    /**
     * Book chosen by LoadBook; the directory fragment and StartStudy both read it.
     */
    public jsonBooks.CBook m_bookCurrent;

    MainHomeFragment m_FragHome = null;
    MainBookDirFragment m_FragBookDir = null;
    MainBookStudyFragment m_FragBookStudy = null;

    /**
     * Shelf names added through AddBook; on recreation init refills it from the cached catalogue.
     */
    public List<String> m_lstBooks = new ArrayList<>();

    public UserManager m_UserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No fragment is restored on re-creation: init_ex adds the home fragment anew.
        super.onCreate(null);

        s_this = this;

        //全面屏的支持
        if(false==util.hasNotchScreen(this))
        {
            s_bHasNotchScreen = false;
            // requestWindowFeature has to come before setContentView below, or the platform
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            s_bHasNotchScreen = true;
        }

        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this,s_TOP_COLOR, true);

        s_handler = new Handler(){
            public void handleMessage(android.os.Message msg)
            {
                // Dropping pending messages with the same code collapses bursts: if two
                // DownloadFailed messages are queued back to back, handling the first removes the
                // second, so only one toast is shown.
                s_handler.removeMessages(msg.what);

                switch (msg.what)
                {
                    case M_Handler_AppExit:
                    {
                        s_this.finish();
                        // System.exit after finish ends the whole process, so static state such as
                        // m_sBooks and s_this goes with it.
                        System.exit(0);
                        break;
                    }
                    case M_Handler_DownloadFailed:
                    {
                        util.CloseProgress();
                        util.ShowToastCenter("获取数据失败，请检查网络！",Toast.LENGTH_LONG);
                        break;
                    }
                    case M_Handler_DownloadOK:
                    {
                        util.CloseProgress();
                        break;
                    }
                    case M_Handler_CheckID:{
                        // The permission request comes first, then the login check, which may open
                        // a modal prompt.
                        util.MaybeRequestPermission();
                        //如果没有设备码，必须跳转到微信登录界面去，也就是不能离线使用了。
                        MaybeMustWXLogin();
                        break;
                    }
                    case M_Handler_Privacy:
                    {
                        Intent intent = new Intent(s_this, PrivacyActivity.class);
                        s_this.startActivity(intent);
                        break;
                    }
                }
            };
        };

        // Runs after the content view is set, because it adds the home fragment into
        // R.id.fragment_content_main.
        init_ex();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setBackground(new ColorDrawable(Color.WHITE));
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        // Closes the launching activity through its static reference, which must be non-null here.
        StartActivity.s_this.finish();

        // Without privacy consent the privacy screen opens after 500 ms and the ID check is not
        // posted on this path; with consent the ID check runs at once.
        if(false==m_UserManager.IsPrivacyAgreed())
            s_handler.sendEmptyMessageDelayed(M_Handler_Privacy, 500);
        else
            s_handler.sendEmptyMessage(M_Handler_CheckID);

    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Every resource this activity resolves goes through the context returned by
        // MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    //全屏设置
    public void setFullScreen(boolean enable)
    {
        // Each branch clears the opposite flag, so FULLSCREEN and FORCE_NOT_FULLSCREEN are never
        // set together.
        if (enable)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /******************************************************************************************/
    void MaybeMustWXLogin(){
        // An open ID shorter than three characters counts as not logged in (an empty one has
        // length 0). This first check fires when there is no valid ID at all; the second, checked
        // separately, fires when the stored serial is invalid and WX login is enabled.
        if( (false==util.haveValidID()) && (UserManager.s_strWXOpenID.length()<3) ){
            WXLoginPrompt();
        }

        if( (false==util.IDisValid(util.GetIDSerial())) && (UserManager.s_nEnableWXLogin>0) && (UserManager.s_strWXOpenID.length()<3) ){
            WXLoginPrompt();
        }
    }

    public void WXLoginPrompt(){
        AlertDialog.Builder dlg = new AlertDialog.Builder(s_this);
        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setTitle("重要提示：");
        // Not cancelable, so the only ways out are starting the login or finishing the activity.
        dlg.setCancelable(false);
        dlg.setMessage("本软件需要使用微信登录才能正常使用!");
        dlg.setPositiveButton("微信登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                WXLogin.Login();
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                MainActivity.this.finish();
            }
        });

        // If show() throws, the exception is ignored and no prompt appears.
        try
        {
            dlg.show();
        }
        catch (Exception ex)
        {
        }
    }
    /******************************************************************************************/

    public void onFragmentInteraction(Uri uri)
    {
        Toast.makeText(this, "" + uri.toString(), Toast.LENGTH_LONG).show();
    }

    public void init_ex()
    {
        // The WX API object is created and registered with APP_ID before user data is loaded, and
        // stays static for other classes.
        s_wx_api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        s_wx_api.registerApp(APP_ID);

        m_UserManager = new UserManager(this);
        m_UserManager.LoadUserData();

        m_FragHome = new MainHomeFragment();

        // init runs before the home fragment is committed, so the catalogue and shared windows
        // exist when its view is built.
        init();

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(R.id.fragment_content_main, m_FragHome,"MainHome");
        trans.commit();

        m_dlgMenu = new dlgMenuMain(this);

        util.InitPaintTextSize();
    }

    dlgMenuMain m_dlgMenu;

    public wndPayWeb _wndPay;
    public wndShare _wndShare;
    public dlgBaiKe m_dlgBaiKe;

    public void init()
    {
        m_FragBookStudy = new MainBookStudyFragment();

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts system bars too, so on a 1080x2340 panel the values are 1080 and
        // 2340 even with a navigation bar.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        s_ScreenW = dm.widthPixels;
        s_ScreenH = dm.heightPixels;

        Log.i("ScreenSize:", "width=" + s_ScreenW + ";   height=" + s_ScreenH);

        // The book catalogue is static and read only once per process. It survives activity
        // recreation, which takes the shelf's names from it.
        if(m_sBooks == null)
        {
            m_sBooks = new jsonBooks();
            m_sBooks.ReadJsonBooks(this);
        }
        else
            for(jsonBooks.CBook book : m_sBooks.m_books)
                AddBook(book.m_strBookName);

        // wnd 的创建 start
        _wndPay = new wndPayWeb(this);
        _wndShare = new wndShare(this);
        // wnd 的创建 end

        s_player = new RecordPlayer(this);
        m_dlgBaiKe = new dlgBaiKe(this);

        s_player.setOnPlayerListener(new OnPlayerListener()
        {
            @Override
            public void onComplete() {
                // Playback completion goes to the study fragment's static handler.
                MainBookStudyFragment.OnPlayVoiceComplete();
            }

            @Override
            public void onStop(String filePath) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            FragmentManager fragMgr = getFragmentManager();

            // A replace with another tag removes "MainHome", so this lookup finds it only while
            // home is showing. Example: study, Back goes to directory; Back goes home; Back exits
            // the process.
            Fragment home = fragMgr.findFragmentByTag("MainHome");
            if(home == null)
            {
                // Any screen other than home or a visible study fragment falls back to home.
                if (m_FragBookStudy == null || m_FragBookStudy.isVisible() == false)
                {
                    FragmentTransaction trans = fragMgr.beginTransaction();
                    trans.replace(R.id.fragment_content_main, m_FragHome,"MainHome");
                    trans.commit();
                }
                else
                    OnBackBookDir();
            }
            else
            {
                finish();
                System.exit(0);
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, and the toast is shown only for the phone permission
        // request code.
        if(grantResults != null && grantResults.length > 0)
        {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                if(requestCode == M_PhonePermissionResultCode)
                {
                    util.ShowToastCenter("因本机识别码权限被禁止，无法正常使用本软件！",Toast.LENGTH_LONG);
                }
            }
        }
    }

    public void OnBackHome()
    {
        // m_FragHome is created in init_ex, so it is null only before that runs.
        if (m_FragHome == null)
        {
            Log.i("m_FragHome", "is null??");
            return;
        }

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_content_main, m_FragHome,"MainHome");
        trans.commit();
    }

    // 支付相关逻辑 start
    //
    public static boolean s_bPaySuccess = false;

    public static boolean s_bWXSharing = false;
    public static boolean s_bWXShareOK = false;

    public static RecordPlayer s_player;

    public void PayPrompt()
    {

        AlertDialog.Builder dlg = new AlertDialog.Builder(s_this);

        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setTitle("提示");
        dlg.setCancelable(false);

        // Message text comes from UserManager.s_strExpiredPrompt.
        dlg.setMessage(UserManager.s_strExpiredPrompt);

        dlg.setPositiveButton("继续试用", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                // The toast is skipped when s_nNoAnyFree equals 1.
                if(1!=UserManager.s_nNoAnyFree)
                {
                    util.ShowToastCenter( "头2卷 仍免费。", Toast.LENGTH_SHORT);
                }
            }
        });
        dlg.setNegativeButton("关于购买", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Opens the purchase window; AlertDialog buttons dismiss the dialog by themselves.
                s_this._wndPay.ShowDialog();
            }
        });

        try
        {
            dlg.show();
        }
        catch (Exception ex)
        {
        }
    }

    public void PayPromptForVoice(String strInfo)
    {

        AlertDialog.Builder dlg = new AlertDialog.Builder(s_this);

        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setTitle("提示");
        dlg.setCancelable(false);

        dlg.setMessage(strInfo);

        dlg.setPositiveButton("继续试用", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                // The toast is shown only while remaining days are positive.
                if(UserManager.s_nRemainDays>0)
                    util.ShowToastCenter( "其他功能仍免费。", Toast.LENGTH_SHORT);
            }
        });
        dlg.setNegativeButton("关于购买", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                s_this._wndPay.ShowDialog();
            }
        });

        try
        {
            dlg.show();
        }
        catch (Exception ex)
        {
        }
    }

    // 支付相关逻辑 end
    ////////////////////////////////////////////////////////

    public void OnBackBookDir()
    {
        // Expects m_FragBookDir to have been created earlier by OpenBookDir.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_content_main, m_FragBookDir,"FragBookDir");
        trans.commit();
    }

    public void OpenBookDir(int nBook,boolean bFromHome)
    {
        if (m_FragBookDir == null)
            m_FragBookDir = new MainBookDirFragment();

        // Stored before LoadBook, so it changes even when loading fails.
        m_bFromHome = bFromHome;

        if(false==LoadBook(nBook))
        {
            return;
        }

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_content_main, m_FragBookDir,"FragBookDir");
        trans.commit();

        StatusBarCompat.setStatusBarColor(this,s_TOP_COLOR, true);
    }

    boolean m_bFromHome = true;

    boolean LoadBook(int nBook)
    {
        // An index at or past the catalogue length returns false without touching m_bookCurrent.
        if(nBook >= m_sBooks.m_books.length)
            return false;

        // The book's content is loaded first; a book with no pages is then rejected with a toast
        // and m_bookCurrent stays as it was.
        m_sBooks.m_books[nBook].LoadAll();

        jsonBooks.CBook book = m_sBooks.m_books[nBook];

        if(null==book || book.m_nPageTotal<1)
        {
            util.ShowToastCenter("本系列正在开发中。\n请选择其它卷。",Toast.LENGTH_LONG);
            return false;
        }

        m_bookCurrent = book;

        // The saved page is restored only when the same index is reopened: with saved index 2 and
        // page 7, opening book 2 resumes at page 7, while book 3 keeps its own m_nCurrentPage.
        if (nBook == UserManager.s_nBookCurrentIndex)
            m_bookCurrent.m_nCurrentPage = UserManager.s_nBookCurrentPageIndex;

        // Persists the selection together with its page for the next launch.
        m_UserManager.SaveCurrentBookInfo(nBook, m_bookCurrent.m_nCurrentPage);

        return true;
    }

    public void AddBook(String strBookName)
    {
        m_lstBooks.add(strBookName);
    }

    public void StartStudy(int nPage)
    {
        if (m_bookCurrent == null)
        {
            Log.i("StartStudy", "Why m_bookCurrent is null?");
            return ;
        }

        if (nPage > m_bookCurrent.m_Pages.length)
        {
            Log.i("StartStudy", "Why nPage out of index?");
            return ;
        }

        // Runs the user check before the study screen is shown.
        s_this.m_UserManager.MayNeedCheck();

        if (m_FragBookStudy == null)
            m_FragBookStudy = new MainBookStudyFragment();

        m_bookCurrent.m_nCurrentPage = nPage;

        // The page is saved under UserManager.s_nBookCurrentIndex, not under a parameter.
        m_UserManager.SaveCurrentBookInfo(UserManager.s_nBookCurrentIndex, nPage);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // The study fragment replaces the directory; Back from it returns through OnBackBookDir in
        // onKeyDown.
        trans.replace(R.id.fragment_content_main, m_FragBookStudy,"FragBookStudy");
        trans.commit();

        StatusBarCompat.setStatusBarColor(this,s_TOP_COLOR, true);
    }

}
