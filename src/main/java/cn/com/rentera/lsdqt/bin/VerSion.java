/*
 * Plain bean for the latest-version record, filled through its setters and read through the
 * matching getters; every field stays null until it is set.
 */
package cn.com.rentera.lsdqt.bin;

/**
 * 服务器上的最新版本：版本号、安装包地址和更新内容
 */
public class VerSion {
	private String VERSION;
	private String URL;
	private String CONTENT;

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String VERSION) {
		this.VERSION = VERSION;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String CONTENT) {
		this.CONTENT = CONTENT;
	}
}
