/*
 * Holds one mutable static host and port for the backend, plus constant request paths grouped by
 * feature.
 */
package com.cylario.software.utils;

/**
 * 后台服务地址与接口路径。serviceIP 为 host:port（无 http:// 前缀，无结尾的 /），
 * 默认指向本机，可由系统属性 serviceIP 或测试/启动程序改写；各路径均以 / 开头。
 */
public class ServerInfo {
	/**
	 * Read once when the class loads. Changing the system property afterwards has no effect, but
	 * assigning the field does, as TestServer.start does to point requests at its stub.
	 */
	public static String serviceIP = System.getProperty("serviceIP", "127.0.0.1:8080");

	/**
	 * These paths are compile-time constants, so classes compiled against them contain copies of
	 * the strings. Changing a path means rebuilding those classes.
	 */
	public static final String bootShow = "/boot/show";
	//账户
	public static final String verifyAccount = "/user/verifyAccount";
	public static final String sms = "/user/sms";
	public static final String registerAccount = "/user/registerAccount";
	public static final String login = "/user/login";
	public static final String addUser = "/user/addUser";
	public static final String getUserInfo = "/user/getUserInfo";
	public static final String modifyUserInfo = "/user/modifyUserInfo";
	public static final String uploadHead = "/user/uploadHead";
	public static final String addreporter = "/user/addreporter";
	public static final String shake = "/user/shake";
	public static final String myIntegral = "/user/myIntegral";
	//首页、天气
	public static final String showfirstPageRecommend = "/index/showfirstPageRecommend";
	public static final String showLast = "/index/showLast";
	/**
	 * Lives under /life, although it is grouped with the home screen paths.
	 */
	public static final String getWeater = "/life/getWeater";
	//新闻、专题、搜索、收藏
	public static final String getAssort = "/news/getAssort";
	public static final String getNewsList = "/news/getNewsList";
	public static final String getNewsDetail = "/news/getNewsDetail";
	/**
	 * The favourite paths are all lowercase after their prefix, unlike most names here; the
	 * server's matching decides whether case matters.
	 */
	public static final String iscollect = "/collect/iscollect";
	public static final String changecollect = "/collect/changecollect";
	public static final String collectdetail = "/collect/collectdetail";
	public static final String deletecollect = "/collect/deletecollect";
	public static final String theme = "/theme/theme";
	public static final String themedetail = "/theme/themedetail";
	public static final String search = "/search/search";
	public static final String hotSearch = "/search/hotSearch";
	//评论
	public static final String addComments = "/comment/addComments";
	public static final String getComments = "/comment/getComments";
	public static final String praise = "/comment/praise";
	public static final String mycomments = "/comment/mycomments";
	//直播、点播
	public static final String getChannelInfo = "/live/getChannelInfo";
	public static final String getProgramInfo = "/live/getProgramInfo";
	/**
	 * On-demand paths use their own /dianbo prefix rather than /live.
	 */
	public static final String showList = "/dianbo/showList";
	public static final String getColumnDetails = "/dianbo/getColumnDetails";
	public static final String getReadNum = "/dianbo/getReadNum";
	//爆料
	public static final String getBaoliaoList = "/baoliao/getBaoliaoList";
	public static final String myBaoliao = "/baoliao/myBaoliao";
	public static final String publishBaoliao = "/baoliao/publishBaoliao";
	public static final String baoliaoDetails = "/baoliao/baoliaoDetails";
	//问政
	public static final String governmentQueryFirstPage = "/consult/governmentQueryFirstPage";
	public static final String myConsult = "/consult/myConsult";
	public static final String addConsult = "/consult/addConsult";
	//生活服务
	public static final String getAirQuality = "/life/getAirQuality";
	public static final String getPollution = "/life/getPollution";
	public static final String getRiverQuality = "/life/getRiverQuality";
	public static final String numberPassLevel1 = "/life/numberPassLevel1";
	public static final String numberPassLevel2 = "/life/numberPassLevel2";
	public static final String getVoteList = "/life/getVoteList";
	public static final String getSceneList = "/life/getSceneList";
	public static final String getIllustrationList = "/life/getIllustrationList";
	public static final String getIllustrationDetailpage = "/life/getIllustrationDetailpage";
	public static final String getFlowList = "/life/getFlowList";
	public static final String peccancyLocation = "/life/peccancyLocation";
	public static final String transport = "/life/transport";
	//其他
	public static final String pushDetails = "/message/pushDetails";
	public static final String versionCheck = "/app/versionCheck";
	public static final String aboutUs = "/app/aboutUs";
}
