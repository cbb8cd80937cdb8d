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

import cn.com.rentera.lsdqt.MobileSchoolActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;

/**
 * Side menu for the study section. Five rows are shown through CurrentNewsMenuAdapter, and the
 * tapped row is highlighted. Rows 0 to 2 open CurrenNeswsNoFragment with a category code and title
 * and pass it to MobileSchoolActivity.switchContent. Row 3 opens a fixed web page in an external
 * viewer, and row 4 finishes the activity.
 */
public class MobileSchoolMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Order must match the switch in onListItemClick, which also reads titles from here by the
	 * case index.
	 */
	private String[] tittleNamesParty = { "理论学习","党内法规", "重温党史","在线阅读","回到首页"};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.currentnews_list, null);
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built once, so a recreated view keeps the last selection rather than resetting to row 0.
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
			b0.putString("category_code", "lilunxuexi");
			b0.putString("title", tittleNamesParty[0]);
			newContent.setArguments(b0);
			break;
		case 1:
			newContent = new CurrenNeswsNoFragment();
			Bundle b1 = new Bundle();
			b1.putString("category_code", "dangnafagui");
			b1.putString("title", tittleNamesParty[1]);
			newContent.setArguments(b1);
			break;
		case 2:
			newContent = new CurrenNeswsNoFragment();
			Bundle b2= new Bundle();
			b2.putString("category_code", "zhongwendangshi");
			b2.putString("title", tittleNamesParty[2]);
			newContent.setArguments(b2);
			break;
		case 3:
			// This row starts an ACTION_VIEW intent for a fixed address instead of producing a
			// fragment. The highlight still moves to it, but the content pane is left unchanged.
			Intent intent0 = new Intent();
			intent0.setAction("android.intent.action.VIEW");  
			Uri content_url = Uri.parse("http://theory.people.com.cn/GB/68294/index6.html");  
			intent0.setData(content_url);  
			startActivity(intent0);
			break;
		case 4:
			// No fragment is set for this row, so only the activity finish happens.
			getActivity().finish();
			break;
		default:
			break;
		}
		if (newContent != null)
			switchFragment(newContent);
	}
	
	
	private void switchFragment(Fragment fragment) {
		// Guards against clicks delivered after the fragment has left its activity.
		if (getActivity() == null)
			return;

		// Hosts other than MobileSchoolActivity silently ignore the switch.
		if (getActivity() instanceof MobileSchoolActivity) {
			MobileSchoolActivity fca = (MobileSchoolActivity) getActivity();
			fca.switchContent(fragment);
		}

	}

}
