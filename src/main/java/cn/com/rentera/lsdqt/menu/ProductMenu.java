/*
 * Side menu for the product board hosted by DangyuanDianshangActivtiy. Rows 0 to 2 each open a
 * ProductListFragment configured only by its arguments, and row 3 closes the host activity. The
 * adapter keeps the clicked row highlighted, and switchFragment passes the new fragment to the
 * activity's switchContent.
 */
package cn.com.rentera.lsdqt.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.DangyuanDianshangActivtiy;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.ProductListFragment;

public class ProductMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Display order of the rows; the switch in onListItemClick depends on these indices.
	 */
	private String[] tittleNamesNews = { "供应信息", "求购信息", "我的信息", "回到首页" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.currentnews_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built once so the highlight survives view recreation; row 0 starts selected.
		if (adapter == null) {
			adapter = new CurrentNewsMenuAdapter(getActivity(), tittleNamesNews);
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
			ProductListFragment ld = new ProductListFragment();
			Bundle b = new Bundle();
			// ProductListFragment chooses which list to load by the type string: "1", "2" and "3"
			// for rows 0, 1 and 2, with the row label as its title.
			b.putString("type", "1");
			b.putString("title", "供应信息");

			ld.setArguments(b);
			newContent = ld;
			break;
		case 1:
			ProductListFragment ld2 = new ProductListFragment();
			Bundle b2 = new Bundle();
			b2.putString("type", "2");
			b2.putString("title", "求购信息");

			ld2.setArguments(b2);
			newContent = ld2;
			break;
		case 2:
			ProductListFragment ld3 = new ProductListFragment();
			Bundle b3 = new Bundle();
			b3.putString("type", "3");
			b3.putString("title", "我的信息");

			ld3.setArguments(b3);
			newContent = ld3;
			break;
		case 3:
			// Exit row: finishes the host, and newContent stays null so no switch happens.
			getActivity().finish();
			break;
		}

		if (newContent != null)
			switchFragment(newContent);
	}

	/**
	 * 切换Fragmnet
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// No host after detach, so nothing is switched.
		if (getActivity() == null)
			return;

		// The fragment is passed on only when the host is DangyuanDianshangActivtiy; otherwise it
		// is discarded.
		if (getActivity() instanceof DangyuanDianshangActivtiy) {
			DangyuanDianshangActivtiy fca = (DangyuanDianshangActivtiy) getActivity();
			fca.switchContent(fragment);
		}
	}
}
