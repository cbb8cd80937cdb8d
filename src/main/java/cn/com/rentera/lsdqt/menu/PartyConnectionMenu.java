package cn.com.rentera.lsdqt.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.rentera.lsdqt.PartyDirectConnectionActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.CurrentNewsMenuAdapter;
import cn.com.rentera.lsdqt.fragment.CanvassWebFragment;
import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.fragment.OpinionOfferTabFragment;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

/**
 * Side menu for the party-contact section. It shows four rows with CurrentNewsMenuAdapter and
 * highlights the tapped one. Row 0 opens OpinionOfferTabFragment and row 2 opens
 * CanvassWebFragment, both without arguments. Row 1 opens CurrenNeswsNoFragment with a category
 * code and title. The last row finishes the activity, and any chosen fragment goes to
 * PartyDirectConnectionActivity.switchContent.
 */
public class PartyConnectionMenu extends ListFragment {
	private CurrentNewsMenuAdapter adapter;
	/**
	 * Index 1's title is passed as an argument, and index 3 is the close row; keep this order in
	 * step with the switch.
	 */
	private String[] tittleNamesParty = { "群众心声","政策答疑","民意调查", "回到首页"};
	private MsgSQLControler sqlcontroler;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.currentnews_list, null);  
        return view;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created only once, so selection survives view recreation. The
		// MsgSQLControler below, however, is built again on each call.
		if (adapter == null) {
			adapter = new CurrentNewsMenuAdapter(getActivity(),tittleNamesParty);
			adapter.setSelectedPosition(0);
			adapter.notifyDataSetChanged();
		}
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
			// No arguments are set for this row's fragment.
			newContent = new OpinionOfferTabFragment();
			break;
		case 1:
			newContent = new CurrenNeswsNoFragment();
			Bundle b1 = new Bundle();
			b1.putString("category_code", "zhengcedayi");
			b1.putString("title", tittleNamesParty[1]);
			newContent.setArguments(b1);
			break;
		case 2:
			newContent = new CanvassWebFragment();
			break;

			case 3:
				// newContent remains null, so only the finish takes effect.
				getActivity().finish();
				break;

		default:
			break;
		}
		if (newContent != null)
			switchFragment(newContent);
	}
	
	
	private void switchFragment(Fragment fragment) {
		// No activity means the fragment is detached, so nothing is switched.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof PartyDirectConnectionActivity) {
			PartyDirectConnectionActivity fca = (PartyDirectConnectionActivity) getActivity();
			fca.switchContent(fragment);
		}

	}

}
