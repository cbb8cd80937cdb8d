/*
 * SAX handler that collects provinces and their cities in document order. Each province start tag
 * creates a ProvinceModel, appends it and makes it current. Each city start tag is added to the
 * current province, so a city tag before any province has no province to join.
 */
package cn.com.rentera.lsdqt.other;

import cn.com.rentera.lsdqt.bin.CityModel;
import cn.com.rentera.lsdqt.bin.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析省市数据，格式为 &lt;root&gt;&lt;province name="..."&gt;&lt;city name="..."/&gt;…&lt;/province&gt;…&lt;/root&gt;
 */
public class XmlParserHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel province;

	/**
	 * 按文件中的顺序返回解析出的省，每个省带有它的市
	 */
	public List<ProvinceModel> getDataList() {
		// Returns the list field itself, which fills as parsing proceeds; read it after the parse
		// ends.
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("province".equals(qName)) {
			province = new ProvinceModel(attributes.getValue("name"));
			provinceList.add(province);
		} else if ("city".equals(qName)) {
			province.getCityList().add(new CityModel(attributes.getValue("name")));
		}
	}
}
