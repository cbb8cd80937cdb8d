/*
 * Side menu for the video section hosted by VideoActivtiy. Each of the first six rows opens a
 * CurrentNewsFragment that differs only in its category code and title arguments, and the last row
 * closes the host activity. The adapter keeps the clicked row highlighted. switchFragment hands
 * the chosen fragment to the activity's switchContent.
 */
package cn.com.rentera.lsdqt.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.VideoActivtiy;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.CurrentNewsFragment;

public class VideoMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Seven labels; indices 0 to 5 map to content categories in onListItemClick and index 6 is the
	 * exit row.
	 */
	private String[] tittleNamesNews = { "主题教育","先锋栏目","远教课件","微电影","公益短片","时政新闻","回到首页" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.currentnews_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created only once per fragment instance, so the selected row persists when the list view
		// is rebuilt.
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
			newContent = new CurrentNewsFragment();
			Bundle b0 = new Bundle();
			// category_code tells CurrentNewsFragment which category to load; each row pairs its
			// own label with a fixed code, and adding a row means adding a label and a case with a
			// new code.
			b0.putString("category_code", "zhutijiaoyu");
			b0.putString("title", "主题教育");
			newContent.setArguments(b0);
			
			break;
		case 1:
			newContent = new CurrentNewsFragment();
			Bundle b1 = new Bundle();
			b1.putString("category_code", "xianfenglanmu");
			b1.putString("title", "先锋栏目");
			newContent.setArguments(b1);
			break;
		case 2:
			newContent = new CurrentNewsFragment();
			Bundle b2 = new Bundle();
			b2.putString("category_code", "yuanjiaokejian");
			b2.putString("title", "远教课件");
			newContent.setArguments(b2);
			break;
		case 3:
			newContent = new CurrentNewsFragment();
			Bundle b3 = new Bundle();
			b3.putString("category_code", "weidianying");
			b3.putString("title", "微电影");
			newContent.setArguments(b3);
			break;
		case 4:
			newContent = new CurrentNewsFragment();
			Bundle b4 = new Bundle();
			b4.putString("category_code", "gongyiduanpian");
			b4.putString("title", "公益短片");
			newContent.setArguments(b4);
			break;
		case 5:
			newContent = new CurrentNewsFragment();
			Bundle b5 = new Bundle();
			b5.putString("category_code", "shizhengxinwen");
			b5.putString("title", "时政新闻");
			newContent.setArguments(b5);
			break;
		case 6:
			// Exit row closes the host, and newContent remains null.
			getActivity().finish();
			break;
		}

		// Null only for the exit row, since every other case builds a fragment.
		if (newContent != null)
			switchFragment(newContent);
	}

	/**
	 * 切换Fragmnet
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// A detached fragment has no activity to switch content in.
		if (getActivity() == null)
			return;
		
		// Only VideoActivtiy hosts are asked to switch; with any other host the fragment is
		// dropped.
		if (getActivity() instanceof VideoActivtiy) {
			VideoActivtiy fca = (VideoActivtiy) getActivity();
			fca.switchContent(fragment);
		}
	}
}
