/*
 * Shows a poll screen with one fixed question and three hard-coded answer options, listed through
 * VoteMsgAdapter under a title bar. onCreateView inflates the layout, then initView finds the
 * views, sets the title and menu icon and wires the title bar's left button. It then calls
 * setData, which fills the question text and the option list. No network request is made. Clicking
 * the left button toggles the host activity's sliding menu.
 */
package cn.com.rentera.lsdqt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.VoteMsgAdapter;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CanvassFragment extends Fragment implements View.OnClickListener
{
	private LinearLayout fragmentLayout;
	private ListView listview;
	private TextView msgTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the returned view is attached by the fragment framework.
		fragmentLayout = (LinearLayout) inflater.inflate(R.layout.layout_canvass, null);
		initView();
		return fragmentLayout;
	}

	private void initView()
	{
		// The title bar is a nested layout, so its views are looked up inside it by the shared
		// titlelayout ids.
		TextView title = (TextView) fragmentLayout.findViewById(R.id.canvass_titleLayout).findViewById(R.id.titlelayout_tittlename);
		msgTitle = (TextView) fragmentLayout.findViewById(R.id.canvass_msgtittle);
		ImageView mune = (ImageView) fragmentLayout.findViewById(R.id.canvass_titleLayout).findViewById(R.id.titlelayout_imageview_back);
		fragmentLayout.findViewById(R.id.canvass_titleLayout).findViewById(R.id.titlelayout_layout_back).setOnClickListener(this);
		mune.setImageResource(R.drawable.ico_mune);
		listview = (ListView) fragmentLayout.findViewById(R.id.canvass_listview);
		title.setText("民意调查");
		setData();
	}

	private void setData()
	{
		msgTitle.setText("1、党的十八大对全党开展党的群众路线教育实践活动作出部署。指出：围绕保持党的先进性和纯洁性，在全党深入开展以（ ）主要内容的党的群众路线教育实践活动。");
		// Each option is a one-entry map under the key "sort"; the strings keep their letter
		// prefix and spacing exactly as written.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		map0.put("sort", "A 清正清廉清明 ");
		list.add(map0);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("sort", "B 为民务实清廉  ");
		list.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("sort", " C 务实为民廉洁  ");
		list.add(map2);

		// Built with getActivity(), which is available here because setData runs during
		// onCreateView.
		listview.setAdapter(new VoteMsgAdapter(getActivity(), list));

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The cast requires the host activity to be a SlidingFragmentActivity, or it throws
			// ClassCastException.
			case R.id.titlelayout_layout_back:
				((SlidingFragmentActivity) getActivity()).getSlidingMenu().toggle();
				break;

			default:
				break;
		}
	}
}
