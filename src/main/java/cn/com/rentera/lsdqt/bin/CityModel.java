/*
 * Immutable holder for one city name, listed under a ProvinceModel.
 */
package cn.com.rentera.lsdqt.bin;

/**
 * 市
 */
public class CityModel {
	private String name;

	public CityModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
