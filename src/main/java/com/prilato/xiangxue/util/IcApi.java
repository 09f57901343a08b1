/*
 * Holds global mutable state for the app: the current user and order ids, the server base
 * addresses, every endpoint URL, and helpers that build storage paths under external storage. The
 * base addresses come from JVM system properties with built-in defaults, and each endpoint string
 * is concatenated from BASE_RUL once, when the class is first initialised. Because these are plain
 * static strings, assigning HOST_URL later changes neither BASE_RUL nor any endpoint; they keep
 * the values computed at class load.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.os.Environment;

import com.prilato.xiangxue.db.CacheCenter;

public class IcApi {
	/**
	 * A public static flag; nothing in this class reads it.
	 */
	public static boolean isDebug=false;
	public static String order_id="";
	/**
	 * Set through setUserId so that the cache notification also runs; assigning the field directly
	 * skips that call.
	 */
	public static String userId="";
	/**
	 * System.getProperty returns the property's value when it is set and otherwise the second
	 * argument.
	 */
	public static String H5_URL=System.getProperty("xiangxue.h5","http://m.service.example");
	public static String HOST_URL=System.getProperty("xiangxue.host","api.service.example");
	public static String H5_URL2=System.getProperty("xiangxue.h5.show","http://show.service.example");
	/**
	 * Must stay below HOST_URL: static initialisers run in textual order, and a reference by
	 * simple name to a field declared further down does not compile.
	 */
	public static String BASE_RUL="http://"+HOST_URL;
	//用户
	public static String REGISTER_URL=BASE_RUL+"/member/register";//注册
	public static String GET_MOBILE_CODE=BASE_RUL+"/member/mobile_code";//获取验证码
	public static String LOGIN_URL=BASE_RUL+"/member/login";//登陆
	public static String UPDATE_PWD=BASE_RUL+"/member/updatepwd";//修改密码	
	public static String REFRESH_TOKEN=BASE_RUL+"/member/update_token";//更新token	
	//享学大纲
	public static String GET_PROJECT=BASE_RUL+"/study/project";//获取项目状态
	public static String GET_TASK=BASE_RUL+"/study/stage_task";//获取阶段任务列表	
	public static String GET_COURST_LIST=BASE_RUL+"/study/onlinestudy";//获取课程目录
	public static String GET_COURSE_CONTENT=BASE_RUL+"/study/course";//获取课程
	public static String GET_LESSON_CONTENT=BASE_RUL+"/study/lesson_data";//获取视频播放地址
	public static String REPORT_LESSON_POSITION=BASE_RUL+"/study/lesson_log";//视频播放位置上报
	public static String GET_PROJECT_LIST=BASE_RUL+"/study/projectlist";//获取课程项目列表
	public static String GET_PROJECT_CONTENT=BASE_RUL+"/study/projectinfo";//获取项目详情
	public static String START_LEARN=BASE_RUL+"/study/open_study";//开始学习
	public static String GET_TEST_LIST=BASE_RUL+"/study/examlist";//获取试题列表
	public static String GET_EVALUATE_LIST=BASE_RUL+"/study/evalualist";//获取评测列表
	public static String GET_TEST_DETAILS=BASE_RUL+"/study/exam_describe";//返回考试说明
	public static String GET_TEST_QUESTIONS=BASE_RUL+"/study/exam_info";//获取考试题目
	public static String GET_EVALUATE_QUESTIONS=BASE_RUL+"/study/evalua_info";//获取评测题目
	public static String GET_FROM_INFO=BASE_RUL+"/study/frominfo";//获取从生成的基本信息
	public static String PUT_TEST_RESULT=BASE_RUL+"/study/submit_from";//提交试卷进行评卷 
	public static String GET_EXAM_RESULT=BASE_RUL+"/study/exam_result";//获取考试结果
	public static String GET_EVALUA_RESULT=BASE_RUL+"/study/evalua_result";//获取评测结果
	public static String PUT_COMMENT=BASE_RUL+"/study/submit_comment";//提交点评/纠错但则
	public static String GET_COMMENT=BASE_RUL+"/study/get_comment";//获取点评列表
	public static String GET_COURSE_LIB_CONTENT=BASE_RUL+"/study/get_courese";//获取课程库课程列表
	public static String GET_ONLINE_TUTORING_LIST=BASE_RUL+"/study/coachlist";//获取在线辅导列表
	public static String ADD_COURSE=BASE_RUL+"/study/coursebuy";//添加课程
	/**
	 * Distinct from UPLOAD_FILE2, which ChooseImageUtil.uploadFile posts to.
	 */
	public static String UPLOAD_FILE1=BASE_RUL+"/member/uploaddata";//用户资料-上传头像
	public static String DELETE_FILE=BASE_RUL+"/member/delete_uploaddata";//删除上传文件
	public static String GET_USER_INFOR=BASE_RUL+"/member/get_member_info";//获取用户基本资料
	public static String GET_TAGS=BASE_RUL+"/search/get_taglist";//获取搜索界面所需的 列表	
	public static String SEARCH_COURSE=BASE_RUL+"/search/courese_search";//搜索课程
	public static String UPLOAD_HOMEWORK=BASE_RUL+"/study/work_submit";//作业提交
	public static String GET_HOMEWORK_INFO=BASE_RUL+"/study/get_workinfo";//获取作业详情
	/**
	 * Paths under "/Message", "/Order" and "/Account" start with a capital letter and are sent
	 * with exactly that casing.
	 */
	public static String ADD_CHAT_ROOM=BASE_RUL+"/Message/join_chatroom";//加入聊天室
	public static String GET_USER_NIKNAME=BASE_RUL+"/Message/get_username";//获取用户昵称
	public static String GET_CHAT_HISTORY=BASE_RUL+"/Message/get_chatroom_msglog";//获取聊天时记录
	public static String GET_MY_PROJECT_LIST=BASE_RUL+"/member/member_project_list";//获取我的项目列表
	public static String VERSION_CHECK=BASE_RUL+"/search/get_apklist";//版本检测
	public static String GET_MY_EVALUATE_LIST=BASE_RUL+"/member/evalualist";//我的评测列表
	public static String GET_MY_COURSE_LIST=BASE_RUL+"/member/courselist";//我的课程列表
	public static String COLLECT_TOPIC=BASE_RUL+"/study/collect";//收藏考试题目
	public static String CANCEL_COLLECT_TOPIC=BASE_RUL+"/member/cancel_collect";//取消收藏
	public static String MY_EXAM_LIST=BASE_RUL+"/member/exam";//我的考试列表
	public static String MY_COLLECTION_LIST=BASE_RUL+"/member/collect";//我的收藏列表
	public static String MY_ERROR_TOPIC_LIST=BASE_RUL+"/member/member_error";//我的错题列表
	public static String DELETE_ERROR_TOPIC=BASE_RUL+"/member/del_error";//删除错误题目
	public static String PUT_ORDER=BASE_RUL+"/Order/addOrder";//订单提交
	public static String GET_PARPER_ODER=BASE_RUL+"/Order/topay";//生成订单
	public static String MY_ORDER_LIST=BASE_RUL+"/member/orderlist";//我的订单列表
	public static String CANCEL_ORDER=BASE_RUL+"/member/order_cancel";//取消订单
	public static String ORDER_DETAILS=BASE_RUL+"/member/orderinfo";//订单详情
	public static String GET_SHARE_CONTENT=BASE_RUL+"/search/share_data";//返回分享赚钱文案
	public static String NOTICE_LIST=BASE_RUL+"/member/noticelist";//获取通知列表
	public static String MSG_LIST=BASE_RUL+"/member/messagelist";//获私信列表
	public static String NOTICE_DETAILS=BASE_RUL+"/member/noticelist_detail";//获取信息详情
	public static String GET_UNREAD_MSG_COUNT=BASE_RUL+"/member/notice_num";//获取未读消息数量
	public static String get_faq_question=BASE_RUL+"/content/faq";//接口：返回常见问题分类下的列表
	public static String GET_BANNER=BASE_RUL+"/content/banner";//接口：返回banner
	public static String RECOMMEND_COURSE=BASE_RUL+"/study/commend_course";//接口：推荐课程
	public static String RECOMMEND_PROJECT=BASE_RUL+"/study/commend_project";//接口：返回推荐项目
	public static String GET_MY_RADAR=BASE_RUL+"/member/myradar";//我的雷达
	/**
	 * Account and wallet calls share the "/Account" prefix; VIP purchase and paid reading below
	 * use "/showaccount" instead.
	 */
	public static String GET_BALANCE=BASE_RUL+"/Account/balance";//接口：获取余额
	public static String GET_WALLET_DETAILE=BASE_RUL+"/Account/detailed_list";//接口：获取钱包明细列表
	public static String BALANCE_PAY=BASE_RUL+"/Account/pay";//接口：余额支付接口
	public static String BALANCE_RECHATGE=BASE_RUL+"/Account/recharge";//接口：余额充值接口
	public static String QUERY_RATE=BASE_RUL+"/Account/rmbtoxb_rate";//接口：查询充值比例
	public static String EDIT_DATA=BASE_RUL+"/member/memberinfo_edit";//接口：用户资料编辑
	public static String GET_REGION=BASE_RUL+"/member/region";//接口：获取地区二级列表
	public static String GET_NOTE_LIST=BASE_RUL+"/member/member_note_list";//接口：获取分本列表接口
	public static String CHANGE_NOTE=BASE_RUL+"/member/member_note";//接口：修改分本信息
	public static String UPLOAD_FEEDBACK=BASE_RUL+"/member/complaint_feedback";//接口：意见反馈
	public static String PROJECT_CLASS=BASE_RUL+"/study/project_class";//接口：返回项目组织所有年级信息
	public static String WECHAT_LOGIN=BASE_RUL+"/member/wechat_login";//接口：微信登陆
	public static String BIND_USER=BASE_RUL+"/member/bind_member_sns";//接口：第三方账号绑定账号
	public static String GET_ORGANIZE_LIST=BASE_RUL+"/member/organize_list";//接口：返回机构列表
	public static String DELETE_ORGANIZE=BASE_RUL+"/member/organize_del";//接口：删除机构学员
	public static String ADD_ORGANIZE=BASE_RUL+"/member/add_organize";//接口：添加机构/学员审核
	public static String GET_USER_CLASS_ORGANIZE=BASE_RUL+"/member/user_class_organize";//接口：返回该用户下的年级班级和学员信息
	public static String CONFIRM_ADD_ORGANIZE=BASE_RUL+"/member/agree_apply";//接口：同意申请
	public static String DELETE_NOTE=BASE_RUL+"/member/del_member_note";//接口：删除分本
	public static String LOGIN_OUT=BASE_RUL+"/member/logout";//接口：登出
	//享写
	public static String UPLOAD_FILE2=BASE_RUL+"/show/uploadfile";//接口：享写上传图片
	public static String CREATE_CONTENT=BASE_RUL+"/show/content_insert";//接口：创建享写内容
	public static String GET_SHOW_CONTENT=BASE_RUL+"/show/contentlists";//接口：返回享写列表
	public static String SEARCH_PAY_CONTENT=BASE_RUL+"/show/show_search";//接口：搜索享写列表
	public static String GET_SHOW_INFO=BASE_RUL+"/show/show_member_info";//接口：返回账户信息和vip相关
	public static String GET_MY_WRITTING=BASE_RUL+"/show/content_list";//接口：返回我的文章
	public static String UP_OR_DOWN=BASE_RUL+"/show/content_publish";//接口：上架或者下架文章
	public static String DELETE_WRITTING=BASE_RUL+"/show/content_del";//接口：删除文章
	public static String GET_CONTENT_DETAILS=BASE_RUL+"/show/content_info";//接口：返回文章信息
	public static String EDIT_CONTENT_DETAILS=BASE_RUL+"/show/content_edit";//接口：编辑文章
	public static String LIKE_IT=BASE_RUL+"/show/collect_content";//接口：点赞
	public static String GET_ARTICLE_COMMENT=BASE_RUL+"/show/comment_lists";//接口：返回评论列表
	public static String MY_READ_LIST=BASE_RUL+"/show/views_list";//接口：获取阅读列表
	public static String SEND_ARTICLE_COMMENT=BASE_RUL+"/show/content_comment";//接口：文章评论
	public static String RENEW_MEMBER=BASE_RUL+"/showaccount/open_vip";//接口：开通或续费会员
	public static String GET_VIP_PRICE=BASE_RUL+"/showaccount/vip_price";//接口：获取vip价格和特权图片
	public static String GET_PROFIT_LIST=BASE_RUL+"/show/account_log";//接口：获取收益纪录
	public static String UPLOAD_COMPLAINT=BASE_RUL+"/show/content_complaint";//接口：投诉内容
	public static String BUY_SHOW_CONTENT=BASE_RUL+"/showaccount/content_buy";//接口：付费阅读付款
	public static String WITHDRAWALS_LIST=BASE_RUL+"/show/account_cash";//接口：提现记录
	public static String GET_BANK_LIST=BASE_RUL+"/search/get_banklist";//接口：获取银行列表
	public static String GET_BRANCH_LIST=BASE_RUL+"/search/get_bank_branch";//接口：获取银行支行列表
	public static String IS_VIP=BASE_RUL+"/show/check_isvip";//接口：检测是否是VIP
	public static String UPLOAD_BANK_INFO=BASE_RUL+"/member/bind_bankcard";//接口：上传银行卡信息
	public static String CHECK_BIND=BASE_RUL+"/member/check_bind";//接口：检测是否绑定了银行卡
	public static String WITHDRAW_CASH=BASE_RUL+"/show/cash";//接口：提现申请
	
	
	
	/**
	 * Must be assigned before any path helper is called; each helper reads it on every call and
	 * stores nothing.
	 */
	public static String PACKAGE_NAME="";
	/**
	 * Stores the id first and only then calls CacheCenter.lessonStateChangeNotify with the given
	 * context, so the notification runs after the new id is in place.
	 */
	public static void setUserId(String id,Context mContext){
		IcApi.userId=id;
		CacheCenter.lessonStateChangeNotify(mContext);
	}
	/**
	 * Each call reads Environment.getExternalStorageDirectory() again; for example, with a storage
	 * root of /sdcard and PACKAGE_NAME "com.a" this returns "/sdcard/Android/data/com.a".
	 */
	public static String getAppPath() {
		return Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME;
	}

	/**
	 * AddImageToTextView uses this as its image cache directory and ChooseImageUtil as the camera
	 * output directory; in the code here, only ChooseImageUtil creates the directory when it is
	 * missing.
	 */
	public static String getImagePath() {
		return Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME+"/Need/image";		
	}
	public static String getApkPath() {
		return Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME+"/Need/apk";		
	}
	/**
	 * Unlike the other helpers, this path has no storage root in front, so a caller must prefix it
	 * with a base directory.
	 */
	public static String getBaseFolderPath(){
		return "/Android/data/"+PACKAGE_NAME+"/Need";	
	}
	/**
	 * Follows the same pattern as getImagePath, ending in "/Need/video"; nothing here creates the
	 * directory.
	 */
	public static String getVideoPath() {
		return Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME+"/Need/video";		
	}
	public static String getAudioPath() {
		return Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME+"/Need/audio";		
	}
	

}
