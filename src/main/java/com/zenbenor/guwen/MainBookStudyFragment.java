/*
 * Shows one page of a classical text as a scrolling list of sentence rows, optionally each
 * followed by a translation row, where tapping a superscript note number opens that note in a
 * dialog. InitBookStudy loads a page from the activity's current book into the static m_list and
 * hands it to ItemAdapter; the previous and next buttons reload through the same method. Repeat
 * play is a small state machine kept in the static s_eMode: the repeat button starts playback of
 * the page, OnPlayVoiceComplete posts a delayed message to s_handler, and OnHandler calls
 * RepeatRead to advance to the next sentence and wrap to the first. OnClickStop returns to normal
 * mode and is called on back, on every page load and on detach. The static s_this lets the static
 * adapter read the fragment's note toggle.
 */
package com.zenbenor.guwen;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one static reference to itself in s_this, set in onCreate, which the static adapter and
 * its row touch handlers read; the most recently created instance is the one they see.
 */
public class MainBookStudyFragment extends Fragment implements View.OnTouchListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Must be set before any adapter row is bound or touched, since rows read m_bShowNote through
     * it.
     */
    static MainBookStudyFragment s_this;
    /**
     * Cached across onCreateView calls so the view tree and its listeners are built once.
     */
    private View m_rootView;

    private ListView m_listView;
    private ItemAdapter m_ItemAdapter;
    private TextView m_textTitle;
    LinearLayout m_layoutPrev;
    LinearLayout m_layoutNext;
    LinearLayout m_layoutBack;
    Button m_btRepeatPlay;
    Button m_btStop;
    Button m_btShowTranslate;
    Button m_btShowNote;
    Button m_btBaidu;
    Button m_btAppreciation;
    ImageView m_ivMenu;
    public Rect m_en_zoom_rect = new Rect(0, 0, 0, 0);
    public Rect m_PlaySlow_rect = new Rect(0, 0, 0, 0);
    double m_TouchDownX = 0;
    double m_TouchDownY = 0;
    double m_TouchUpX = 0;
    double m_TouchUpY = 0;

    static public final int M_Mode_Normal = 0;
    static public final int M_Mode_Repeat = 1;  // 循环
    /**
     * Static so that the static OnPlayVoiceComplete can pick a branch without an instance.
     * M_Mode_Repeat also serves as the Message.what code sent to s_handler.
     */
    static public int s_eMode = 0;
    /**
     * Holds the sentences of the loaded page and is refilled by InitBookStudy; the translation
     * toggle rebuilds the adapter rows from it.
     */
    static public List<SentenceItem> m_list = new ArrayList<SentenceItem>();
    /**
     * Null until the first InitBookStudy, which uses that to show the hint toast once.
     */
    public bookPage m_Page;

    boolean m_bShowTranslate = true;
    boolean m_bShowNote = true;
    /**
     * OnHandler acts only on M_Mode_Repeat messages, which drive the delayed step to the next
     * sentence in repeat mode.
     */
    static public Handler s_handler;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainBookStudyFragment.
     */
    public static MainBookStudyFragment newInstance(String param1, String param2) {
        MainBookStudyFragment fragment = new MainBookStudyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MainBookStudyFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in onCreateView so it exists before the view and its adapter rows
        // are built.
        s_this = this;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A second call reuses the cached tree and only reloads the current page, so the listener
        // setup below runs once per instance.
        if(m_rootView != null) {
            InitBookStudy(MainActivity.s_this.m_bookCurrent.GetCurrentPage());
            return m_rootView;
        }
        m_rootView = inflater.inflate(R.layout.fragment_main_book_study, container, false);
        m_textTitle =  m_rootView.findViewById(R.id.midTitle);
        m_layoutBack =  m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });


        m_btRepeatPlay = m_rootView.findViewById(R.id.button_repeat_play);
        m_btRepeatPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering repeat mode shows Stop, hides Back and plays the page from its first
                // sentence; OnClickStop undoes all three. Pressing this again while repeating only
                // logs.
                switch (s_eMode)
                {
                    case M_Mode_Normal:
                        s_eMode = M_Mode_Repeat;
                        m_btStop.setVisibility(View.VISIBLE);
                        m_layoutBack.setVisibility(View.GONE);
                        m_Page.GotoRepeatStart(m_Page.GetFirstSentence(0));
                        m_Page.PlayOneByOne();
                        break;
                    case M_Mode_Repeat:
                        Log.i("m_btRepeatPlay", "M_Mode_Repeat 不应该!");
                        break;
                }
            }
        });

        m_btStop = m_rootView.findViewById(R.id.button_stop);
        m_btStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickStop();
            }
        });
        
        m_btShowTranslate = m_rootView.findViewById(R.id.button_show_translate);
        m_btShowTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the source list, not the adapter rows, so the answer is the same
                // whichever layout is shown.
                if(!IsHaveTranslate(m_list)) {
                    util.ShowToastCenter("本篇无译文", Toast.LENGTH_SHORT);
                    return;
                }
                if(m_bShowTranslate) {
                    m_bShowTranslate = false;
                    m_btShowTranslate.setBackgroundResource(R.drawable.bg_circle_disable);
                    m_btShowTranslate.setTextColor(Color.GRAY);
                    // setData shows only the sentences; setDataForTranslate, in the other branch,
                    // puts a translation row after each one.
                    m_ItemAdapter.setData(m_list);
                    util.ShowToastCenter("隐藏白话文", Toast.LENGTH_SHORT);
                } else {
                    m_bShowTranslate = true;
                    m_btShowTranslate.setBackgroundResource(R.drawable.bg_circle_enable);
                    m_btShowTranslate.setTextColor(Color.WHITE);
                    m_ItemAdapter.setDataForTranslate(m_list);
                    util.ShowToastCenter("显示白话文", Toast.LENGTH_SHORT);
                }
            }
        });
        
        m_btShowNote = m_rootView.findViewById(R.id.button_show_note);
        m_btShowNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!IsHaveNote(m_list)) {
                    util.ShowToastCenter("本篇无注解", Toast.LENGTH_SHORT);
                    return;
                }
                if(m_bShowNote) {
                    m_btShowNote.setBackgroundResource(R.drawable.bg_circle_disable);
                    m_btShowNote.setTextColor(Color.GRAY);
                    m_bShowNote = false;
                    util.ShowToastCenter("隐藏注解标号", Toast.LENGTH_SHORT);
                } else {
                    m_bShowNote = true;
                    m_btShowNote.setBackgroundResource(R.drawable.bg_circle_enable);
                    m_btShowNote.setTextColor(Color.WHITE);
                    util.ShowToastCenter("显示注解标号", Toast.LENGTH_SHORT);
                }
                // Only row rendering depends on m_bShowNote, so redrawing the same rows is enough;
                // the row list itself is unchanged.
                m_ItemAdapter.notifyDataSetChanged();
            }
        });

        m_btBaidu = m_rootView.findViewById(R.id.button_baike);
        m_btBaidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Any exception from parsing the page link or starting an activity for it is caught
               // and ignored, so the tap then does nothing.
               try
                {
                    Uri uri = Uri.parse(m_Page.m_strURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch(Exception e)
                {
                }
            }
        });

        m_btAppreciation = m_rootView.findViewById(R.id.button_appreciation);
        m_btAppreciation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgShangXi dlg = new dlgShangXi();
                dlg.ShowDialog(Gravity.BOTTOM, 0, 0, m_Page.m_strAppreciation);
            }
        });

        m_ivMenu = m_rootView.findViewById(R.id.imageViewPlus);
        m_ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The handler is created on the first onCreateView only and later instances reuse it; its
        // messages go to OnHandler of the instance that created it. The no-argument Handler binds
        // to the calling thread's looper, here the UI thread, so RepeatRead runs there.
        if(s_handler == null) {
            s_handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    OnHandler(msg.what);
                }
            };
        }

        m_listView = m_rootView.findViewById(R.id.ListViewContent);
        m_ItemAdapter = new ItemAdapter(MainActivity.s_this);
        m_listView.setAdapter(m_ItemAdapter);
        m_listView.setItemsCanFocus(true);   //设置可在item里面的控件获得焦点
        m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);   //设置ListView为非选中模式
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Runs before m_layoutPrev and m_layoutNext are looked up; InitBookStudy and OnClickStop
        // use only the title, buttons, back layout, adapter and list view, which all exist by now.
        InitBookStudy(MainActivity.s_this.m_bookCurrent.GetCurrentPage());

        m_layoutPrev = m_rootView.findViewById(R.id.layout_menu_prev);
        m_layoutPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If GetPrevPage returns null, InitBookStudy returns at once and the current page
                // stays shown.
                InitBookStudy(MainActivity.s_this.m_bookCurrent.GetPrevPage());
            }
        });
        m_layoutNext = m_rootView.findViewById(R.id.layout_menu_next);
        m_layoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitBookStudy(MainActivity.s_this.m_bookCurrent.GetNextPage());
            }
        });        return m_rootView;
    }

    /**
     * Static adapter that keeps its own list of rows, either the page's SentenceItems or, in
     * translate layout, those interleaved with new items that carry only the translation.
     */
    static public class ItemAdapter extends BaseAdapter {
        public List<SentenceItem> m_ItemInfos = new ArrayList<SentenceItem>();
        /**
         * Shared by every row of this adapter; the DOWN values are only logged, and an UP uses
         * only its own coordinates.
         */
        float m_TouchDownX = 0;
        float m_TouchDownY = 0;
        float m_TouchUpX = 0;
        float m_TouchUpY = 0;
        public ItemAdapter(Context context) {
        };

        public void setData(List<SentenceItem> ItemInfos) {
            m_ItemInfos.clear();
            m_ItemInfos.addAll(ItemInfos);
            notifyDataSetChanged();
        }
        /**
         * For sentences A and B the rows become A, A', B, B', where each primed item copies only
         * m_strCn; getView renders a row whose m_strEn is empty as translation text.
         */
        public void setDataForTranslate(List<SentenceItem> ItemInfos) {
            m_ItemInfos.clear();
            for( SentenceItem item :ItemInfos) {
                m_ItemInfos.add(item);
                SentenceItem itemTemp = new SentenceItem();
                itemTemp.m_strCn = item.m_strCn;
                m_ItemInfos.add(itemTemp);
            }
            notifyDataSetChanged();
        }

        public List<SentenceItem> getData() {
            return m_ItemInfos;
        }

        @Override
        public int getCount() {
            if (m_ItemInfos != null && m_ItemInfos.size() > 0) {
                return m_ItemInfos.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (m_ItemInfos != null && m_ItemInfos.size() > 0)
                return m_ItemInfos.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter does not claim stable ids, so ListView does not
            // rely on them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            SentenceItem item = m_ItemInfos.get(position);
            // A new row view gets one touch listener for its lifetime; it reads viewHolder.m_item
            // at touch time, so after recycling it acts on whichever item was bound last.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext()).inflate(R.layout.layout_story_item, null);
                viewHolder.textview = convertView.findViewById(R.id.textview_all);
                viewHolder.textview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // With notes hidden, or on a translation row, returning false lets the
                        // touch pass through to the list.
                        if(!s_this.m_bShowNote) {
                            return false;
                        }
                        if (viewHolder.m_item.m_strEn.length() < 1) {
                            return false;
                        }
                        // Only the UP position is used: its y coordinate picks a layout line and
                        // its x the character offset in that line, which MaybeClickedNote compares
                        // with the stored note offsets.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                m_TouchDownX = event.getX();
                                m_TouchDownY = event.getY();
                                Log.i("ACTION_DOWN", "m_TouchDownX=" + m_TouchDownX + ";   m_TouchDownY=" + m_TouchDownY);
                                break;
                            case MotionEvent.ACTION_UP:
                                m_TouchUpX = event.getX();
                                m_TouchUpY = event.getY();
                                Layout layout = ((TextView) v).getLayout();
                                // getLayout returns null until the text has been laid out, so a
                                // tap before that is ignored.
                                if (layout != null) {
                                    int line = layout.getLineForVertical((int) m_TouchUpY);
                                    int offset = layout.getOffsetForHorizontal(line, m_TouchUpX);
                                    Log.i("onTouch", "line=" + line + "; offset=" + offset);
                                    viewHolder.MaybeClickedNote(layout, offset, line);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Log.i("ACTION_MOVE", "x=" + event.getX() + ";   y=" + event.getY());
                                break;
                        }
                        // Consuming every event, DOWN included, is what makes the later UP arrive
                        // at this listener.
                        return true;
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Each branch below sets its own text, colors and size because a recycled view may
            // last have shown the other kind of row.
            viewHolder.m_item = item;
            // A row with empty m_strEn is a translation row; each '@' or '#' starts a new indented
            // line, so "ab@cd" shows as "    ab" and "    cd" on two lines. A translation of one
            // character or less shows blank.
            if(s_this.m_bShowNote) {
                if(viewHolder.m_item.m_strEn.length() < 1) {
                    if (viewHolder.m_item.m_strCn.length() > 1) {
                        String strCN = viewHolder.m_item.m_strCn;
                        strCN = strCN.replace("@", "\n    ");
                        strCN = strCN.replace("#", "\n    ");
                        viewHolder.textview.setText("    " + strCN);
                        viewHolder.textview.setBackgroundColor(0x96FFF2E2);
                        viewHolder.textview.setTextColor(Color.argb(150, 0, 0, 0));
                        viewHolder.textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    } else {
                        viewHolder.textview.setText("");
                    }
                }else {
                    // GetShowTextEn also refills m_listNotePos for this holder, so it must run on
                    // each bind for the tap offsets to match the item now shown.
                    String strEN = viewHolder.GetShowTextEn();
                    viewHolder.textview.setText(Html.fromHtml(strEN));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.textview.getLayoutParams();
                    layoutParams.topMargin = 5;
                    viewHolder.textview.setLayoutParams(layoutParams);
                    viewHolder.textview.setTextColor(Color.argb(255, 0, 0, 0));
                    // A recycled translation row keeps its tint unless it is cleared here.
                    viewHolder.textview.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else {
                if(viewHolder.m_item.m_strEn.length() < 1) {
                    if (viewHolder.m_item.m_strCn.length() > 1) {
                        String strCN = viewHolder.m_item.m_strCn;
                        strCN = strCN.replace("@", "\n    ");
                        strCN = strCN.replace("#", "\n    ");
                        viewHolder.textview.setText("    " + strCN);
                        viewHolder.textview.setBackgroundColor(0x96FFF2E2);
                        viewHolder.textview.setTextColor(Color.argb(150, 0, 0, 0));
                        viewHolder.textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    } else {
                        viewHolder.textview.setText("");
                    }
                } else {
                    String strEN = viewHolder.m_item.m_strEn;
                    strEN = strEN.replace("@", "");
                    strEN = strEN.replace("#", "\n");
                    viewHolder.textview.setText("    " + strEN);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.textview.getLayoutParams();
                    layoutParams.topMargin = 5;
                    viewHolder.textview.setLayoutParams(layoutParams);
                    viewHolder.textview.setTextColor(Color.argb(255, 0, 0, 0));
                    viewHolder.textview.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }
            return convertView;
        }


        /**
         * One per row view, kept as the view's tag; nIndex is working state of GetShowTextEn.
         */
        static public class ViewHolder {
            TextView textview;
            SentenceItem m_item;
            List<Integer> m_listNotePos = new ArrayList<Integer>();
            int nIndex = 0;

            /**
             * Builds the HTML for a sentence row and records in m_listNotePos the rendered-text
             * offset just past each superscript note number. The four &nbsp; entities render as
             * four characters, so counting starts at 4. For "ab@cd@ef" the text becomes four
             * spaces, "ab", sup 1, "cd", sup 2, "ef", and the list is [7, 10]: 4 + 2 + 1, then 7 +
             * 2 + 1.
             */
            public String GetShowTextEn() {
                // split drops trailing empty pieces, so "ab@" gives one piece and no note, while
                // "@ab" gives an empty first piece and note 1 at offset 5.
                String[] strsWord = m_item.m_strEn.split("@");
                m_listNotePos.clear();

                nIndex = 4;// 4个空格
                String strHtml = "&nbsp;&nbsp;&nbsp;&nbsp;";
                int count = 0;
                for (String word : strsWord) {
                    count++;
                    // The last piece gets no number, so n pieces give n - 1 notes and a sentence
                    // without '@' gives none.
                    if (count < strsWord.length) {
                        strHtml += word;
                        strHtml += "<sup>" + count + "</sup>";
                        nIndex += word.length();
                        nIndex++;
                        // Two- and three-digit note numbers take one and two extra characters;
                        // note 10 after "ab" adds 2 + 2 characters.
                        if (count >= 10) {
                            nIndex++;
                        }
                        if (count >= 100) {
                            nIndex++;
                        }
                        m_listNotePos.add(nIndex);
                    } else {
                        strHtml += word;
                    }
                }
                // '#' is replaced only after counting; it was counted as one character in
                // word.length(), and <br> renders as one newline, so later offsets still line up.
                strHtml = strHtml.replace("#", "<br>");
                return strHtml;
            }

            /**
             * A tap counts as note k when its offset is within one character of the k-th stored
             * offset, and the first match wins. With offsets [7, 10], taps at offsets 6 to 8
             * select note 1 and 9 to 11 note 2.
             */
            public void MaybeClickedNote(Layout root, int offset, int line) {
                if (m_listNotePos.size() < 1)
                    return;
                int nIndexClicked = 0;
                boolean bFind = false;
                for (Integer pos : m_listNotePos) {
                    if (pos >= (offset - 1) && pos <= (offset + 1)) {
                        bFind = true;
                        break;
                    }
                    nIndexClicked++;
                }
                if (bFind) {
                    String strNote = m_item.m_strNote;
                    // Notes are '@'-separated in the same order as the markers; a number with no
                    // matching note piece opens nothing.
                    String[] strsNote = strNote.split("@");
                    if (nIndexClicked < strsNote.length) {
                        Log.i("note:", strsNote[nIndexClicked]);
                        // The dialog text puts the 1-based note number first, as in "2. " followed
                        // by the second note.
                        String strNoteShow = (nIndexClicked + 1) + ". " + strsNote[nIndexClicked];
                        dlgNote dlg = new dlgNote();
                        dlg.ShowDialog(Gravity.BOTTOM, 0, 0, strNoteShow);
                    }
                }
            }
        }
    }

    /**
     * True as soon as any sentence has a note longer than one character; an empty list gives
     * false.
     */
    public boolean IsHaveNote(List<SentenceItem> ItemInfos) {
        for( SentenceItem item :ItemInfos) {
            if(item.m_strNote.length() > 1) {
                return  true;
            }
        }
        return  false;
    }

    /**
     * True as soon as any sentence has a translation longer than one character; an empty list
     * gives false.
     */
    public boolean IsHaveTranslate(List<SentenceItem> ItemInfos) {
        for( SentenceItem item :ItemInfos) {
            if(item.m_strCn.length() > 1) {
                return  true;
            }
        }
        return  false;
    }

    /**
     * Replaces the shown page; a null page is ignored and leaves the fragment as it was.
     */
    public void InitBookStudy(bookPage page) {
        if( page == null) {
            return;
        }
        if(m_Page == null) {
            util.ShowToastCenter("可点击标号，显示注解。", Toast.LENGTH_LONG);
        }
        // Loading a page ends repeat play, as Stop does.
        OnClickStop();
        m_Page = page;
        m_textTitle.setText(page.m_strName);
        // m_list is refilled in place, and the adapter copies from it below, so the adapter must
        // be reset after this step.
        m_list.clear();
        for( SentenceItem item : m_Page.m_sentenceItems) {
            m_list.add(item);
        }
        // The translation layout follows the toggle as it was left on the previous page.
        if(m_bShowTranslate) {
            m_btShowTranslate.setBackgroundResource(R.drawable.bg_circle_enable);
            m_btShowTranslate.setTextColor(Color.WHITE);
            m_ItemAdapter.setDataForTranslate(m_list);
        } else {
            m_btShowTranslate.setBackgroundResource(R.drawable.bg_circle_disable);
            m_btShowTranslate.setTextColor(Color.GRAY);
            m_ItemAdapter.setData(m_list);
        }
        // Notes are shown again on every page load, whatever the toggle was before.
        m_bShowNote = true;
        m_btShowNote.setBackgroundResource(R.drawable.bg_circle_enable);
        m_btShowNote.setTextColor(Color.WHITE);
        // The link button appears only when UserManager.s_nEnableBaiKe is exactly 1.
        if(UserManager.s_nEnableBaiKe == 1) {
            m_btBaidu.setVisibility(View.VISIBLE);
        } else {
            m_btBaidu.setVisibility(View.GONE);
        }
        m_ItemAdapter.notifyDataSetChanged();
        // Each new page starts scrolled to its first row.
        m_listView.smoothScrollToPosition(0);
    }

    /**
     * Forwards to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Drops a queued repeat step before stopping, so no delayed RepeatRead fires after detach.
        s_handler.removeMessages(M_Mode_Repeat);
        OnClickStop();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Playback is stopped first so repeat mode does not continue after leaving the page.
     */
    void OnBack() {
        OnClickStop();// 是否停止播放
        MainActivity.s_this.OnBackBookDir();
    }
    public void OnHandler(int nMode) {
        switch (nMode) {
            case M_Mode_Repeat:
            {
                // Clears any further queued step before advancing, so one message leads to exactly
                // one RepeatRead.
                s_handler.removeMessages(M_Mode_Repeat);
                RepeatRead();
                break;
            }
        }
    }
    /**
     * In normal mode a message that arrives late does nothing.
     */
    public void RepeatRead() {
        switch (s_eMode) {
            case M_Mode_Normal:
                break;
            case M_Mode_Repeat:
                // Next sentence, and from the first again after the last.
                m_Page.m_nContinue++;
                // With five sentence items, m_nContinue reaching 5 sends playback back to the
                // page's first sentence.
                if (m_Page.m_nContinue >= m_Page.m_sentenceItems.length)
                    m_Page.GotoRepeatStart(m_Page.GetFirstSentence(0));
                m_Page.PlayOneByOne();
                break;
        }
    }

    /**
     * Needs no instance. In repeat mode it schedules the next RepeatRead 1000 ms later through
     * s_handler, replacing any step already queued; in normal mode it hands over to
     * bookPage.OnPlayVoiceComplete.
     */
    public static void OnPlayVoiceComplete() {
        switch (s_eMode) {
            case M_Mode_Normal: {
                bookPage.OnPlayVoiceComplete();
                break;
            }
            case M_Mode_Repeat:
            {
                s_handler.removeMessages(M_Mode_Repeat);
                s_handler.sendEmptyMessageDelayed(M_Mode_Repeat, 1000);
                break;
            }
        }
    }
    /**
     * Only repeat mode has something to stop. Stopping ends the sound, restores Back and hides Stop.
     */
    public void OnClickStop() {
        switch (s_eMode) {
            case M_Mode_Normal:
                Log.i("m_btStop", "M_Mode_Normal 不应该!");
                break;
            case M_Mode_Repeat:
            {
                Log.i("M_Mode_Repeat", "stop");
                // The mode is switched before the sound is cancelled; a step still queued in
                // s_handler then reaches RepeatRead in normal mode and does nothing.
                s_eMode = M_Mode_Normal;
                bookPage.PlayCancel();
                m_btStop.setVisibility(View.GONE);
                m_layoutBack.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    /**
     * Always returns false, leaving each event to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
