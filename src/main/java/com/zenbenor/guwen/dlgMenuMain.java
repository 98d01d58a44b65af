/*
 * Shows a borderless menu dialog pinned to the top-right corner, with rows that open the share
 * dialog, open the app's store page or open the user-info dialog, plus a close icon. Every row
 * handler does its work and then closes the menu through OnBack, which dismisses whichever
 * instance s_this last recorded. The one-argument constructor must run first because it inflates
 * the view that onCreate installs. ShowDialog then positions the window and shows it only while
 * the owning activity is not ending. Static flags track state across instances: s_bShowing is set
 * on each show request, s_bShowed when the dialog starts, and onStop clears both unless
 * s_bMyDismiss is true.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class dlgMenuMain extends AlertDialog {

    /**
     * Most recently constructed menu. OnBack and the full-screen call in ShowDialog act on it
     * rather than on this, so building a second menu redirects both to the new instance.
     */
    static dlgMenuMain s_this = null;
    private View m_rootView;
    /**
     * When true, the next onStop treats the stop as one the code asked for and keeps the shown
     * flags; onStop then puts it back to false.
     */
    public static boolean s_bMyDismiss = false;
    public static boolean s_bShowed = false;
    /**
     * Raised as soon as ShowDialog is called, even when the window is then not shown because the
     * activity is ending.
     */
    public static boolean s_bShowing = false;
    private LinearLayout m_layout_menu_share = null;
    private LinearLayout m_layout_menu_score = null;
    private LinearLayout m_last_divider_line = null;
    private LinearLayout m_divider_line1 = null;
    private LinearLayout m_layout_menu_user = null;
    private LinearLayout m_layout_menu_stat = null;

    /**
     * Activity cast from the constructor's context; ShowDialog checks it before show so the dialog
     * is not attached to an activity that is going away.
     */
    public static Activity s_Activity;
    public QuestionDialogInterface mListener;
    public interface QuestionDialogInterface {
        void onItemClick(int itemId);
        void dismiss();
    }

    /**
     * Shared close path for every row, the close icon and the back key.
     */
    void OnBack() {
        s_this.dismiss();
    }

    ImageView m_imageView_close = null;

    /**
     * Builds the whole menu; the context must be an Activity or the cast throws
     * ClassCastException. The title feature is dropped here, before onCreate sets the content,
     * because requestWindowFeature must come before setContentView.
     */
    public dlgMenuMain(Context context){
        super(context, R.style.MyDialog);
        s_this = this;
        s_Activity = (Activity)context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        m_rootView = inflater.inflate(R.layout.layout_menu_main,
                null, false);

        m_layout_menu_share = m_rootView.findViewById(R.id.layout_menu_share);
        m_layout_menu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share dialog owned by the main activity, then closes this menu.
                MainActivity.s_this._wndShare.ShowDialog();
                OnBack();
            }
        });

        m_layout_menu_score = m_rootView.findViewById(R.id.layout_menu_score);
        m_layout_menu_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this package's store page through a market URI. If no app can handle it,
                // the exception is swallowed and the menu still closes.
                try {
                    Uri uri = Uri.parse("market://details?id="+MainActivity.s_this.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the store open in a task of its own.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.s_this.startActivity(goToMarket);
                }catch(Exception ex){}

                OnBack();
            }
        });

        m_last_divider_line = m_rootView.findViewById(R.id.last_divider_line);
        m_divider_line1 = m_rootView.findViewById(R.id.menu_divider_line_1);
        // Fixed layout: the share row and both dividers are shown and the score row is hidden, so
        // the score handler above only runs if this visibility changes.
        m_last_divider_line.setVisibility(View.VISIBLE);
        m_divider_line1.setVisibility(View.VISIBLE);
        m_layout_menu_share.setVisibility(View.VISIBLE);
        m_layout_menu_score.setVisibility(View.GONE);

        m_layout_menu_user = m_rootView.findViewById(R.id.layout_menu_user);
        m_layout_menu_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user-info dialog over the main activity. That dialog may decline to
                // show, and this menu closes either way.
                dlgUserInfo dlg = new dlgUserInfo(MainActivity.s_this);
                dlg.ShowDialog() ;
                OnBack();
            }
        });

        m_imageView_close = m_rootView.findViewById(R.id.imageView_close);
        m_imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });


    }

    /**
     * Skips all setup, leaving m_rootView and the row fields null; only the one-argument
     * constructor builds the menu.
     */
    public dlgMenuMain(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_rootView);
        // The back key can cancel the menu, but a touch outside it does not close it.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    public void ShowDialog() {
        // Set before any check, so it stays true even when the early return or the activity check
        // below skips show.
        s_bShowing = true;


        try {
            // A second call while the menu is visible returns here, which also skips the
            // full-screen call at the end.
            if ( isShowing() ) {
                return;
            }
            Window window = this.getWindow();
            window.setGravity(Gravity.TOP|Gravity.RIGHT);
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
            // isFinishing alone.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                if( (!s_Activity.isDestroyed()) && !s_Activity.isFinishing()) {
                    s_bMyDismiss = false;
                    this.show();
                }
                else{
                    Log.i("dlgMenuMain Show", "s_Activity.isFinishing()");
                }
            }
            else if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                if( (!s_Activity.isFinishing()) ) {
                    s_bMyDismiss = false;
                    this.show();
                }
                else{
                    Log.i("dlgMenuMain Show", "s_Activity.isFinishing()");
                }
            }
        } catch (Exception e) {
        }

        // Applied to the recorded instance after show. It also runs when show was skipped because
        // the activity was ending, or when an exception was swallowed.
        util.setFullScreenHideBar(s_this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the menu through OnBack, and the key is still passed on to the base handler.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            OnBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart(){

        super.onStart();
        Log.i("dlgMenuMain:","onStart");

        s_bShowed = true;
    }

    @Override
    protected void onStop(){
        super.onStop();
        // A stop that was not flagged clears both shown flags. With the flag set, they keep their
        // values.
        if ( !s_bMyDismiss ){  //auto dismiss
            Log.i("dlgMenuMain:","Dismiss:"+"onStop");
            s_bShowed = false;
            s_bShowing = false;
        }
        else{
            Log.i("dlgMenuMain:","MyDismiss:"+"onStop");
        }

        // Reset after every stop, so a flag covers only a single dismissal.
        s_bMyDismiss = false;

    }

    /**
     * Dismisses this instance directly, unlike OnBack. It leaves s_bMyDismiss untouched, so the
     * following onStop still clears the shown flags.
     */
    public void MyDismiss() {
        this.dismiss();
    }

}
