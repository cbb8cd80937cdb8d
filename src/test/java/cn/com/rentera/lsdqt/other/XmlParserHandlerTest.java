/*
 * Covers two helpers the screens use. The first is XmlParserHandler as a SAX handler over the
 * shipped province asset, which collects ProvinceModel objects, each with its CityModel list. The
 * second is HashmapHelper.doHashMap, whose result has to survive being parcelled inside an Intent.
 */
package cn.com.rentera.lsdqt.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Parcel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.rentera.lsdqt.bin.CityModel;
import cn.com.rentera.lsdqt.bin.ProvinceModel;

@RunWith(RobolectricTestRunner.class)
public class XmlParserHandlerTest {

	/** RegisterOnlineFragment fills its province and city dialogs from the shipped asset this way. */
	@Test
	public void shippedProvinceFileGivesProvincesWithTheirCities() throws Exception {
		// Robolectric serves the app's own assets, so this reads the file that ships with the app.
		InputStream input = RuntimeEnvironment.getApplication().getAssets().open("province_data.xml");
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		XmlParserHandler handler = new XmlParserHandler();
		parser.parse(input, handler);
		input.close();

		ProvinceModel sichuan = null;
		for (ProvinceModel p : handler.getDataList()) {
			if ("四川省".equals(p.getName())) {
				sichuan = p;
			}
		}
		assertNotNull(sichuan);
		List<String> cities = new ArrayList<String>();
		for (CityModel c : sichuan.getCityList()) {
			cities.add(c.getName());
		}
		// Cities keep the file's order, so checking the first entry tests order as well as
		// content.
		assertEquals("成都市", cities.get(0));
		assertEquals(true, cities.contains("凉山彝族自治州"));
	}

	/** Lists hand a row through doHashMap as the "info" extra; the detail screens read it back. */
	@Test
	public void doHashMapResultTravelsInAnIntent() {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("title", "支部活动");
		row.put("id", 12);
		row.put("content", "<p>内容</p>");
		// The string "null", which is how ParseMessage renders JSON null, comes back as an empty
		// string, as the assertion below checks.
		row.put("img_url", "null");
		row.put("org_activity_attach", "[{\"thumb_path\":\"http://127.0.0.1/a.jpg\"}]");

		Intent intent = new Intent().putExtra("info", HashmapHelper.doHashMap(row));
		// Writing the intent to a Parcel and reading it back from position 0 copies what happens
		// between activities. A value that cannot be serialised fails here, not only on a device.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		@SuppressWarnings("unchecked")
		HashMap<String, Object> info = (HashMap<String, Object>) received.getSerializableExtra("info");
		assertEquals("支部活动", info.get("title").toString());
		// Values are compared through toString, so only their text must survive the trip, not
		// their original type.
		assertEquals("12", info.get("id").toString());
		assertEquals("<p>内容</p>", info.get("content").toString());
		assertEquals("", info.get("img_url").toString());
		assertEquals("[{\"thumb_path\":\"http://127.0.0.1/a.jpg\"}]", info.get("org_activity_attach").toString());
	}
}
