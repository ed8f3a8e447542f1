/*
 * Holds a device name and a user name as a mutable pair, filled by the constructor or the setters.
 */
package com.evrirex.xinridemo.entity;

/**
 * 类文件描述：选择设备 
 */
public class ChooseDevice {
	
	private String DeviceName;
	private String UserName;
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	/**
	 * Both values are stored as given; a null is kept and handed back unchanged by the getters.
	 */
	public ChooseDevice(String deviceName, String userName) {
		super();
		DeviceName = deviceName;
		UserName = userName;
	}
	
	
}
