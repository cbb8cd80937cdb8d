/*
 * Shows the poll as a web page inside a title bar whose left button toggles the host activity's
 * sliding menu. initView enables JavaScript on the WebView and loads the address from the system
 * property lsdqt.canvass.url, using the built-in address when the property is unset.
 */
package cn.com.rentera.lsdqt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class CanvassWebFragment extends Fragment implements View.OnClickListener
{
	private LinearLayout fragmentLayout;
	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentLayout = (LinearLayout) inflater.inflate(R.layout.layout_convass, null);
		initView();
		return fragmentLayout;
	}

	private void initView()
	{
		TextView title = (TextView) fragmentLayout.findViewById(R.id.layout_canvass_title).findViewById(R.id.titlelayout_tittlename);
		ImageView mune = (ImageView) fragmentLayout.findViewById(R.id.layout_canvass_title).findViewById(R.id.titlelayout_imageview_back);
		// The title bar is a nested layout, so its back area is found inside it by the shared
		// titlelayout ids.
		fragmentLayout.findViewById(R.id.layout_canvass_title).findViewById(R.id.titlelayout_layout_back).setOnClickListener(this);
		mune.setImageResource(R.drawable.ico_mune);
		title.setText("民意调查");
		webview = (WebView) fragmentLayout.findViewById(R.id.layout_canvass_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// System.getProperty returns the second argument when no property of that name is set.
		webview.loadUrl(System.getProperty("lsdqt.canvass.url", "http://203.0.113.10:5008/Pages/Web/dqzt/CanvassWap.aspx"));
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
