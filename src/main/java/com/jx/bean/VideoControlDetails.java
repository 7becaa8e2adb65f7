/*
 * Plain mutable data holder describing one video-linked sensor channel: its device, shop group,
 * sensor, channel, protected zone, video serial, style, host and index. Values arrive either all
 * at once through the full constructor or one by one through setters, and are read back through
 * matching getters; toString renders every field. Nothing is validated or derived, so any
 * combination of values, including nulls and zeros, is stored as given.
 */
package com.jx.bean;

public class VideoControlDetails {
	//设备通道ID
	private int deviceChannelId;
	//商户设备分组ID
	private int shopDeviceId;
	//安装地点
	private String installationSite;
	//商户传感器ID
	private int sensorId;
	//传感器名称
	private String sensorName;
	//通道ID
	private int channelId;
	//通道名称
	private String channelName;
	//视频设备序列号
	private String videoEquipmentSerial;
	//保护区域ID
	private int protectedZoneId;
	//保护区域名称
	private String protectedZoneName;
	//通道样式
	private int channelStyle;
	//当前的hostId
	private String hostId;
	//通道序号
	private String channelIndex;
	
	
	/**
	 * Leaves every int field at 0 and every String field null until the setters fill them.
	 */
	public VideoControlDetails() {
		super();
	}
	/**
	 * Assigns the thirteen arguments to fields in declaration order; several neighbouring
	 * parameters share a type (deviceChannelId and shopDeviceId are both int, hostId and
	 * channelIndex both String), so swapping them at a call site compiles silently and stores
	 * values in the wrong fields.
	 */
	public VideoControlDetails(int deviceChannelId, int shopDeviceId,
			String installationSite, int sensorId, String sensorName,
			int channelId, String channelName, String videoEquipmentSerial,
			int protectedZoneId, String protectedZoneName, int channelStyle,String hostId,String channelIndex) {
		super();
		this.deviceChannelId = deviceChannelId;
		this.shopDeviceId = shopDeviceId;
		this.installationSite = installationSite;
		this.sensorId = sensorId;
		this.sensorName = sensorName;
		this.channelId = channelId;
		this.channelName = channelName;
		this.videoEquipmentSerial = videoEquipmentSerial;
		this.protectedZoneId = protectedZoneId;
		this.protectedZoneName = protectedZoneName;
		this.channelStyle = channelStyle;
		this.hostId=hostId;
		this.channelIndex=channelIndex;
	}
	public int getDeviceChannelId() {
		return deviceChannelId;
	}
	public void setDeviceChannelId(int deviceChannelId) {
		this.deviceChannelId = deviceChannelId;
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
	 * channelIndex is kept as a String here, whereas WarningConfige stores the same-named value as
	 * an int, so copying between the two needs a conversion.
	 */
	public String getChannelIndex() {
		return channelIndex;
	}
	public void setChannelIndex(String channelIndex) {
		this.channelIndex = channelIndex;
	}
	/**
	 * Lists all thirteen fields in declaration order; unset Strings print as null and unset ints
	 * as 0.
	 */
	@Override
	public String toString() {
		return "VideoControlDetails [deviceChannelId=" + deviceChannelId
				+ ", shopDeviceId=" + shopDeviceId + ", installationSite="
				+ installationSite + ", sensorId=" + sensorId + ", sensorName="
				+ sensorName + ", channelId=" + channelId + ", channelName="
				+ channelName + ", videoEquipmentSerial="
				+ videoEquipmentSerial + ", protectedZoneId=" + protectedZoneId
				+ ", protectedZoneName=" + protectedZoneName
				+ ", channelStyle=" + channelStyle + ", hostId=" + hostId
				+ ", channelIndex=" + channelIndex + "]";
	}
	
	
	
	
}
