/*
 * Holds a province name together with the cities under it.
 */
package cn.com.rentera.lsdqt.bin;

import java.util.ArrayList;
import java.util.List;

/**
 * 省及其下的市
 */
public class ProvinceModel {
	private String name;
	/**
	 * Starts empty and is returned live, so callers add cities through getCityList.
	 */
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
