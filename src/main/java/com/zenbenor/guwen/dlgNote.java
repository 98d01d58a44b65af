/*
 * Shows a note as HTML text in a scrollable, full-width dialog placed over the main activity at a
 * gravity and offset given by the caller. The no-argument constructor inflates the layout and
 * wires the close icon, and onCreate installs that view. ShowDialog either swaps the text of a
 * note that is already visible, or positions, shows and fills a new one. Closing goes through
 * OnBack, which dismisses the instance s_this last recorded. The static flags are raised on show
 * and start and are cleared on a stop that s_bMyDismiss did not mark.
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

public class dlgNote extends AlertDialog {

    /**
     * Latest note dialog built; OnBack dismisses this one, not necessarily the instance it is
     * called on.
     */
    static dlgNote s_this = null;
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
     * MainActivity.s_this must already be set, because it serves both as the dialog's context and
     * as the source of the inflater.
     */
    public dlgNote(){
        super(MainActivity.s_this, R.style.MyDialog);
        s_this = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.s_this);
        m_rootView = inflater.inflate(R.layout.layout_note,
                null, false);

        m_imageView_close = m_rootView.findViewById(R.id.imageView_close);
        m_imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });

        m_tvNote = m_rootView.findViewById(R.id.textView_Note);
        // Scrolling movement lets a long note scroll inside the TextView. The color then fixes the
        // text to opaque black whatever the theme.
        m_tvNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        m_tvNote.setTextColor(Color.argb(255, 0, 0, 0));
    }

    /**
     * Leaves m_rootView, m_tvNote and the close icon null; only the no-argument constructor sets
     * them up.
     */
    public dlgNote(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A minimum width far beyond any screen pushes the content to the widest size the window
        // allows.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * x and y are offsets from the edge chosen by gravity, as WindowManager.LayoutParams defines
     * them.
     */
    public void ShowDialog(int gravity, int x, int y, String strNote) {
        s_bShowing = true;

        try {
            // Example: "a#b" becomes "a<br>" plus four &nbsp; plus "b". A null strNote throws
            // here, and the exception is swallowed with nothing shown.
            String strHtml = strNote.replace("#", "<br>&nbsp;&nbsp;&nbsp;&nbsp;");
            // A note that is already visible only gets new text; its position and size stay as
            // they were first set.
            if( this.isShowing() ){
                m_tvNote.setText(Html.fromHtml(strHtml));
                return;
            }

            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            // Position and opacity are applied before show, so the window opens in place.
            window.setGravity(gravity);
            lp.x = x;
            lp.y = y;
            lp.alpha = 1;
            window.setAttributes(lp);

            this.show();

            // The width becomes MATCH_PARENT only after show, through a second setAttributes.
            // Clearing the decor padding then lets the note reach the window edges.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Html.fromHtml turns the <br> and &nbsp; entries made by the replace into a line
            // break and spaces.
            m_tvNote.setText(
                    Html.fromHtml( strHtml)
            );

        } catch( Exception ex){
            // s_bShowing was raised before the try and stays true even when nothing was shown.
            ex.toString();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the note through OnBack, then the key still goes to the base handler.
        if(keyCode == KeyEvent.KEYCODE_BACK){
             OnBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart(){

        super.onStart();
        Log.i("dlgNote:","onStart");

        s_bShowed = true;
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a stop that was not flagged in s_bMyDismiss clears both shown flags.
        if ( !s_bMyDismiss ){  //auto dismiss
            Log.i("dlgNote:","Dismiss:"+"onStop");
            s_bShowed = false;
            s_bShowing = false;
        }
        else{
            Log.i("dlgNote:","MyDismiss:"+"onStop");
        }

        // Cleared after every stop, so a flag covers only one dismissal.
        s_bMyDismiss = false;

    }

}
