/*
 * One node of a single-choice tree built from views: an expander icon, a check button and a
 * container holding child nodes. Tapping the icon toggles the child container. Tapping the button
 * first runs doSomething, which unchecks every tree-item sibling in the parent, then checks this
 * node. The checked listener mirrors the button state into isSelected. Callers nest nodes with
 * addChild and may override doSomething to clear a wider range.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.rentera.lsdqt.R;

import java.util.HashMap;

/**
 * 单选的树节点：点中一个节点时先调用doSomething()取消别的选中，再选中自己
 */
public class SingchoiceTreeItemView extends LinearLayout {
	// 标志子节点时候被展开
	private boolean isChildExpanded = false;
	// 标志该节点是否被选中
	public boolean isSelected = false;
	/**
	 * id and name come from the row map; pid stays empty until setPid.
	 */
	public String id = "";
	public String pid = "";
	public String name = "";

	// 前缀图片
	private ImageView img;
	private CompoundButton cb;

	private LinearLayout childLay;

	public SingchoiceTreeItemView(Context context,
			final HashMap<String, Object> aMap) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the findViewById calls below search the inflated
		// content.
		inflater.inflate(R.layout.rbutton_treeitem, this);

		img = (ImageView) findViewById(R.id.treeitem_imageveiw);
		// childLay is looked up below; the listener only reads it on a click, after construction.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isChildExpanded) {
					img.setImageResource(R.drawable.you);
					childLay.setVisibility(View.GONE);
				} else {
					img.setImageResource(R.drawable.xia);
					childLay.setVisibility(View.VISIBLE);
				}
				isChildExpanded = !isChildExpanded;
			}
		});
		cb = (CompoundButton) findViewById(R.id.treeitem_rbutton);
		childLay = (LinearLayout) findViewById(R.id.treeitem_childlay);

		// The map must hold "name" and "id"; a missing key makes toString throw.
		cb.setText(aMap.get("name").toString());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isSelected follows every check change, including the unchecks doSomething makes
				// on siblings.
				isSelected = isChecked;
			}

		});
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The unchecking pass includes this node too, since it is also a child of the
				// parent; setChecked(true) then checks it again.
				doSomething();
				setChecked(true);
			}
		});

		id = aMap.get("id").toString();
		name = aMap.get("name").toString();
	}

	/*
	 * 给该节点添加子节点
	 * @param {TreeItem}准备添加的子节点
	 */
	public void addChild(SingchoiceTreeItemView aTreeTtem) {
		// Children go into this node's own container, so they show and hide with its expander.
		childLay.addView(aTreeTtem);
	}

	public void expandChild(){
		// Forces the expanded state whatever the current one is, keeping the icon and the flag in
		// step.
		img.setImageResource(R.drawable.xia);
		childLay.setVisibility(View.VISIBLE);
		isChildExpanded = true;
	}

	// 设置节点的所属的父节点ID
	public void setPid(String aPid) {
		pid = aPid;
	}

	public void setChecked(boolean checked) {
		cb.setChecked(checked);
	}

	/**
	 * 选中自己之前调用，取消同一层节点的选中；子类可以扩大取消的范围
	 */
	public void doSomething() {
		ViewGroup group = (ViewGroup) getParent();
		if (group == null) {
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Only tree items in the same parent are cleared, not nodes in other branches or at
			// other levels.
			if (v instanceof SingchoiceTreeItemView) {
				((SingchoiceTreeItemView) v).setChecked(false);
			}
		}
	}
}
