/*
 * Bare holder for one comment row's views; whoever builds the row assigns and reads these fields
 * directly.
 */
package cn.com.rentera.lsdqt.other;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论列表一行的控件：用户与时间、点赞数、内容、“+1”提示，以及点赞区域
 */
public class NewsCommentHodler {
	public TextView sItemValue1;
	public TextView sItemValue2;
	public TextView sItemValue3;
	public TextView sItemValue4;
	public LinearLayout sItemLayout;
}
