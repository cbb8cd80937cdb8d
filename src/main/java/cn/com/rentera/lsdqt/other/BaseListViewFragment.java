/*
 * Base for list fragments, giving each subclass a listView field and the universal-image-loader
 * singleton to load its pictures.
 */
package cn.com.rentera.lsdqt.other;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 带列表和图片加载器的Fragment，子类给listView赋值并用imageLoader加载列表中的图片
 */
public abstract class BaseListViewFragment extends Fragment {
	protected ListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
