/*
 * Builds the drawer panel: a list of three fixed items and a credit line filled by a background
 * request. Each item tap goes to the registered FragmentDrawerListener with its position and then
 * closes the drawer. setUp supplies containerView and mDrawerLayout and binds the toolbar toggle,
 * so it must run before any item is tapped. The credit view is kept in a static field so the
 * static GetCredit task can reach it when its reply arrives.
 */
package com.dalritia.medad.Modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritia.medad.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Navigation drawer of the exams list: the user's credit on top, then the items in the order
 * that FragmentDrawerListener.onDrawerItemSelected handles them.
 */
public class FragmentDrawer extends Fragment {
    private static final String[] Titles = {"افزایش اعتبار", "معرفی برنامه به دوستان", "خروج از حساب کاربری"};
    /**
     * Static so the nested static task can set it; each onCreateView replaces it with the newest
     * drawer's view.
     */
    private static TextView tv_Credit;
    private View containerView;
    private DrawerLayout mDrawerLayout;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.lyt_fragment_drawer, container, false);
        tv_Credit = (TextView) layout.findViewById(R.id.tv_Credit);
        ListView lv_DrawerItems = (ListView) layout.findViewById(R.id.lv_DrawerItems);
        lv_DrawerItems.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, Titles));
        lv_DrawerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into Titles, so reordering Titles changes which action
                // the listener runs.
                drawerListener.onDrawerItemSelected(view, position);
                mDrawerLayout.closeDrawer(containerView);
            }
        });
        // The constructor starts the task itself, so this line alone sends the credit request.
        new GetCredit();
        return layout;
    }

    /**
     * Ties a drawer toggle on the toolbar to the drawer that holds the fragment with this id.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState sets the toolbar icon to match whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    /**
     * Constructing it fetches the signed-in user's credit (cmd 6) and shows it in the drawer.
     */
    public static class GetCredit extends AsyncTask<Void, String, String> {
        public GetCredit() {
            execute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "6");
            args.put("userid", Data.user.id);
            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            // ConnectToServer returns an empty string on any IOException, so a failed request
            // leaves the credit text unchanged; a null view means no drawer has been built yet.
            if (tv_Credit != null && result.length() > 0) {
                tv_Credit.setText("اعتبار شما: " + result);
            }
        }
    }
}
