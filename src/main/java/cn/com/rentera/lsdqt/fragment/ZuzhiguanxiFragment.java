/*
 * Static tab page that inflates the zuzhiguanxi layout and holds no state.
 */
package cn.com.rentera.lsdqt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.rentera.lsdqt.R;

/**
 * 组织关系: the first tab of LiudongdangyuanFragment. It takes no arguments and only shows how a
 * member transfers the organisational relationship.
 */
public class ZuzhiguanxiFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.zuzhiguanxi, container, false);
	}

}
