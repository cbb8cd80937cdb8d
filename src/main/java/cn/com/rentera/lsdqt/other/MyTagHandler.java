/*
 * Receives the tags Html.fromHtml leaves unhandled and flattens tables into plain text, acting on
 * closing tags only.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html中Html.fromHtml自身不处理的标签：表格的每行另起一行，单元格之间以空格隔开；其他标签不处理
 */
public class MyTagHandler implements Html.TagHandler {

	private Context context;

	public MyTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// Acting on closing tags puts the break or gap after the row or cell content. Example:
		// <tr><td>A</td><td>B</td></tr> becomes "A B \n".
		if (opening) {
			return;
		}
		if ("tr".equalsIgnoreCase(tag)) {
			output.append("\n");
		} else if ("td".equalsIgnoreCase(tag) || "th".equalsIgnoreCase(tag)) {
			output.append(" ");
		}
	}
}
