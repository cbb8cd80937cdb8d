/*
 * Side menu for the news screen. It lists five titles through CurrentNewsMenuAdapter and moves the
 * highlight to whichever row is tapped. Each of the first four rows builds a content fragment
 * whose arguments carry a category code and that row's title, then hands it to the hosting
 * CurrentNewsActivity through switchContent. The last row closes the activity instead of swapping
 * content.
 */
package cn.com.rentera.lsdqt.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.CurrentNewsActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.fragment.CurrentNewsFragment;

public class CurrentNewsMenu extends ListFragment{
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Array order must match the switch cases in onListItemClick, because each case reads its
	 * title by the same index it is selected by.
	 */
	private String[] tittleNamesNews = { "时事新闻","凉山动态","领导言论", "干部任免","回到首页"};
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.currentnews_list, null);
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created once and kept. Row 0 is preselected only the first time, so a
		// later onActivityCreated keeps the row the user last picked.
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
			newContent = new CurrentNewsFragment();
			Bundle b0 = new Bundle();
			b0.putString("category_code", "shishixinwen");
			b0.putString("title", tittleNamesNews[0]);
			newContent.setArguments(b0);
			break;
		case 1:
			newContent = new CurrentNewsFragment();
			Bundle b1 = new Bundle();
			b1.putString("category_code", "liangshandongtai");
			b1.putString("title", tittleNamesNews[1]);
			newContent.setArguments(b1);
			break;
		case 2:
			newContent = new CurrentNewsFragment();
			Bundle b2 = new Bundle();
			b2.putString("category_code", "lingdaoyanlun");
			b2.putString("title", tittleNamesNews[2]);
			newContent.setArguments(b2);
			break;
		case 3:

			// Unlike rows 0 to 2, this row opens CurrenNeswsNoFragment, with the same two argument
			// keys.
			newContent = new CurrenNeswsNoFragment();
			Bundle b3 = new Bundle();
			b3.putString("category_code", "ganburenmian");
			b3.putString("title", tittleNamesNews[3]);
			newContent.setArguments(b3);
			
			break;
		case 4:
			
			// newContent stays null here, so no fragment switch follows the finish.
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
		// getActivity is null once the fragment is detached, and a late click is then dropped.
		if (getActivity() == null)
			return;

		// Only a CurrentNewsActivity host can take the new fragment; under any other host the
		// click only moves the highlight.
		if (getActivity() instanceof CurrentNewsActivity) {
			CurrentNewsActivity fca = (CurrentNewsActivity) getActivity();
			fca.switchContent(fragment);
		}

	}

}
