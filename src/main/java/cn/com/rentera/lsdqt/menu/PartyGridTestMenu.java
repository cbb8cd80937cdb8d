/*
 * Side menu for the party grid screen: each of the seven rows either opens a content fragment in
 * the hosting PartyGridActivity or closes that activity. onActivityCreated builds the
 * row-highlighting adapter and the permission store, and onListItemClick relies on both being set.
 * Rows 1 to 4 are checked through MsgSQLControler.Selecremission against the "event_list" module.
 * A denied check shows a toast and leaves the current content in place. Every chosen fragment goes
 * through switchFragment, which hands it to the host activity.
 */
package cn.com.rentera.lsdqt.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.PartyGridActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.EventHandFragment;
import cn.com.rentera.lsdqt.fragment.GridReistrationFragment;
import cn.com.rentera.lsdqt.fragment.PartyGridFirstChild;
import cn.com.rentera.lsdqt.fragment.TongxunluFragment;
import cn.com.rentera.lsdqt.other.ShowDialog;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

public class PartyGridTestMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Row labels in display order; the case numbers in onListItemClick match these indices, so
	 * reordering entries means renumbering the cases.
	 */
	private String[] tittleNamesParty = { "网格信息", "排查登记", "事件处置", "急件处置", "协调件", "通讯录", "回到首页" };
	private MsgSQLControler sqlcontroler;
	private String opName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.currentnews_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is kept when only the view is recreated, so the highlighted row survives;
		// only the first creation selects row 0.
		if (adapter == null) {
			adapter = new CurrentNewsMenuAdapter(getActivity(), tittleNamesParty);
			adapter.setSelectedPosition(0);
			adapter.notifyDataSetChanged();
		}
		// Recreated on every activity creation; a click before this point would find it null.
		sqlcontroler = new MsgSQLControler(getActivity());
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		Fragment newContent = null;
		switch (position) {
		case 0:
			newContent = new PartyGridFirstChild();
			break;
		case 1:
			// Row 1 needs the "view" right on event_list, while rows 2 to 4 need the "add" right.
			if (sqlcontroler.Selecremission("event_list", "view")) {
				newContent = new GridReistrationFragment();
			} else {
				ShowDialog.ShowToast(getActivity(), "对不起，你暂无权限查看此模块！");
			}
			break;
		case 2:
			if (sqlcontroler.Selecremission("event_list", "add")) {
				newContent = new EventHandFragment();
				// EventHandFragment gets its title and a type code from arguments; rows 2, 3 and 4
				// pass types "3", "1" and "2" respectively.
				Bundle b = new Bundle();
				b.putString("title", "事件处置");
				b.putString("type", "3");
				newContent.setArguments(b);
			} else {
				ShowDialog.ShowToast(getActivity(), "对不起，你暂无权限查看此模块！");
			}
			break;
		case 3:
			if (sqlcontroler.Selecremission("event_list", "add")) {
				newContent = new EventHandFragment();
				Bundle b3 = new Bundle();
				b3.putString("title", "急件处置");
				b3.putString("type", "1");
				newContent.setArguments(b3);
			} else {
				ShowDialog.ShowToast(getActivity(), "对不起，你暂无权限查看此模块！");
			}
			break;
		case 4:
			if (sqlcontroler.Selecremission("event_list", "add")) {
				newContent = new EventHandFragment();
				Bundle b4 = new Bundle();
				b4.putString("title", "协调件");
				b4.putString("type", "2");
				newContent.setArguments(b4);
			} else {
				ShowDialog.ShowToast(getActivity(), "对不起，你暂无权限查看此模块！");
			}
			break;
		case 5:
			newContent = new TongxunluFragment();
			break;
		case 6:
			// The last row closes the host activity; newContent stays null, so no switch follows.
			getActivity().finish();
			break;
		}

		// Null when the exit row was chosen or a permission check failed.
		if (newContent != null)
			switchFragment(newContent);
	}

	/**
	 * 切换Fragmnet
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// getActivity returns null once the fragment is detached, so a late click does nothing.
		if (getActivity() == null)
			return;

		// Only PartyGridActivity provides switchContent; under any other host the new fragment is
		// dropped.
		if (getActivity() instanceof PartyGridActivity) {
			PartyGridActivity fca = (PartyGridActivity) getActivity();
			fca.switchContent(fragment);
		}
	}
}
