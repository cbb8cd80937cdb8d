/*
 * Side menu for the handheld home screen. It lists three titles with CurrentNewsMenuAdapter and
 * highlights the tapped row. The first two rows both open LiudongdangyuanFragment, told apart only
 * by a string "type" argument, and pass it to HandheldHomeActivtiy.switchContent. The last row
 * finishes the activity.
 */
package cn.com.rentera.lsdqt.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.HandheldHomeActivtiy;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.LiudongdangyuanFragment;

public class HandheldHomeMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Positions here line up with the switch cases below; index 2 is the close-screen row.
	 */
	private String[] tittleNamesNews = { "流动党员之家", "苏施党员之家","回到首页"};

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.currentnews_list, null);
        
        return view;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter survives repeat calls, so row 0 is forced as selected only on first
		// creation.
		if (adapter == null) {
			adapter = new CurrentNewsMenuAdapter(getActivity(),tittleNamesNews);
			adapter.setSelectedPosition(0);
			adapter.notifyDataSetChanged();
		}
		setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		Fragment newContent = null;
		switch (position) {
		case 0:
			LiudongdangyuanFragment ld1 =new LiudongdangyuanFragment();
			Bundle b = new Bundle();
			// Row 0 sends type "2" and row 1 sends type "3". The fragment class is the same for
			// both, so this value alone decides what it shows.
			b.putString("type", "2");
			ld1.setArguments(b);
			newContent = ld1;
			
			break;
		case 1:
			LiudongdangyuanFragment ld2 =new LiudongdangyuanFragment();
			Bundle b2 = new Bundle();
			b2.putString("type", "3");
			ld2.setArguments(b2);
			newContent = ld2;
			break;

		case 2:
			// Leaves newContent null, so switchFragment is skipped.
			getActivity().finish();
			break;
		default:
			break;
		}
		if (newContent != null)
			switchFragment(newContent);
	}
	
	// the meat of switching the above fragment
	private void switchFragment(Fragment fragment) {
		// A detached fragment has no activity, so a click arriving then is ignored.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof HandheldHomeActivtiy) {
			HandheldHomeActivtiy fca = (HandheldHomeActivtiy) getActivity();
			fca.switchContent(fragment);
		}

	}
}
