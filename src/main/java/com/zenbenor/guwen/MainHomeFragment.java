/*
 * Shows the activity's book list as a grid of named cells and opens a book when its cell is
 * tapped. onCreateView builds the layout, adapter and click handlers once and caches the root
 * view; each later call only reloads the names from MainActivity.s_this.m_lstBooks through
 * PrepareBook, which copies them into m_list and then into the adapter's own list. A tap must pass
 * CanUse, which may show the pay prompt, before its index goes to MainActivity.s_this.OpenBookDir.
 * The cell at UserManager.s_nBookCurrentIndex is drawn blue and the rest in Color_GuWen.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainHomeFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Kept across onCreateView calls so the layout, adapter and listeners are built only on the
     * first call.
     */
    private View m_rootView = null;
    TextView m_tvTitle;
    ImageView m_ivPlus;
    private GridView m_gridBooks;
    public AppAdapterHome m_BookAdapter;
    /**
     * Copy of the names last given to PrepareBook; the item click checks and reads positions
     * against it.
     */
    public List<String> m_list = new ArrayList<>();
    /**
     * Opaque ARGB background for every cell that is not the current book.
     */
    public final static int Color_GuWen = 0xffe5aa64;
    /**
     * Name of the book whose cell was tapped last.
     */
    String m_strHoldName = "";

    //cache viewholder
    ViewHolder m_vHolder;
    /**
     * Each ViewHolder the adapter creates is appended here; a recycled cell reuses the holder in
     * its tag and adds nothing.
     */
    List< ViewHolder > m_lstViewHolder = new ArrayList<>();
    public MainHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainHomeFragment.
     */
    public static MainHomeFragment newInstance(String param1, String param2) {
        // Fragment arguments are kept by the framework, so the two strings come back in onCreate
        // even after the fragment is recreated.
        MainHomeFragment fragment = new MainHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor, which leaves
        // both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On later calls the cached view is returned with fresh data, so changes to m_lstBooks
        // appear each time the view is requested.
        if( m_rootView != null ){

            PrepareBook(MainActivity.s_this.m_lstBooks );
            return m_rootView;
        }

        // Inflate the layout for this fragment
        m_rootView = inflater.inflate(R.layout.fragment_main_home, container, false);

        m_tvTitle = m_rootView.findViewById(R.id.midTitle) ;
        m_ivPlus = m_rootView.findViewById(R.id.imageViewPlus );
        m_ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.s_this.m_dlgMenu.ShowDialog();
            }
        });

        // The adapter casts the context it receives to Activity, so an Activity must be passed.
        m_BookAdapter = new AppAdapterHome(MainActivity.s_this );
        m_gridBooks  = m_rootView.findViewById(R.id.grid_bookshelf);
        m_gridBooks.setAdapter(m_BookAdapter);
        m_gridBooks.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                Log.i("grid", "你点击了 " + i + " 项");
                // For a locked position CanUse shows the pay prompt, and the tap stops here.
                if( !CanUse( i )) return ;
                // The tag holds the ViewHolder that getView attached to this cell.
                m_vHolder = (ViewHolder)view.getTag() ;

                // Skips positions past m_list; the index passed on follows the order of m_lstBooks
                // at the last PrepareBook call.
                if( i < m_list.size() ){

                    m_strHoldName = m_list.get( i ) ;
                    ChangeGridItemFocus(  ) ;

                    MainActivity.s_this.OpenBookDir( i, true ) ;
                }
            }
        });

        PrepareBook(MainActivity.s_this.m_lstBooks );
        return m_rootView;
    }

    void ChangeGridItemFocus(  ) {
    }

    /**
     * Forwards the uri to the host only while attached; after onDetach this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching throws a
        // RuntimeException.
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
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Replaces m_list with the given names, then hands a copy to the adapter, which redraws the
     * grid. It needs m_BookAdapter, which exists only after the first onCreateView.
     */
    public void PrepareBook( List< String > listBookName ){

        m_list.clear();
        m_list.addAll( listBookName );
        m_BookAdapter.setData(m_list);
    }
    public class ViewHolder{

        TextView m_tvBookName ;
        LinearLayout layout;
    }
    public class AppAdapterHome extends BaseAdapter {
        public List<String> myInfos = new ArrayList<>();
        Activity m_act ;

        public AppAdapterHome( Context context ) {
            m_act = (Activity )context;
        }
        /**
         * Copies the names into myInfos rather than keeping the caller's list, so later changes to
         * m_list do not show until setData runs again.
         */
        public void setData(List<String> lstApp){
            myInfos.clear();
            myInfos.addAll(lstApp);
            notifyDataSetChanged();
        }
        public List<String> getData(){
            return myInfos;
        }
        @Override
        public int getCount() {
            // An empty list gives 0 cells.
            if(myInfos != null && myInfos.size() > 0){
                return myInfos.size();
            }
            return 0;
        }
        @Override
        public Object getItem(int position) {
            if(myInfos != null && myInfos.size() > 0){
                return myInfos.get(position);
            }
            return null;
        }
        @Override
        public long getItemId(int id) {
            // All items share id 0.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A cell is inflated and its holder created only when the grid offers no recycled
            // view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext()).inflate(R.layout.layout_book_item, null);
                viewHolder.m_tvBookName = convertView.findViewById(R.id.textview_name );
                viewHolder.layout = convertView.findViewById(R.id.layout_book_item);
                convertView.setTag(viewHolder);

                m_lstViewHolder.add( viewHolder ) ;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String sName = myInfos.get( position );
            viewHolder.m_tvBookName.setText( sName ) ;
            // Only the cell whose position equals the current book index is highlighted; every
            // bind recolours a recycled cell, so no earlier highlight remains.
            if(UserManager.s_nBookCurrentIndex==position){
            viewHolder.layout.setBackgroundColor(Color.BLUE);
            }else{
                viewHolder.layout.setBackgroundColor( Color_GuWen );
            }
            return convertView;
        }
    }

    /**
     * Returns true when the position is free or the user has days left. With s_nNoAnyFree equal to
     * 1 only position 0 is free; otherwise positions 0 to 2 are. For example, with s_nNoAnyFree 0
     * and s_nRemainDays 0, position 2 passes, while position 3 shows the pay prompt and returns
     * false.
     */
    boolean CanUse( int nPos ){

        // Books past the free ones need remaining subscription days
        if( nPos > (UserManager.s_nNoAnyFree == 1 ? 0 : 2 )) {
            if (UserManager.s_nRemainDays<1 ) {
                MainActivity.s_this.PayPrompt( );
                return false;
            }
        }
        return true;
    }

}
