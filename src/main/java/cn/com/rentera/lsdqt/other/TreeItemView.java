/*
 * Builds one node of a checkable, collapsible tree from a map holding "id" and "name", inflating
 * R.layout.treeitem into itself and nesting children added through addChild in its child layout.
 * Clicking the prefix image shows or hides the children. Checking or unchecking a node pushes the
 * same state down to all of its children.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.rentera.lsdqt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TreeItemView extends LinearLayout {
	// 标志子节点时候被展开
	private boolean isChildExpanded = false;
	// 标志该节点是否被选中
	public boolean isSelected = false;
	// 标志是否有子节点
	public boolean hasChild = false;

	// 存放子节点的列表，可能为空
	private ArrayList<TreeItemView> child = null;

	public String id = "";
	public String pid = "";
	public String name = "";

	// 前缀图片
	private ImageView img;
	public CheckBox cb;

	private LinearLayout childLay;
	
	/**
	 * aMap must hold non-null "id" and "name" entries, or toString throws a NullPointerException.
	 */
	public TreeItemView(Context context,
			final HashMap<String, Object> aMap) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.treeitem, this);
		
		img = (ImageView) findViewById(R.id.kz);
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
				// Flipping after the branch keeps the flag in step with what is shown; the first
				// click expands.
				isChildExpanded = !isChildExpanded;
			}
		});
		cb = (CheckBox) findViewById(R.id.checkBox);
		childLay = (LinearLayout) findViewById(R.id.childlay);
		
		cb.setText(aMap.get("name").toString());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSelected = isChecked;
				// This cascades through the tree: each child's own listener runs when its box
				// changes and repeats this for its children. CompoundButton only notifies on a
				// real change, so children that already match are skipped.
				if (hasChild) {
					setChildChecked(isChecked);
				}
			}
			
		});

		id = aMap.get("id").toString();
		name = aMap.get("name").toString();
	}

	/*
	 * 给该节点添加子节点
	 * @param {TreeItem}准备添加的子节点
	 */
	public void addChild(TreeItemView aTreeTtem) {
		if (aTreeTtem == null)
			return;

		// hasChild and the list are set together, which is what lets setChildChecked iterate child
		// without a null check.
		hasChild = true;
		childLay.addView(aTreeTtem);

		if (child == null) {
			child = new ArrayList<TreeItemView>();
		}
		
		child.add(aTreeTtem);
	}
	
	/**
	 * Only opens; calling it on an open node leaves it unchanged.
	 */
	public void expandChild(){
		img.setImageResource(R.drawable.xia);
		childLay.setVisibility(View.VISIBLE);
		isChildExpanded = true;
	}

	// 设置节点的所属的父节点ID
	public void setPid(String aPid) {
		pid = aPid;
	}
	
	private void setChildChecked(boolean bool){
		// Only reached when hasChild is true, so child is non-null here.
		for(TreeItemView tt : this.child){
			tt.cb.setChecked(bool);
		}
	}
}
