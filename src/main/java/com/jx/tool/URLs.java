/*
 * Holds a base address and a set of relative request paths as static strings. Nothing here builds
 * or sends a request. Most fields are final constants, but several are plain statics that other
 * code can reassign at runtime.
 */
package com.jx.tool;

public class URLs {

	/**
	 * Every path below starts with "/", so a path can be appended to this base directly.
	 */
	public final static String golUrl = "https://service.example";
	
	public final static String login = "/account/accountManager/loginNew.json";
	
	//获取七牛URL
	public final static String getCodeUrl="/account/accountManager/getCodeUrl.json";
	/**
	 * Has no initializer, so it stays null until some code assigns it.
	 */
	public static String URL_QINIU;
	
	//公告列表
	public final static String gonggaoList = "/company/noticeManage/queryNotice.do";

	//根据店铺编号获取蒙版图像
	public static String fanqu=  "/customer/deviceManage/getProtectedImageByShopId.do";
	
	//布防撤防分区列表
	public final static String shopdetail_defence = "/customer/businessManage/defence.do";
	
	//获取店铺列表
	public final static String shopList = "/customer/deviceManage/queryDeviceCountByOnlineState2.do";
	
	
	//查询店布防的数量和未布防数量
	public final static String shopdetail_leader_number = "/customer/deviceManage/queryShopDetails.do";
	
	
	//获取店铺列表2
	public final static String shop_list = "/company/shopManage/queryShopListByState2.do";
	
	//修改店铺经纬度
	public final static String up_gps = "/company/shopManage/modifyShop.do";
	
	//添加巡更点
	public final static String upPotrolPoint = "/guard/patrol/createPatrolPath.do";
	
	/**
	 * Not final, unlike most neighbours, so its value can be replaced at runtime.
	 */
	public static String queryAllGps = "/guard/patrol/queryAllPatrolShop.do";
	
	// 根据条件判断是否添加巡更点
	public static String queryAddGps = "/guard/patrol/queryAddPatrolShop.do";
	
	/**
	 * Also non-final, like the other plain statics in this class.
	 */
	public  static String addPtrolShopList = "/company/shopManage/queryPatrolAddShopListForPatrol.do";
	
	//报警记录
	public static String queryAlarmHistoty="/company/alarmManage/queryAlarmByShopIdApp.do";
	
	//修改密码
	public  static String chagepassword="/account/accountManager/changePassword.do";
	/**
	 * Despite the name, this points at the forgetPassword path with a .json suffix. The
	 * changePassword path above it is a separate .do endpoint.
	 */
	public final static String modifyPassword ="/account/accountManager/forgetPassword.json";
	
	/**
	 * Non-final, as is createRepair below.
	 */
	public static String createAlarm="/company/alarmManage/createAlarm.do";
	
	public static String createRepair="/company/repairManage/createRepair.do";
	
	//上传本次巡更的时间，经纬度
	public static String upGpsPoint = "/guard/patrol/createPatrolRecordsBatch.do";
	
	//查询报警
	public final static String wraninglist = "/company/alarmManage/queryAlarmSends.do";
	
	//报警详情
	public final static String alarmDetails = "/company/alarmManage/queryAlarmSendDetails.do";
	
	//处理接口
	public final static String alarmDetails_toChuli = "/company/alarmManage/modifyAlarmSend.do";
	
	//查询报修类型
	public final static String type_fix = "/company/repairManage/queryRepairType.do";
	
	//商家搜索
	public final static String searchShop = "/company/shopManage/queryShopListByShopNo2.do";
	
	//关闭逾时
	public final static String okWebsocket = "/web/webSocket/modifyLogSocket.do";
	
	//查询频道
	public final static String channelList = "/customer/businessManage/channelList.do";
	
	//上传registration_id
	public final static String upRegisId = "/account/accountManager/modifyLoginLog.do";
}
