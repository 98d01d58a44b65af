/*
 * Shows a block of appreciation text as HTML in a scrollable, full-width dialog over the main
 * activity, at a gravity and offset given by the caller. The constructor inflates the layout and
 * wires the close icon, onCreate installs the view, and ShowDialog either replaces the text of an
 * open dialog or positions, shows and fills a new one. OnBack dismisses the instance s_this last
 * recorded. The static flags are raised on show and start and are cleared by a stop that
 * s_bMyDismiss did not mark.
 */
package com.zenbenor.guwen;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class dlgShangXi extends AlertDialog {

    /**
     * Latest instance built; the close icon and the back key dismiss this one.
     */
    static dlgShangXi s_this = null;
    private View m_rootView;
    public static boolean s_bShowed = false;
    public static boolean s_bMyDismiss = false;
    public static boolean s_bShowing = false;


    public QuestionDialogInterface mListener;
    public interface QuestionDialogInterface {
        void onItemClick(int itemId);
        void dismiss();
    }

    void OnBack() {
        s_this.dismiss();
    }

    ImageView m_imageView_close = null;

    TextView m_tvNote = null;

    /**
     * Relies on MainActivity.s_this as both the context and the inflater source, so the main
     * activity must exist first.
     */
    public dlgShangXi(){
        super(MainActivity.s_this, R.style.MyDialog);
        s_this = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.s_this);
        m_rootView = inflater.inflate(R.layout.layout_appreciate,
                null, false);

        m_imageView_close = m_rootView.findViewById(R.id.imageView_close);
        m_imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });

        m_tvNote = m_rootView.findViewById(R.id.textView_Note);
        // Long text scrolls inside the TextView, which is drawn in opaque black.
        m_tvNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        m_tvNote.setTextColor(Color.argb(255, 0, 0, 0));
    }

    /**
     * Leaves the view fields null; only the no-argument constructor prepares the dialog.
     */
    public dlgShangXi(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An oversized minimum width makes the content take the full width the window permits.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    public void ShowDialog(int gravity, int x, int y, String strText) {
        s_bShowing = true;

        try {
            // Here '@', not '#', marks a new indented paragraph: "a@b" becomes "a<br>", four
            // &nbsp; and then "b". A null strText throws, and the catch below swallows it.
            String strHtml = strText.replace("@", "<br>&nbsp;&nbsp;&nbsp;&nbsp;");
            // An open dialog only has its text replaced; the window keeps its first position.
            if( this.isShowing() ){
                m_tvNote.setText(Html.fromHtml(strHtml));
                return;
            }

            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            // Gravity and offsets are set before show so the window appears where requested.
            window.setGravity(gravity);
            lp.x = x;
            lp.y = y;
            lp.alpha = 1;
            window.setAttributes(lp);

            this.show();

            // The full width is applied after show with a second setAttributes, and the decor
            // padding is removed.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
            window.getDecorView().setPadding(0, 0, 0, 0);
            m_tvNote.setText(
                    Html.fromHtml( strHtml)
            );


        } catch( Exception ex){
            // Failures end the call quietly, and s_bShowing stays true.
            ex.toString();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back dismisses through OnBack, then reaches the base handler.
        if(keyCode == KeyEvent.KEYCODE_BACK){
             OnBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart(){

        super.onStart();
        Log.i("dlgShangXi:","onStart");

        s_bShowed = true;
    }

    @Override
    protected void onStop(){
        super.onStop();
        // An unflagged stop clears both shown flags; a flagged one leaves them unchanged.
        if ( !s_bMyDismiss ){  //auto dismiss
            Log.i("dlgShangXi:","Dismiss:"+"onStop");
            s_bShowed = false;
            s_bShowing = false;
        }
        else{
            Log.i("dlgShangXi:","MyDismiss:"+"onStop");
        }

        s_bMyDismiss = false;

    }

}
