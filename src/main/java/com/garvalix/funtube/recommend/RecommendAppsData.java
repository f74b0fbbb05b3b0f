/*
 * Holds one recommended app's fields as strings, each starting as an empty string, so a getter
 * returns null only after a setter stored null. CloseAppFragment fills pkgId, description, name
 * and thumbnail from the server response. The adapter reads name, description and thumbnail, and
 * item clicks read pkgId.
 */
package com.garvalix.funtube.recommend;

public class RecommendAppsData {

	private String aseq = "";
	private String appDescpt = ""; // 어플리케이션 설명
	private String appName = ""; // 어플리케이션 명
	private String companyCd = ""; // 회사 코드
	private String companyNm = ""; // 회사명
	private String locale = "";
	private String pkgId = "";
	private String rnum = "";
	private String thumbNail = ""; // 썸네일 이미지
		
	public RecommendAppsData() {
		
	}
	
	public String getAseq() {
		return aseq;
	}

	public void setAseq(String aseq) { 
		this.aseq = aseq;
	}

	public String getAppDescpt() {
		return appDescpt;
	}

	public void setAppDescpt(String appDescpt) {
		this.appDescpt = appDescpt;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCompanyCd() {
		return companyCd;
	}

	public void setCompanyCd(String companyCd) {
		this.companyCd = companyCd;
	}

	public String getCompanyNm() {
		return companyNm;
	}

	public void setCompanyNm(String companyNm) {
		this.companyNm = companyNm;
	}
	
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getPkgId() {
		return pkgId;
	}

	/**
	 * This value builds the market URI and goes into the click report when the row is tapped.
	 */
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getRnum() {
		return rnum;
	}

	public void setRnum(String rnum) {
		this.rnum = rnum;
	}
	
	public String getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}
	

}
