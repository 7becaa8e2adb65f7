/*
 * Mutable data holder for one channel's warning configuration, combining product, shop group,
 * sensor, channel, protected zone and host identifiers with the video device's serial, address and
 * port. It declares no constructor, so callers build it with the implicit no-argument constructor
 * and fill it through setters; fields stay at 0 or null until then.
 */
package com.jx.bean;

public class WarningConfige {
	//商户商品ID
	private String productId;
	//商户设备分组ID
	private int shopDeviceId;
	//安装地点
	private String installationSite;
	// 传感器ID
	private int sensorId;
	// 传感器名称
	private String sensorName;
	//通道ID
	private int channelId;
	//通道名称
	private String channelName;
	//视频设备序列号
	private String videoEquipmentSerial;
	//视频地址
	private String videoAddress;
	//视频端口
	private String videoPort;
	//保护区域ID
	private int protectedZoneId;
	//保护区域名称
	private String protectedZoneName;
	//通道样式
	private int channelStyle;
	//当前的hostId
	private String hostId;
	//通道序号
	private int channelIndex;
	
	/**
	 * productId is a String unlike the other ids, which are ints, and it is left out of toString.
	 */
	public String getProductId() {
		return productId;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public int getShopDeviceId() {
		return shopDeviceId;
	}
	
	public void setShopDeviceId(int shopDeviceId) {
		this.shopDeviceId = shopDeviceId;
	}
	
	public String getInstallationSite() {
		return installationSite;
	}
	
	public void setInstallationSite(String installationSite) {
		this.installationSite = installationSite;
	}
	
	public int getSensorId() {
		return sensorId;
	}
	
	public void setSensorId(int sensorId) {
		this.sensorId = sensorId;
	}
	
	public String getSensorName() {
		return sensorName;
	}
	
	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}
	
	public int getChannelId() {
		return channelId;
	}
	
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public String getChannelName() {
		return channelName;
	}
	
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public String getVideoEquipmentSerial() {
		return videoEquipmentSerial;
	}
	
	public void setVideoEquipmentSerial(String videoEquipmentSerial) {
		this.videoEquipmentSerial = videoEquipmentSerial;
	}
	
	/**
	 * The video address and port are both stored as Strings, so nothing checks that the port is
	 * numeric or in range.
	 */
	public String getVideoAddress() {
		return videoAddress;
	}
	
	public void setVideoAddress(String videoAddress) {
		this.videoAddress = videoAddress;
	}
	
	public String getVideoPort() {
		return videoPort;
	}
	
	public void setVideoPort(String videoPort) {
		this.videoPort = videoPort;
	}
	
	public int getProtectedZoneId() {
		return protectedZoneId;
	}
	
	public void setProtectedZoneId(int protectedZoneId) {
		this.protectedZoneId = protectedZoneId;
	}
	
	public String getProtectedZoneName() {
		return protectedZoneName;
	}
	
	public void setProtectedZoneName(String protectedZoneName) {
		this.protectedZoneName = protectedZoneName;
	}
	
	public int getChannelStyle() {
		return channelStyle;
	}
	
	public void setChannelStyle(int channelStyle) {
		this.channelStyle = channelStyle;
	}
	
	public String getHostId() {
		return hostId;
	}
	
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	
	/**
	 * channelIndex is an int here but a String in VideoControlDetails, so moving values between
	 * the two classes needs parsing or formatting.
	 */
	public int getChannelIndex() {
		return channelIndex;
	}
	
	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}
	
	/**
	 * Prints every field except productId, videoAddress and videoPort, so those three never appear
	 * in the text this returns.
	 */
	@Override
	public String toString() {
		return "WarningConfige [shopDeviceId=" + shopDeviceId
				+ ", installationSite=" + installationSite + ", sensorId=" + sensorId
				+ ", sensorName=" + sensorName + ", channelId=" + channelId + ", channelName=" + channelName
				+ ", videoEquipmentSerial=" + videoEquipmentSerial + ", protectedZoneId=" + protectedZoneId
				+ ", protectedZoneName=" + protectedZoneName + ", channelStyle=" + channelStyle + ", hostId=" + hostId
				+ ", channelIndex=" + channelIndex + "]";
	}
	
}
