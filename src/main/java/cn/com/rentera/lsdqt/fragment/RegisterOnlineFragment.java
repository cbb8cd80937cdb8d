/*
 * Collects an online registration form (name, age, sex, ethnicity, a date, native province and
 * city, phone, specialty and an organisation id) and posts it to the service as JSON. Ethnicities
 * come from a T-separated string. Provinces and cities come from a bundled XML asset, which is
 * parsed once when the view is first inflated, and the city list is rebuilt each time a province
 * is picked. The organisation is set either through setResultData after an activity started for
 * request code 7, or from a tree dialog built out of a GETORGLIST reply. Every service reply
 * returns on the handler, where msg.arg1 separates tree loads (1) from submissions (2).
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.SelectOrgActivity2;
import cn.com.rentera.lsdqt.bin.CityModel;
import cn.com.rentera.lsdqt.bin.ProvinceModel;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MySpinner;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;
import cn.com.rentera.lsdqt.other.SingchoiceTreeItemView;
import cn.com.rentera.lsdqt.other.XmlParserHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class RegisterOnlineFragment extends Fragment implements View.OnClickListener {
	Activity activity;
	private LinearLayout fragmentLayout;
	private MySpinner spinner1, spinner2, spinner3, spinner4, spinner5;
	private EditText name, age, phone, address, love;
	private TextView submit;
	ConnectionToService connection;

	/**
	 * Read from the fragment arguments and sent unchanged as the "type" parameter; orgId stays
	 * empty until an organisation is chosen, and submission is refused while it is empty.
	 */
	String type = "";
	String orgId = "";

	/**
	 * Entries are separated by the letter T, which no entry contains, so split("T") gives one
	 * choice per entry.
	 */
	private String ethnicNames = "汉族T蒙古族T回族T藏族T维吾尔族T苗族T彝族T壮族T布依族T朝鲜族T满族T侗族T瑶族T白族T土家族T哈尼族T哈萨克族T傣族T黎族T傈僳族T佤族T畲族T高山族T拉祜族T水族T东乡族T纳西族T景颇族T柯尔克孜族T土族T达斡尔族T仫佬族T羌族T布朗族T撒拉族T毛南族T仡佬族T锡伯族T阿昌族T普米族T塔吉克族T怒族T乌兹别克族T俄罗斯族T鄂温克族T德昂族T保安族T裕固族T京族T塔塔尔族T独龙族T鄂伦春族T赫哲族T门巴族T珞巴族T基诺族";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// The fragment must be created with arguments; otherwise getArguments() returns null and
		// this line throws.
		type = getArguments().getString("type");
		// The inflated layout is kept across onCreateView calls, so entered values survive; it
		// must be detached from its previous parent first, because adding a view that already has
		// a parent throws IllegalStateException.
		if (fragmentLayout != null) {
			ViewGroup vg = (ViewGroup) fragmentLayout.getParent();
			if (vg != null) {
				vg.removeView(fragmentLayout);
			}
		} else {
			fragmentLayout = (LinearLayout) inflater.inflate(
					R.layout.register_online, container, false);
			// initView and parseProvince run only on the first inflation, so listeners are
			// attached once and the XML asset is parsed once.
			initView();
			parseProvince();
		}
		return fragmentLayout;
	}

	private void initView() {
		spinner1 = (MySpinner) fragmentLayout
				.findViewById(R.id.register_online_myspinner1);
		spinner2 = (MySpinner) fragmentLayout
				.findViewById(R.id.register_online_myspinner2);
		spinner3 = (MySpinner) fragmentLayout
				.findViewById(R.id.register_online_myspinner3);
		spinner4 = (MySpinner) fragmentLayout
				.findViewById(R.id.register_online_myspinner4);
		spinner5 = (MySpinner) fragmentLayout
				.findViewById(R.id.register_online_myspinner5);
		name = (EditText) fragmentLayout
				.findViewById(R.id.register_online_edit_name);
		age = (EditText) fragmentLayout
				.findViewById(R.id.register_online_edit_age);
		love = (EditText) fragmentLayout
				.findViewById(R.id.register_online_edit_love);
		phone = (EditText) fragmentLayout
				.findViewById(R.id.register_online_edit_phone);
		submit = (TextView) fragmentLayout
				.findViewById(R.id.register_online_submit);
		// The submit button and all five spinners route to the single onClick switch below.
		submit.setOnClickListener(this);
		spinner1.setOnClickListener(this);
		spinner2.setOnClickListener(this);
		spinner3.setOnClickListener(this);
		spinner4.setOnClickListener(this);
		spinner5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_online_myspinner1:
			String[] strs = ethnicNames.split("T");
			showSingleChoiceDialog(strs, "民族");
			break;
		case R.id.register_online_myspinner2:
			showTimeDialog();
			break;
		case R.id.register_online_myspinner3:
			showProvinceDialog();
			break;
		case R.id.register_online_myspinner4:
			showCityDialog();
			break;
		case R.id.register_online_myspinner5:
			Intent in = new Intent(activity, SelectOrgActivity2.class);
			// Started through the parent fragment, so the result for request code 7 is delivered
			// to the parent fragment, not to this one; setResultData is the entry point for
			// writing the chosen organisation back.
			getParentFragment().startActivityForResult(in, 7);
			break;
		case R.id.register_online_submit:
			String namestr = name.getText().toString().trim();
			String agestr = age.getText().toString().trim();
			String sex = "";
			RadioButton button = (RadioButton) fragmentLayout
					.findViewById(R.id.register_online_radiobutton1);
			// If radiobutton1 is unchecked, the second value is sent, including when neither
			// button is checked.
			if (button.isChecked()) {
				sex = "男";
			} else {
				sex = "女";
			}
			String mz = spinner1.getTextViewText();
			String time = spinner2.getTextViewText();
			String phonestr = phone.getText().toString().trim();
			String jgshen = spinner3.getTextViewText();
			String jgshi = spinner4.getTextViewText();
			String lovestr = love.getText().toString().trim();

			// Only name, phone and organisation are required; age, ethnicity, date, native place
			// and specialty may be sent blank.
			if ("".equals(namestr) || "".equals(phonestr)
					|| "".equals(orgId)) {
				ShowDialog.ShowToast(activity,
						"请填写基本信息：姓名、电话、现在单位!");
			} else {
				connection = new ConnectionToService(activity, handler);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("real_name", namestr);
				map.put("age", agestr);
				map.put("sex", sex);
				map.put("nation", mz);
				map.put("party_time", time);
				map.put("tel", phonestr);
				// Province and city are joined with a hyphen, e.g. province "A" and city "B" give
				// "A-B"; with neither chosen the value is just "-".
				map.put("native", jgshen + "-" + jgshi);
				map.put("org_id", orgId);
				map.put("specialty", lovestr);
				map.put("type", type);
		
				// The fields are nested under one key, giving {"parameters":{...}} as the request
				// body.
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("parameters", map);
				String params = JSONHelper.toJSON(map1);
				// The last argument 2 pairs with the msg.arg1 == 2 branch of parseMessage, which
				// handles the submission reply.
				connection.setInfo("SubmitOnlineReg", params, 2);
				connection.getMessageFromService(true, "", "提交中....");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 选择现在单位
	 */
	private void showOrgDialog() {
		// Builds a dialog holding the top-level tree items in parent; Sure copies the selected
		// item's name and id into spinner5 and orgId.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.selectorg_dialog, null);
		LinearLayout container = (LinearLayout) v
				.findViewById(R.id.selectorg_tree);
		if (parent != null) {
			for (MySingleChoiceTreeItem ms : parent) {
				// Items may still sit in the container of an earlier dialog, so each one is
				// detached before being added here.
				ViewGroup parentgroup = (ViewGroup) ms.getParent();
				if (parentgroup != null) {
					parentgroup.removeView(ms);
				}
				container.addView(ms);
			}
		}
		v.findViewById(R.id.selectorg_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
		v.findViewById(R.id.selectorg_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						spinner5.setTextViewText(getSelectedOrgName());
						orgId = getSelectedOrgIds();
						dialog.cancel();
					}
				});
		dialog.setView(v);
		dialog.show();
	}

	/**
	 * Scans the flat list of every tree item; if several are selected the last one wins, and with
	 * none selected, or after onDestroy nulls the list, it returns an empty string.
	 */
	private String getSelectedOrgIds() {
		String ids = "";
		if (treeItemList != null) {
			for (MySingleChoiceTreeItem ti : treeItemList) {
				if (ti.isSelected) {
					ids = ti.id;
				}
			}
			return ids;
		} else {
			return "";
		}
	}

	/**
	 * Same scan as getSelectedOrgIds, returning the name instead of the id, so the two stay
	 * consistent for one selection.
	 */
	private String getSelectedOrgName() {
		String orgName = "";
		if (treeItemList != null) {
			for (MySingleChoiceTreeItem ti : treeItemList) {
				if (ti.isSelected) {
					orgName = ti.name;
				}
			}
			return orgName;
		} else {
			return "";
		}
	}

	/**
	 * provinceList and provinces share indices, which lets showProvinceDialog map a clicked row
	 * back to its ProvinceModel.
	 */
	private List<ProvinceModel> provinceList = null;

	private String[] provinces = null;
	private String[] citys = null;

	/**
	 * On an IO or parser error the stack trace is printed, and provinces keeps whatever value it
	 * had, null on first parse.
	 */
	private void parseProvince() {
		AssetManager asset = activity.getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			provinceList = handler.getDataList();
			// Names are copied in list order so that provinces[i] names provinceList.get(i).
			provinces = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				provinces[i] = provinceList.get(i).getName();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	private void showTimeDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.date, null);
		final DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker1);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// The picker starts on today's date and is given no change listener; the value is read
		// only when the positive button is pressed.
		dp.init(year, monthOfYear, dayOfMonth, null);

		new AlertDialog.Builder(activity).setTitle("入党时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						int year = dp.getYear();
						// DatePicker months are zero-based, hence +1; month and day are
						// zero-padded, so 5 March 2001 gives month 2+1=3 and the text
						// "2001-03-05".
						int month = dp.getMonth() + 1;
						int day = dp.getDayOfMonth();
						String months = "";
						String days = "";
						if (month < 10) {
							months = "0" + month;
						} else {
							months = "" + month;
						}
						if (day < 10) {
							days = "0" + day;
						} else {
							days = "" + day;
						}
						String time = year + "-" + months + "-" + days;
						spinner2.setTextViewText(time);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * -1 tells setSingleChoiceItems to show no row as checked.
	 */
	int selCityIndex = -1;
	int selProvinceIndex = -1;

	private void showCityDialog() {
		// citys stays null until a province has been picked, so cities cannot be chosen first.
		if (citys == null) {
			ShowDialog.ShowToast(activity, "请先选择省或直辖市");
		} else {
			new AlertDialog.Builder(getActivity()).setTitle("市")
					.setSingleChoiceItems(citys, selCityIndex, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										selCityIndex = which;
										spinner4.setTextViewText(citys[which]);
										dialog.cancel();
									}
								})
					.setNegativeButton("取消", null).show();
		}
	}

	private void showProvinceDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("省/直辖市")
				.setSingleChoiceItems(
						provinces,
						selProvinceIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selProvinceIndex = which;
								// The old city index referred to the previous province's list, so
								// it is reset along with rebuilding citys.
								selCityIndex = -1;
								List<CityModel> cityList = provinceList
										.get(which).getCityList();
								citys = new String[cityList.size()];
								for (int j = 0; j < cityList.size(); j++) {
									citys[j] = cityList.get(j).getName();
								}
								spinner3.setTextViewText(provinces[which]);
								dialog.cancel();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * An int field defaults to 0, so the first ethnicity appears checked the first time the dialog
	 * opens.
	 */
	int selectItem;

	// 民族
	private void showSingleChoiceDialog(final String[] names, String title) {
		new AlertDialog.Builder(getActivity()).setTitle(title)
				.setSingleChoiceItems(names, selectItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectItem = which;
						spinner1.setTextViewText(names[which]);
						dialog.cancel();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * The Handler binds to the looper of the thread that constructs the fragment; every reply,
	 * including errors, first stops the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (connection != null) {
				connection.stopProgressDialog();
			}
			if (msg != null) {
				parseMessage(msg);
			}
		}
	};

	/**
	 * treeList holds the raw reply rows, treeItemList every tree node in a flat list, and parent
	 * only the level-1 nodes.
	 */
	ArrayList<HashMap<String, Object>> treeList = null;
	ArrayList<MySingleChoiceTreeItem> treeItemList = new ArrayList<MySingleChoiceTreeItem>();
	ArrayList<MySingleChoiceTreeItem> parent = null;

	protected void parseMessage(Message msg) {
		HashMap<String, Object> hasmap = null;
		String message = msg.obj.toString();
		String state, msgs;
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(activity, "网络连接出错！");
			break;

		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(activity, "网络连接出错！");
			break;
		case Connection.INTSECUCESS:
			hasmap = ParseMessage.parseLogin(message);
			state = hasmap.get("state").toString().trim();
			msgs = hasmap.get("message").toString().trim();
			if (msg.arg1 == 1) {
				// A failed tree reply that carries a message is dropped without notice.
				if (state.equals("failed") && !TextUtils.isEmpty(msgs)) {
					break;
				}
				if (msg.arg1 == 1) {
					treeList = ParseMessage.ParseMsg(message);
					// Any exception while building the tree is swallowed, including the
					// NullPointerException raised when no level-1 node exists and parent stays
					// null.
					try {
						addTreeItem("", treeList);
						for (MySingleChoiceTreeItem ms : parent) {
							createTree(ms);
						}
						parent.get(0).expandChild();
					} catch (Exception e) {
						// a malformed organisation tree is ignored
					}
				}
				break;
			} else if (msg.arg1 == 2) {

				// On success the text fields, spinners and orgId are cleared, but the radio
				// buttons and the remembered dialog indices are kept.
				if (state.equals("successful")) {
					ShowDialog.ShowToast(activity, "登记成功！");
					name.setText("");
					age.setText("");
					spinner1.setTextViewText("");
					spinner2.setTextViewText("");
					phone.setText("");
					spinner3.setTextViewText("");
					spinner4.setTextViewText("");
					spinner5.setTextViewText("");
					orgId = "";
					love.setText("");
				} else {
					ShowDialog.ShowToast(activity, msgs);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// addTreeItem, createTree and the getSelected methods check treeItemList for null, so they
		// do nothing once this has run.
		treeList = null;
		treeItemList = null;
		parent = null;
	}

	/**
	 * 将树结构中的数据生成MySingleChoiceTreeItem实体，并进行关联 treeItemList为所有树中元素
	 * parent为整棵树中的一级节点元素
	 * 
	 * @param pid
	 *            父节点id
	 * @param listdata
	 *            树节点中的元素数据数据
	 */
	private void addTreeItem(String pid,
			ArrayList<HashMap<String, Object>> listdata) {
		// Walks depth-first: each row becomes an item with the given pid, then its "child_org"
		// string is parsed and walked with the row's id as pid. For example, root 10 with child 11
		// gives treeItemList [10, 11], with 11's pid set to "10".
		if (listdata != null && listdata.size() != 0 && treeItemList != null) {
			for (HashMap<String, Object> m : listdata) {
				MySingleChoiceTreeItem ti = new MySingleChoiceTreeItem(activity, m);
				ti.setPid(pid);
				String level = m.get("level").toString();
				if ("1".equals(level)) {
					if (parent == null) {
						parent = new ArrayList<MySingleChoiceTreeItem>();
					}
					parent.add(ti);
				}
				treeItemList.add(ti);

				addTreeItem(m.get("id").toString(),
						ParseMessage.ParseMsgToList(m.get("child_org")
								.toString()));
			}
		}
	}

	/**
	 * 树的层级架构 将所有子元素放在对应的父元素中
	 * 
	 * @param parent
	 *            树结构中的父节点
	 */
	private void createTree(MySingleChoiceTreeItem parent) {
		// Each call scans the whole flat list for items whose pid equals this node's id, attaches
		// them and recurses; an item is detached first because a view can have only one parent.
		if (treeItemList != null) {
			for (MySingleChoiceTreeItem ti : treeItemList) {
				if (ti.pid.equals(parent.id)) {
					ViewGroup vg = (ViewGroup) ti.getParent();
					if (vg != null) {
						vg.removeView(ti);
					}
					parent.addChild(ti);
					createTree(ti);
				}
			}
		}
	}

	/**
	 * Requests the full organisation list with an empty id and type "all_org"; the 1 routes the
	 * reply to the tree-building branch of parseMessage.
	 */
	protected void getTree() {
		connection = new ConnectionToService(activity, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", "");
		map.put("type", "all_org");
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("parameters", map);
		String pars = JSONHelper.toJSON(map1);
		connection.setInfo(Connection.GETORGLIST, pars, 1);
		connection.getMessageFromService(false, "", "");
	}

	public void setResultData(String id, String name) {
		spinner5.setTextViewText(name);
		orgId = id;
	}

	/**
	 * Makes the tree single-choice: after the base behaviour runs, doSomething unchecks every item
	 * in treeItemList, including this one.
	 */
	class MySingleChoiceTreeItem extends SingchoiceTreeItemView {
		public MySingleChoiceTreeItem(Context context, HashMap<String, Object> map) {
			super(context,map);
		}
		@Override
		public void doSomething() {
			super.doSomething();
			for(MySingleChoiceTreeItem item:treeItemList){
				item.setChecked(false);
			}
		}
	}
}
