/*
 * Shows a dialog with two share targets and, when one is tapped, sends a webpage link message
 * through the WeChat open SDK. The constructor inflates the layout and routes each list tap to
 * SendAppLink with the row position. ShowDialog refills the shared static list, sets the title and
 * shows the dialog only while the hosting activity is alive. Static flags track the dialog across
 * instances: ShowDialog sets s_bShowing, onStart sets s_bShowed, and onStop clears both unless
 * s_bMyDismiss is set. The single-argument constructor stores the instance and its activity in
 * static fields, which OnBack and SendAppLink read, so it must run before either is used.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbenor.guwen.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public class wndShare extends AlertDialog {
    /**
     * Static and shared by every instance; setValues clears and refills it, and the adapter holds
     * this same list object, so its order decides which position reaches SendAppLink.
     */
    public static List<ItemAdapter.ItemInfo> s_list = new ArrayList<ItemAdapter.ItemInfo>();
    private ItemAdapter mItemAdapter;
    public QuestionDialogInterface mListener;
    public static Activity s_Activity;
    public Handler mHandler = new Handler();
    private ListView lv_app_list;
    private TextView midTitle;
    private LinearLayout m_layoutBack;
    private View m_rootView;
    /**
     * Latest constructed instance; OnBack dismisses through this field rather than through the
     * calling object.
     */
    static wndShare s_this;
    public static boolean s_bShowed = false;
    public static boolean s_bShowing = false;
    /**
     * Suppresses the flag reset in onStop for one stop only, because onStop always sets it back to
     * false.
     */
    public static boolean s_bMyDismiss = false;

    public wndShare(Context context) {
        super(context, R.style.MyDialog);
        s_this = this;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        s_Activity = (Activity) context;

        // Must run before any content is set; setContentView happens later, in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so it is only attached when onCreate calls setContentView.
        m_rootView = inflater.inflate(R.layout.wndshare_dlgview, null, false);
        midTitle = m_rootView.findViewById(R.id.midTitle);
        lv_app_list = m_rootView.findViewById(R.id.lv_share_list);

        mItemAdapter = new ItemAdapter(s_Activity);
        lv_app_list.setAdapter(mItemAdapter);
        lv_app_list.setItemsCanFocus(true);
        lv_app_list.setChoiceMode(AbsListView.CHOICE_MODE_NONE); // 取消列表项的选择状态
        lv_app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is the share type: 0 sends to the timeline, and any other value
                // sends to a chat session.
                SendAppLink(i);
            }
        });

        m_layoutBack = m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnBack();
            }
        });
    }

    public wndShare(Context context, int theme) {
        super(context, theme);
    }

    public void setTitle(String title) {
        midTitle.setText(title);
    }

    /**
     * Goes through s_this, so it closes the most recently constructed dialog.
     */
    void OnBack() {
        s_this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public interface QuestionDialogInterface {
        void onItemClick(int which);

        void dismiss();
    }

    /**
     * Rebuilds the two entries on every call, so repeated calls never add duplicate rows; position
     * 0 must stay the timeline entry to match SendAppLink.
     */
    public void setValues() {
        s_list.clear();
        s_list.add(new ItemAdapter.ItemInfo(R.drawable.pyq32, "微信朋友圈"));
        s_list.add(new ItemAdapter.ItemInfo(R.drawable.wx32, "微信好友"));
        mItemAdapter.setData(s_list);
    }

    public void ShowDialog() {
        // Set before the try block, so it stays true even when showing is skipped or throws.
        s_bShowing = true;
        try {
            setValues();
            setTitle("喜欢就分享给朋友吧");
            // Values and title are refreshed even when the dialog is already visible; show is
            // called only when it is not.
            if (isShowing()) {
                return;
            } else {
                // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
                // alone.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()) {
                        // Cleared so that the next onStop is treated as an ordinary dismiss and
                        // resets the flags.
                        s_bMyDismiss = false;
                        show();
                    } else {
                        Log.i("wndShare Show", "s_Activity.isFinishing()");
                    }
                } else {
                    if (!s_Activity.isFinishing()) {
                        s_bMyDismiss = false;
                        show();
                    } else {
                        Log.i("wndShare Show", "s_Activity.isFinishing()");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static class ItemAdapter extends BaseAdapter {
        public List<ItemInfo> ItemInfos = new ArrayList<ItemInfo>();

        public ItemAdapter(Context c) {
        }

        public void setData(List<ItemInfo> ItemInfos) {
            // Keeps a reference to the caller's list rather than a copy, so later changes to
            // s_list reach the adapter.
            this.ItemInfos = ItemInfos;
            this.notifyDataSetChanged();
        }

        public List<ItemInfo> getData() {
            return ItemInfos;
        }

        public int getCount() {
            // Returns 0 for a null or empty list, so the ListView draws no rows.
            if (ItemInfos != null && ItemInfos.size() > 0) {
                return ItemInfos.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            if (ItemInfos != null && ItemInfos.size() > 0) {
                return ItemInfos.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            // Every id is 0, so click handling relies on the position argument, not the id.
            return 0;
        }

        public static class ViewHolder {
            ImageView imageview;
            TextView textview;
            LinearLayout layout;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemInfo info = ItemInfos.get(position);

            final ViewHolder holder;
            // Inflates a row only when none is recycled; recycled rows reuse the ViewHolder stored
            // in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // Uses MainActivity.s_this's base context instead of the constructor's context, so
                // MainActivity.s_this must already be set.
                convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext())
                        .inflate(R.layout.share_item_layout, null);
                holder.imageview = convertView.findViewById(R.id.imageview);
                holder.textview = convertView.findViewById(R.id.textview);
                holder.layout = convertView.findViewById(R.id.layout_item_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageview.setImageResource(info.image);
            holder.textview.setText(info.text);

            return convertView;
        }

        public static class ItemInfo {
            public int image;
            public String text;

            public ItemInfo(int image, String strText) {
                this.image = image;
                this.text = strText;
            }

            public ItemInfo() {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key dismisses the dialog, and the event still goes on to the superclass
            // handler.
            OnBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("wndShare:", "onStart");
        s_bShowed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An ordinary dismiss clears both flags; when s_bMyDismiss is set they stay as they were.
        if (!s_bMyDismiss) {
            Log.i("wndShare:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        } else {
            Log.i("wndShare:", "MyDismiss:onStop");
        }
        s_bMyDismiss = false;
    }

    /**
     * Builds a webpage message with a fixed title, description and thumbnail, then sends it to the
     * scene picked by iType. Any exception, including a null share URL, ends in a failure toast.
     */
    public static void SendAppLink(int iType) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(s_Activity.getResources(), R.drawable.ico_notify);

            WXWebpageObject webpage = new WXWebpageObject();
            // A configured URL shorter than 10 characters, for example an empty string of length
            // 0, falls back to the built-in page address.
            if (UserManager.s_strShareURL.length() < 10)
                webpage.webpageUrl = "http://www.guwenapp.example/GuWen/main.aspx";
            else
                webpage.webpageUrl = UserManager.s_strShareURL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "古文观止轻松学";
            msg.description = "点标号看注解，学古文真轻松！";

            msg.setThumbImage(bmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request with "img" followed by the current time in milliseconds, so
            // requests made in different milliseconds get distinct ids.
            req.transaction = "img" + String.valueOf(System.currentTimeMillis());
            req.message = msg;

            if (iType == 0) {
                // For the timeline, the description is also used as the title.
                msg.title = msg.description;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            // Records the chosen type in WXEntryActivity before the request is sent.
            WXEntryActivity.s_nWhere = iType;
            MainActivity.s_wx_api.sendReq(req);
        } catch (Exception e) {
            e.toString();
            util.ShowToastCenter("分享失败", Toast.LENGTH_SHORT);
        }
    }


    private String buildTransaction(final String type) {
        // Returns the current time in milliseconds for a null type, or the type followed by that
        // time otherwise.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
