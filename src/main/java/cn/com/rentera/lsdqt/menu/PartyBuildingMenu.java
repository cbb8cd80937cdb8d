/*
 * Side menu for the party-building section. It shows six rows through CurrentNewsMenuAdapter and
 * highlights the one tapped. Rows 0 to 3 build a list fragment with a category code and the row's
 * title and pass it to PartyBuildingActivity.switchContent. Row 4 opens a fixed web address in an
 * external viewer, and row 5 finishes the activity.
 */
package cn.com.rentera.lsdqt.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.PartyBuildingActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.fragment.CurrentNewsFragment;

public class PartyBuildingMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Indices here are the switch cases below: 0 to 3 open content, 4 opens the web address, and 5
	 * closes the screen.
	 */
	private String[] tittleNamesParty = { "组工要闻", "群众路线", "基层动态", "先进典型", "凉山党建网","回到首页"};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.currentnews_list, null);
        return view;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept across calls, so row 0 is preselected only when the adapter is first made.
		if (adapter == null) {
			adapter = new CurrentNewsMenuAdapter(getActivity(),tittleNamesParty);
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
			newContent = new CurrenNeswsNoFragment();
			Bundle b0 = new Bundle();
			b0.putString("category_code", "zugongyaowen");
			b0.putString("title", tittleNamesParty[0]);
			newContent.setArguments(b0);
			break;
		case 1:
			newContent = new CurrenNeswsNoFragment();
			Bundle b1 = new Bundle();
			b1.putString("category_code", "qunzhongluxian");
			b1.putString("title", tittleNamesParty[1]);
			newContent.setArguments(b1);
			break;
		case 2:
			newContent = new CurrenNeswsNoFragment();
			Bundle b2 = new Bundle();
			b2.putString("category_code", "jicengdongtai");
			b2.putString("title", tittleNamesParty[2]);
			newContent.setArguments(b2);
			break;
		case 3:
			// Row 3 alone uses CurrentNewsFragment; rows 0 to 2 use CurrenNeswsNoFragment. Both
			// receive the same two argument keys.
			newContent = new CurrentNewsFragment();
			Bundle b3 = new Bundle();
			b3.putString("category_code", "xianjindianxing");
			b3.putString("title", tittleNamesParty[3]);
			newContent.setArguments(b3);
			break;

			case 4:
				// An ACTION_VIEW intent for a fixed address, with no fragment. newContent stays
				// null, so the content pane does not change even though the highlight moves here.
				Intent intent0 = new Intent();
				intent0.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://203.0.113.25/");
				intent0.setData(content_url);
				startActivity(intent0);
				break;
			case 5:
				// Closes the host activity; the switch after the block is skipped because
				// newContent is null.
				getActivity().finish();
				break;

		default:
			break;
		}
		if (newContent != null)
			switchFragment(newContent);
	}
	
	
	private void switchFragment(Fragment fragment) {
		// A click after detach finds no activity and is dropped.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof PartyBuildingActivity) {
			PartyBuildingActivity fca = (PartyBuildingActivity) getActivity();
			fca.switchContent(fragment);
		}

	}

}
