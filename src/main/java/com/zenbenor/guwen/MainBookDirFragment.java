/*
 * Shows the current book's table of contents in a ListView and hands the tapped row's position to
 * MainActivity.StartStudy as the page index. The inflated root view is kept in m_rootView and
 * reused across replace transactions, so later onCreateView calls only rebind it through InitDir
 * with MainActivity's m_bookCurrent. InitDir fills the static m_list from the book's directory
 * items and gives it to ItemAdapter, whose getView reads fragment state through the static s_this
 * to highlight the row whose position equals the current page. The back bar returns to the home
 * fragment through MainActivity.OnBackHome.
 */
package com.zenbenor.guwen;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainBookDirFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainBookDirFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainBookDirFragment extends Fragment
{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set when InitDir receives a book whose name differs from the previous one; getView then
     * paints rows white.
     */
    boolean m_bBookChangedForColor = false;

    /**
     * Same value as MainActivity.Color_Focus; marks the current page's row.
     */
    public static final int Color_Focus = 0xFFFFBB33;

    private String mParam1;
    private String mParam2;

    private View m_rootView;
    private ListView m_listDir;

    //各种控件
    private TextView m_textTitle;
    private LinearLayout m_layoutBack;

    public jsonBooks.CBook m_book;

    /**
     * Set in onCreate; the static ItemAdapter reaches m_book and the color flag through it.
     */
    static MainBookDirFragment s_this;

    private OnFragmentInteractionListener mListener;

    public MainBookDirFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainBookDirFragment.
     */
    public static MainBookDirFragment newInstance(String param1, String param2) {
        MainBookDirFragment fragment = new MainBookDirFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        s_this = this;

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        if(m_rootView != null)
        {
            // The cached view keeps its list and adapter, so only the data is rebound to the book
            // that is current now.
            InitDir(MainActivity.s_this.m_bookCurrent);
            return m_rootView;
        }

        m_rootView = inflater.inflate(R.layout.fragment_main_book_dir, container, false);

        m_textTitle = m_rootView.findViewById(R.id.midTitle);

        //返回主界面
        m_layoutBack = m_rootView.findViewById(R.id.layout_menu_back);
        m_layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnBack();
            }
        });

        //列表， Adapter
        m_listDir = m_rootView.findViewById(R.id.list_dir);
        // ItemAdapter does nothing with the context it is given.
        m_ItemAdapter = new ItemAdapter(MainActivity.s_this);
        m_listDir.setAdapter(m_ItemAdapter);
        m_listDir.setItemsCanFocus(true);
        m_listDir.setChoiceMode(ListView.CHOICE_MODE_NONE);
        m_listDir.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Highlights the tapped row at once, before StartStudy swaps the fragment.
                view.setBackgroundColor(Color_Focus);
                // Row position i is the page index, since rows follow m_dirItems in order.
                MainActivity.s_this.StartStudy(i);
            }
        });

        InitDir(MainActivity.s_this.m_bookCurrent);

        return m_rootView;
    }

    private ItemAdapter m_ItemAdapter;

    public static List<ItemAdapter.ItemInfo> m_list = new ArrayList<ItemAdapter.ItemInfo>();



    public void InitDir(jsonBooks.CBook book)
    {
        util.isNavigationBarExist(MainActivity.s_this);

        //
        if(null!=m_book && false==m_book.m_strBookName.contentEquals(book.m_strBookName))
            m_bBookChangedForColor = true;
        //
        m_book = book;

        //标题
        m_textTitle.setText(m_book.m_strBookName + "（共" + m_book.m_dirItems.size() + "篇）");


        // m_list is static and the adapter keeps this same list object, so the clear and refill
        // reach the adapter; setData then calls notifyDataSetChanged.
        m_list.clear();

        for(MyDirInfo item : m_book.m_dirItems)
        {
            ItemAdapter.ItemInfo info = new ItemAdapter.ItemInfo(item.strName, item.strAuthor);
            m_list.add(info);
        }

        m_ItemAdapter.setData(m_list);
        // Scrolls to the current page, e.g. page 12 scrolls to row 12; 0 or a negative page
        // scrolls to the top.
        if (m_book.m_nCurrentPage > 0)
            m_listDir.smoothScrollToPosition(m_book.m_nCurrentPage);
        else
            m_listDir.smoothScrollToPosition(0);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener or attaching throws; MainActivity
        // implements it.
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
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    ///////////////// 各种 Click 处理函数

    //返回
    void OnBack()
    {
        MainActivity.s_this.OnBackHome();
    }

    //////////////////////////////  自定义的 ListViewAdapter
    public static class ItemAdapter extends BaseAdapter
    {

        //
        public static class ItemInfo
        {
            public String m_strName;
            public String m_strAuthor;


            public ItemInfo(String name, String author) {
                this.m_strName = name;
                this.m_strAuthor = author;
            }
            public ItemInfo() {}
        }
        public List<ItemInfo> ItemInfos 				= new ArrayList<ItemInfo>();

        public ItemAdapter(Context context) {}

        public void setData(List<ItemInfo> list)
        {
            ItemInfos = list;
            this.notifyDataSetChanged();
        }

        public List<ItemInfo> getData(){
            return ItemInfos;
        }

        public int getCount() {
            // A null list and an empty list both give a count of 0.
            if(ItemInfos != null && ItemInfos.size() >0)
                return ItemInfos.size();

            return 0;
        }

        public Object getItem(int position) {
            if(ItemInfos != null && ItemInfos.size() >0)
                return ItemInfos.get(position);

            return null;
        }

        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses the position, not the id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Expects a position within ItemInfos.
            final ItemInfo info = ItemInfos.get(position);
            if (convertView == null)
            {
                holder = new ViewHolder();
                // Inflated with no parent, so the layout's root parameters are not applied against
                // the list.
                convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext()).inflate( R.layout.layout_dir_item,null);

                holder.textview_name = convertView.findViewById(R.id.textview_name);
                holder.textview_author = convertView.findViewById(R.id.textview_author);
                holder.layout = convertView.findViewById(R.id.layout_item_dir);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            //
            if(s_this.m_bBookChangedForColor)
            {
                // When m_book is set, the branch below sets every row's color again, so this only
                // matters while m_book is null.
                holder.layout.setBackgroundColor(Color.WHITE);
            }
            //
            if(s_this.m_book != null)
            {
                // Recycled views are reset each time, so a highlight never sticks to a reused
                // view: with current page 3, row 3 is shaded and all other rows are white.
                if(s_this.m_book.m_nCurrentPage == position)
                    holder.layout.setBackgroundColor(Color_Focus);
                else
                    holder.layout.setBackgroundColor(Color.WHITE);
            }
            //
            holder.textview_name.setText(info.m_strName);
            holder.textview_author.setText(info.m_strAuthor);

            return convertView;
        }

        public static class ViewHolder
        {
            TextView textview_name;
            TextView textview_author;
            LinearLayout layout;
        }
    }

}
