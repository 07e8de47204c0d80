/*
 * Holds the network addresses the app requests or opens, as string constants built from two bases
 * (URL_HOST for API calls and WEB_URL for pages shown in web views) plus a few absolute addresses
 * on other hosts, and one helper that turns a server-returned image path into a full address. Most
 * addresses are templates whose query values are brace placeholders such as {uid}, {udid} and
 * {token}; nothing in this class fills them in, so callers must substitute and encode each value
 * before the request is made. Every field is a compile-time constant, so its text is inlined into
 * calling classes when they compile, and changing a base means recompiling those callers too. The
 * class keeps no mutable state.
 */
package com.fentarex.niu;

/**
 * Http地址常量类
 */
public class HttpConstants {
    // 正式地址
    public static final String URL_HOST = "https://api.service.example";
    /**
     * Base for page addresses loaded in web views, whose paths sit under /views/webview/ or
     * /webview/, while API endpoints are built on URL_HOST instead. It uses a different scheme and
     * host from URL_HOST, so moving one base never moves the other. Each page constant below that
     * starts with WEB_URL picks up a change here only after its callers are recompiled, because
     * the concatenation is folded into a constant at compile time.
     */
    public static final String WEB_URL = "http://h5.service.example";

    /**
     * A charset name in the form Java's charset lookups accept, kept beside the addresses so query
     * values can be percent-encoded with one agreed charset. Values such as feedback content or a
     * street address hold spaces, '&' or non-ASCII text, and left unencoded they would split or
     * corrupt the query string of the templates below.
     */
    public static final String URL_PARAM_ENCODING = "UTF-8";

    /**
     * Absolute address, not derived from URL_HOST or WEB_URL, so neither base affects it.
     */
    public static final String URL_OFFICIAL_WEBSITE = "http://www.service.example";

    /**
     * Written out in full rather than built from URL_OFFICIAL_WEBSITE, so editing the official
     * site constant leaves this download page unchanged; the two must be kept in step by hand.
     */
    public static final String URL_APP_DOWNLOAD = "http://www.service.example/qr_download.html";

    /**
     * A separate short address for sharing as plain text; no code here links it to
     * URL_APP_DOWNLOAD, so changing one does not change the other.
     */
    public static final String URL_APP_DOWNLOAD_SHORT = "http://t.cn/RymWdg8";


    /**
     * Has no placeholders: the type=android query value is fixed in the text, so the address can
     * be opened as it stands.
     */
    public static final String URL_HELP = WEB_URL + "/views/webview/usinghelp.html?type=android";

    /**
     * Like URL_HELP, a finished web-view page address with its platform value fixed, needing no
     * substitution before use.
     */
    public static final String URL_SERVICE_CONTACT = WEB_URL + "/views/webview/service.html?type=android";

    // 联系我们页面
    public static final String URL_SETTING_CONTACT_WEB = WEB_URL + "/views/webview/contact.html";

    // 在线商城
    public static final String URL_MALL = "http://weidian.com/?userid=342891526&infoType=1";

    /**
     * A direct image address on the API host with no query string, usable without any
     * substitution.
     */
    public static final String URL_LOGO = URL_HOST + "/help/logo.png";

    /**
     * Seven placeholders plus a fixed model=1; content, contact and realname carry free text typed
     * by the user, so each must be encoded before it replaces its placeholder or a stray '&' would
     * start a new parameter.
     */
    public static final String URL_FEEDBACK = URL_HOST + "/service/feedback?uid={uid}&token={token}&type={type}&index={index}&content={content}&contact={contact}&realname={realname}&model=1";

    /**
     * Same placeholder set as URL_FEEDBACK plus {udid}, sent to the /ebike/ path instead of
     * /service/, so the feedback is tied to one device.
     */
    public static final String URL_EBIKE_FEEDBACK = URL_HOST + "/ebike/feedback?uid={uid}&token={token}&type={type}&index={index}&content={content}&contact={contact}&realname={realname}&udid={udid}&model=1";

    // 用户登录认证
    public static final String URL_USER_AUTH = URL_HOST + "/service/auth?uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";

    /**
     * QQ授权
     */
    public static final String URL_USER_AUTH_QQ = URL_HOST + "/service/auth?type=q&uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&expire={expire}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";

    /**
     * 微信授权
     */
    public static final String URL_USER_AUTH_WEIXIN = URL_HOST + "/service/auth?type=w&uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&refresh={refresh}&expire={expire}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";

    /**
     * 微信授权链接
     */
    public static final String URL_USER_AUTH_WEIXIN_GET_TOKEN = URL_HOST + "/service/auth?uuid={uuid}&rom={rom}&user={user}&type=c&model=1";

    /**
     * Two-letter language codes; the pair here covers only Chinese and English, so any other
     * locale has to be mapped onto one of them by the caller.
     */
    public static final String LANGUAGE_PARAM_ZH = "zh";

    /**
     * Companion to LANGUAGE_PARAM_ZH; both are bare codes with no placeholder syntax.
     */
    public static final String LANGUAGE_PARAM_EN = "en";

    /**
     * 普通手机账号
     */
    public static final String USER_AUTH_TYPE_MOBILE = "m";
    /**
     * 微信账号
     */
    public static final String USER_AUTH_TYPE_WEIXIN = "w";
    /**
     * QQ账号
     */
    public static final String USER_AUTH_TYPE_QQ = "q";

    /**
     * 微信授权拼网址的类型
     */
    public static final String USER_AUTH_TYPE_WEIXIN_GET_TOKEN = "c";

    /**
     * 用户资料设置，回传个人头像地址
     */
    public static final String URL_USER_PHOTO_SETTING = URL_HOST + "/service/user_img";

    /**
     * 设备资料设置，回传设备头像地址
     */
    public static final String URL_DEVICE_PHOTO_SETTING = URL_HOST + "/service/device_img";

    /**
     * 图片上传后返回真实地址，相对路径补全为以URL_HOST开头的完整地址
     *
     * @param imageUriOfService 服务器返回的图片地址
     * @return 完整的图片地址，参数为空时返回空字符串
     */
    public static String getImageUrl(String imageUriOfService) {
        // Null, empty and whitespace-only input all end here, so the method never returns null and
        // callers can concatenate or compare the result without a null check.
        if (imageUriOfService == null || imageUriOfService.trim().length() == 0) {
            // An empty string, not URL_HOST, so a missing image never turns into an address that
            // points at the bare API host.
            return "";
        }
        String imageUrl = imageUriOfService.trim().toLowerCase();
        // Checks the scheme prefix only, not the host, so any absolute address from any host
        // passes through unchanged.
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            return imageUriOfService.trim();
        } else {
            // No separator is inserted, so a relative server path is expected to begin with "/":
            // "/img/a.png" becomes URL_HOST + "/img/a.png". Surrounding spaces are trimmed first,
            // so " /img/a.png " gives the same result.
            return HttpConstants.URL_HOST + imageUriOfService.trim();
        }
    }

    /**
     * 用户资料设置
     */
    public static final String URL_USER_SETTING = URL_HOST + "/service/user_set";

    // 设备资料设置
    public static final String URL_DEVICE_SETTING = URL_HOST + "/service/device_set";

    /**
     * 注册验证码获取地址
     */
    public static final String URL_USER_VERIFY = URL_HOST + "/user/verify?mobile={mobile}";

    /**
     * 验证用户验证码
     */
    public static final String URL_USER_CHECK = URL_HOST + "/user/check?mobile={mobile}&code={code}";

    /**
     * 注册提交
     */
    public static final String URL_USER_REGISTER = URL_HOST + "/user/register?mobile={mobile}&code={code}&pwd={pwd}&uuid={uuid}&rom={rom}&model=1";

    /**
     * 忘记密码
     */
    public static final String URL_USER_FORGET = URL_HOST + "/user/forget?mobile={mobile}";

    /**
     * 用户重置密码
     */
    public static final String URL_USER_RESET = URL_HOST + "/user/reset?mobile={mobile}&code={code}&pwd={pwd}";

    /**
     * 手机验证
     */
    public static final String URL_USER_PHONE_VERIFY = URL_HOST + "/user/phone_verify?mobile={mobile}&uid={uid}&token={token}";

    /**
     * 手机绑定
     */
    public static final String URL_USER_PHONE_BIND = URL_HOST + "/user/phone_bind?mobile={mobile}&uid={uid}&code={code}&token={token}";

    /**
     * 退出
     */
    public static final String URL_USER_LOGOUT = URL_HOST + "/service/logout?uid={uid}&token={token}";

    /**
     * 邀请好友
     */
    public static final String URL_USER_PHONE_INVITE = URL_HOST + "/user/phone_invite?mobile={mobile}&uid={uid}&udid={udid}&token={token}";


    /**
     * 修改密码
     */
    public static final String URL_USER_PWD_MODIFY = URL_HOST + "/user/pwd?mobile={mobile}&uid={uid}&old={old}&new={new}&token={token}";

    /**
     * 用户VIP信息
     */
    public static final String URL_USER_VIP = URL_HOST + "/user/vip?uid={uid}&token={token}";


    /**
     * 新版登录认证
     */
    public static final String URL_SERVICE_AUTHNEW = URL_HOST + "/service/authNew?uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";


    // 设备绑定
    public static final String URL_DEVICE_BIND = URL_HOST + "/process/bind?uid={uid}&udid={udid}";

    // 设备绑定申请
    public static final String URL_DEVICE_BIND_APPLY = URL_HOST + "/process/apply?udid={udid}&content={content}&uid={uid}&token={token}";

    // 设备解绑
    public static final String URL_DEVICE_UNBIND = URL_HOST + "/service/unbind?uid={uid}&udid={udid}&token={token}";

    // 监护人同意
    public static final String URL_GUARDIAN_APPLY_ACCEPT = URL_HOST + "/process/agree?uid={uid}&token={token}&extra={extra}&mid={mid}";

    // 监护人拒绝
    public static final String URL_GUARDIAN_APPLY_DENY = URL_HOST + "/process/deny?uid={uid}&token={token}&extra={extra}&mid={mid}";

    // 监护人屏蔽
    public static final String URL_GUARDIAN_APPLY_SHIELD = URL_HOST + "/process/shield?uid={uid}&token={token}&extra={extra}&mid={mid}&type={type}";

    // 检测手动输入的邀请码的合法性
    public static final String URL_INVITE_CODE_CHECK = URL_HOST + "/process/check?code={code}&uid={uid}&token={token}";

    /**
     * 获取好友关系列表接口
     */
    public static final String URL_FRIEND_GET = URL_HOST + "/friend/get?uid={uid}&token={token}";

    /**
     * 邀请好友接口
     */
    public static final String URL_FRIEND_INVITE = URL_HOST + "/friend/invite?uid={uid}&token={token}&phone={phone}&sms=1";

    // 反向邀请好友
    public static final String URL_FRIEND_INVITE_REVERSE = URL_HOST + "/process/invite?uid={uid}&token={token}&friend={friend}";

    /**
     * 回复好友请求
     */
    public static final String URL_FRIEND_ANSWER = URL_HOST + "/friend/answer?uid={uid}&token={token}&extra={extra}&type={type}&mid={mid}&category={category}";


    /**
     * 同意好友接口
     */
    public static final String URL_FRIEND_AGREE = URL_HOST + "/friend/agree?uid={uid}&token={token}&friend={friend}";

    /**
     * 接受邀请接口
     */
    public static final String URL_FRIEND_ACCEPT = URL_HOST + "/friend/accept?uid={uid}&token={token}&friend={friend}";

    /**
     * 拒绝邀请接口
     */
    public static final String URL_FRIEND_DENY = URL_HOST + "/friend/deny?uid={uid}&token={token}&friend={friend}";

    /**
     * 删除好友
     */
    public static final String URL_FRIEND_REMOVE = URL_HOST + "/friend/remove?uid={uid}&token={token}&friend={friend}";


    /**
     * 更新推送注册信息
     */
    public static final String URL_UPLOAD_PUSH_REGID = URL_HOST + "/user/user_set?uuid={uuid}&rom={rom}&uid={uid}&token={token}&sdk={sdk}";

    /**
     * Takes only {mobile}; the wx_register and qq_register addresses below add the code, access,
     * expire, name, uuid, rom and openid placeholders on top of it.
     */
    public static final String URL_USER_3RD_REGISTER_VERIFY = URL_HOST + "/user/register_verify?mobile={mobile}";

    // 微信注册
    public static final String URL_USER_WX_REGISTER = URL_HOST + "/user/wx_register?mobile={mobile}&code={code}&access={access}&expire={expire}&name={name}&uuid={uuid}&rom={rom}&openid={openid}&model=1";

    // QQ注册
    public static final String URL_USER_QQ_REGISTER = URL_HOST + "/user/qq_register?mobile={mobile}&code={code}&access={access}&expire={expire}&name={name}&uuid={uuid}&rom={rom}&openid={openid}&model=1";

    // 绑定实名提交
    public static final String URL_USER_REAL_NAME = URL_HOST + "/user/realname?";

    // 刷新设备位置
    public static final String URL_DEVICE_LOCATION_REFRESH = URL_HOST + "/device/refresh?udid={udid}&uid={uid}&token={token}";


    // 获取设备信息
    public static final String VEHICLE_INFO_DATA = URL_HOST + "/home/getEbInfo?udid={udid}&uid={uid}&token={token}";

    /**
     * 测试接口
     */
    public static final String TEST_UTILS_WEB_VIEW = "https://admin.service.example/TestTool?udid={udid}&userId={userId}&sign={sign}";

    /**
     * 测试接口
     */
    public static final String TEST_BLE_AUTHORITY = "https://admin.service.example/TestTool/checkTestToolauth?udid={udid}&userId={userId}&sign={sign}";

    /**
     * 根据二维码上的dewin_code获取相关udid
     */
    public static final String GET_DE_WIN_UDID = "https://admin.service.example/TestTool/apiGetUdidByDewinCode?dewin_code={dewin_code}&sign={sign}";

    /**
     * 获取蓝牙的厂商ID
     */
    public static final String URL_BLE_MANUFACTURERS = URL_HOST + "/helper/getBtId?timestamp={timestamp}&sign={sign}&udid={udid}&uid={uid}&token={token}";

    /**
     * 获取蓝牙通讯的协议数据
     */
    public static final String URL_BLE_PROTOCOL = URL_HOST + "/helper/getBtEncode?timestamp={timestamp}&sign={sign}&cmd={cmd}&snum={snum}&udid={udid}&uid={uid}&token={token}";

    /**
     * Has neither a query string nor placeholders, unlike most neighbouring /device/ addresses
     * that carry uid and token.
     */
    public static final String URL_DEVICE_CATEGORY = URL_HOST + "/device/category";

    /**
     * 设备开启关闭在地图中显示
     */
    public static final String URL_DEVICE_SHOW_INMAP = URL_HOST + "/service/show?udid={udid}&uid={uid}&token={token}&display={display}";

    // 设备分享
    public static final String URL_DEVICE_SHARE = URL_HOST + "/help/device_share.php?code={udid}";

    // 设备分享页面
    public static final String URL_DEVICE_SHARE_STATIC = WEB_URL + "/views/webview/share.html?code={code}";

    // 设备追踪
    public static final String URL_DEVICE_TRACK = URL_HOST + "/device/track?udid={udid}&uid={uid}&token={token}&mode={mode}";

    // 获取设备
    public static final String URL_DEVICE_GET = URL_HOST + "/ebike/device?udid={udid}&uid={uid}&token={token}";

    // 电动车信息
    public static final String URL_EBIKE_INFO = URL_HOST + "/ebike/info?udid={udid}&uid={uid}&token={token}";

    /**
     * Stops at the path with no '?' and no placeholders, so any query string has to be appended
     * whole by the caller, starting with its own '?'.
     */
    public static final String URL_EBIKE_CHASSIS_SET_PREFIX = URL_HOST + "/ebike/chassis";

    /**
     * Needs {uid}, {udid} and {token}, like the /home/ addresses that follow, which list the same
     * three names in a different order.
     */
    public static final String URL_HOME_DETAIL = URL_HOST + "/home/detail?uid={uid}&udid={udid}&token={token}";

    // 获取总里程
    public static final String HOME_TOTAL_MILE = URL_HOST + "/home/totalMile?udid={udid}&uid={uid}&token={token}";
    // 获取充电信息
    public static final String HOME_CHARGE_INFO = URL_HOST + "/home/chargeInfo?udid={udid}&uid={uid}&token={token}";
    // 获取位置信息
    public static final String HOME_POSITION = URL_HOST + "/home/position?udid={udid}&uid={uid}&token={token}";

    // 获取首页信息
    public static final String HOME_PAGE = URL_HOST + "/home/page?udid={udid}&uid={uid}&token={token}";

    // 获取最新一次的骑行信息
    public static final String HOME_LAST_TRIP = URL_HOST + "/home/lastTrip?udid={udid}&uid={uid}&token={token}";

    // 发送导航信息
    public static final String SEND_NAVIGATION = URL_HOST + "/home/sendNavigation?deviceLat={deviceLat}&deviceLng={deviceLng}&targetLat={targetLat}&targetLng={targetLng}&deviceAddress={deviceAddress}&pointAddress={pointAddress}&udid={udid}&uid={uid}&token={token}";


    // 电动车开始充电
    public static final String START_CHARGE = URL_HOST + "/home/startCharge?udid={udid}&uid={uid}&token={token}";

    // 电动车结束充电
    public static final String END_CHARGE = URL_HOST + "/home/endCharge?udid={udid}&uid={uid}&token={token}";

    // 电动车取消充电
    public static final String CANCEL_CHARGE = URL_HOST + "/home/cancelCharge?udid={udid}&uid={uid}&token={token}";

    // 电动摩托车开始充电
    public static final String START_MOTO_CHARGE = URL_HOST + "/home/motoCharge?udid={udid}&uid={uid}&token={token}";

    /**
     * One of a set of /home/ motorcycle charging addresses (motoCharge, motoDischarge,
     * motoChargeInfo, cancelMotoCharge) that all take the same three placeholders and differ only
     * in the path.
     */
    public static final String START_MOTO_DISCHARGE = URL_HOST + "/home/motoDischarge?udid={udid}&uid={uid}&token={token}";

    // 获取电动摩托车充电信息
    public static final String MOTO_CHARGE_INFO = URL_HOST + "/home/motoChargeInfo?udid={udid}&uid={uid}&token={token}";

    /**
     * Uses the same three identity placeholders as the other /home/ addresses, with no value
     * placeholder of its own.
     */
    public static final String GET_CHANNEL = URL_HOST + "/home/getChannel?uid={uid}&udid={udid}&token={token}";

    // 电动摩托车取消充电
    public static final String CANCEL_MODTO_DISCHARGE = URL_HOST + "/home/cancelMotoCharge?udid={udid}&uid={uid}&token={token}";

    // 校验是否为主帐号
    public static final String CHECK_MASTER = URL_HOST + "/process/checkMaster?uid={uid}&udid={udid}&token={token}";

    /**
     * Despite the constant's name, the path is /ev/cancelLock; the /ev/lock address with a {lock}
     * value is URL_EBICYCLE_LOCK.
     */
    public static final String VEHICLE_LOCK_URL = URL_HOST + "/ev/cancelLock?udid={udid}&uid={uid}&token={token}";

    // 绑定激活
    public static final String BIND_ACTIVE = URL_HOST + "/service/bindActive?uid={uid}&udid={udid}&token={token}";

    // 获取某天的行程和轨迹
    public static final String URL_TRIP_AND_TRAILS = URL_HOST + "/device/getTripsAndTrails?udid={udid}&date={date}&uid={uid}&token={token}";

    //设置电动摩托车的档位信息
    public static final String SET_GEAR = URL_HOST + "/home/setGear?gear={gear}&udid={udid}&uid={uid}&token={token}";

    //电动摩托车查询档位状态
    public static final String HOME_GEAR_RECURSION = URL_HOST + "/home/gear?udid={udid}&uid={uid}&token={token}";

    // 服务记录
    public static final String URL_SERVICE_RECORD = WEB_URL + "/views/webview/serviceRecord.html?uid={uid}&token={token}";

    /**
     * Besides the identity placeholders it needs {type} and {mode}; URL_INSURANCE_PAY_LINK uses
     * the same five placeholder names under /insurance/orderCreate, so the two can be filled from
     * the same values.
     */
    public static final String URL_PAY_LINK = URL_HOST + "/pay/link?udid={udid}&uid={uid}&token={token}&type={type}&mode={mode}";


    /*********** 保险相关 **********/
    public static final String URL_VIP_PACK_IMG = URL_HOST + "/insurance/vipPack?uid={uid}&token={token}";

    //校验是否激活码的保险订单是否存在
    public static final String URL_VALIDATION_INSURANCE = URL_HOST + "/insurance/insureorderexists?active_code={active_code}&udid={udid}&uid={uid}&token={token}";

    // 保险激活
    public static final String URL_INSURANCE_ACTIVATION = URL_HOST + "/insurance/immedactive?active_code={active_code}&udid={udid}&uid={uid}&token={token}";

    // 激活码
    public static final String URL_ACTIVATION = URL_HOST + "/insurance/checkactivecode?code={code}&uid={uid}&token={token}";
    // 查询保险状态
    public static final String URL_DEVICE_INSURANCE_FREE = URL_HOST + "/insurance/free?udid={udid}&uid={uid}&token={token}";


    // 获取所有保险列表
    public static final String URL_ALLINSURANCE_LIST = URL_HOST + "/insurance/getinsure?uid={uid}&token={token}";


    // 保险支付链接
    public static final String URL_INSURANCE_PAY_LINK = URL_HOST + "/insurance/orderCreate?mode={mode}&type={type}&udid={udid}&uid={uid}&token={token}";

    // 生成保险基本信息
    public static final String URL_GENERATE_INSURANCE = URL_HOST + "/insurance/newinsure?udid={udid}&name={name}&active_code={active_code}&contact={contact}&idcard={idcard}&chassis_id={chassis_id}&address={address}&ebike_brand={ebike_brand}&plate_number={plate_number}&ebike_model={ebike_model}&uid={uid}&token={token}";


    // 保险订单详情
    public static final String URL_INSURANCE_DETAIL = URL_HOST + "/insurance/insureinfo?ord={ord}&uid={uid}&token={token}";

    // 保险单PDF
    public static final String URL_INSUREANCE_PDF = URL_HOST + "/insurance/pdf?udid={udid}&insure_id={insure_id}&uid={uid}&token={token}";

    // vip权益
    public static final String URL_INSURANCE_PRIVILEAGE = URL_HOST + "/user/privileage?uid={uid}&token={token}";

    // 活动提示对话框
    public static final String URL_INSURANCE_DIALOG = URL_HOST + "/prompt/activity?uid={uid}&token={token}";

    // 我的保险列表
    public static final String URL_INSURANCE_MY_NEW = URL_HOST + "/insurance/orderappend?uid={uid}&token={token}";

    // 我的保险中可以开通vip支付连接
    public static final String URL_INSURANCE_VIP = URL_HOST + "/insurance/preorder?uid={uid}&token={token}";

    // 我的保险之特定设备下的保险
    public static final String URL_INSURANCE_FOR_DEVICE_WEB = WEB_URL + "/views/webview/insure/judge.html?uid={uid}&token={token}&udid={udid}&dType={category}&type=android&appChannel={appChannel}";

    //购买保险h5页面
    public static final String URL_SERVICE_INSURE = WEB_URL + "/views/webview/insure/v1.2/choice.html?uid={uid}&token={token}&appChannel={appChannel}";

    // 我的保险界面的跳转连接
    public static final String URL_INSURANCE_FOR_ME_WEB = WEB_URL + "/views/webview/insure/insures.html?uid={uid}&token={token}&type=android&appChannel={appChannel}";

    //购买保险类型
    public static final String URL_INSURANCE_BUY_DETAIL = URL_HOST + "/insurance/getInsureTypeDetail?type={type}&uid={uid}&token={token}";
    //购买保险激活码
    public static final String URL_INSURANCE_BUY_CODE = URL_HOST + "/insurance/getAtcode?oid={oid}&udid={udid}&&uid={uid}&token={token}";
    // 用户是否有保险
    public static final String URL_INSURANCE_CHECK_DEVICE = URL_HOST + "/insurance/checkDevice?type={type}&udid={udid}&uid={uid}&token={token}";

    /*********** 保险相关 end **********/


    // 获取设备对应的最新的骑行轨迹
    public static final String URL_EBICYCLE_LAST_TRIP = URL_HOST + "/ebike/trip?uid={uid}&udid={udid}&token={token}";

    // 获取历史行程
    public static final String URL_DEVICE_HISTORY_TRIP = URL_HOST + "/device/historyTrip?udid={udid}&page={page}&uid={uid}&token={token}";

    // 获取某次骑行的轨迹
    public static final String URL_DEVICE_TRIPDETAIL = URL_HOST + "/device/tripDetail?udid={udid}&date={date}&uid={uid}&token={token}";

    // 获取设备列表
    public static final String URL_DEVICE_GET_ALL = URL_HOST + "/device/get?uid={uid}&token={token}";

    // 设备绑定
    public static final String URL_DEVICE_KEY_BIND = URL_HOST + "/device/t100Bind?udid={udid}&uid={uid}&token={token}&id={id}";

    // 获取骑行日历
    public static final String URL_DEVICE_MY_STROKE_FOOT_MARK = URL_HOST + "/device/trailsCalendar?uid={uid}&token={token}&udid={udid}&year={year}&month={month}";

    // 更新设备位置信息
    public static final String URL_DEVICE_UPDATE = URL_HOST + "/device/update?lid={lid}&udid={udid}&uid={uid}&token={token}&coord={coord}&address={address}&landmark={landmark}&begin={begin}&time={time}";

    // 关闭设备
    public static final String URL_DEVICE_SHUTDOWN = URL_HOST + "/device/shutdown?udid={udid}&uid={uid}&token={token}";

    // 获取某月的足迹
    public static final String URL_DEVICE_FOOT_MARK = URL_HOST + "/service/footmark?uid={uid}&token={token}&udid={udid}&year={year}&month={month}";

    // 获取足迹数据
    public static final String URL_DEVICE_FOOT_HISTORY = URL_HOST + "/service/history?uid={uid}&token={token}&udid={udid}&date={date}&start={start}&end={end}";

    // 监护人检查
    public static final String URL_DEVICE_GUARDIAN_ADMIN_CHECK = URL_HOST + "/service/check?udid={udid}&uid={uid}&token={token}";

    // 监护人查询
    public static final String URL_DEVICE_GUARDIAN_QUERY = URL_HOST + "/user/owner?udid={udid}&uid={uid}&token={token}";

    // 设置管理员
    public static final String URL_DEVICE_GUARDIAN_ADMIN = URL_HOST + "/user/admin?uid={uid}&token={token}&slave={slave}&udid={udid}";

    // 禁止被监护人
    public static final String URL_DEVICE_GUARDIAN_FORBID = URL_HOST + "/user/forbid?uid={uid}&token={token}&slave={slave}&udid={udid}";

    // 允许被监护人
    public static final String URL_DEVICE_GUARDIAN_PERMIT = URL_HOST + "/user/permit?uid={uid}&token={token}&slave={slave}&udid={udid}";

    // 删除监护人
    public static final String URL_DEVICE_GUARDIAN_REMOVE = URL_HOST + "/user/remove?uid={uid}&token={token}&slave={slave}&udid={udid}";

    // 关于功能介绍
    public static final String URL_ABOUT_FEATURE = WEB_URL + "/views/webview/feature.html?type=android";

    // 电动车设备设置
    public static final String URL_ELECTRIC_CAR_MESSAGE_ITEM = URL_HOST + "/ebike/deviceSet";

    // 针对各个电动车设备，制定的自定义品牌和电压
    public static final String URL_ELECTRIC_CAR_BRAND_AND_VOLTAGE = URL_HOST + "/ebike/deviceSet?udid={udid}&user_brand={user_brand}&user_voltage={user_voltage}&uid={uid}&token={token}";

    // 获取电动车信号
    public static final String URL_EBIKE_SIGNAL = URL_HOST + "/ebike/signal?uid={uid}&token={token}&udid={udid}";

    // 获取app最新版本
    public static final String URL_VERSION_UPGRADE = URL_HOST + "/message/upgrade?ver={versionCode}";

    // 电动车检测
    public static final String URL_EBIKE_CHECK = URL_HOST + "/ebike/check?uid={uid}&token={token}&udid={udid}";

    // 获取某天内的骑行轨迹
    public static final String URL_EBICYCLE_DAY_TRIP = URL_HOST + "/ebike/daytrip?uid={uid}&udid={udid}&token={token}&day={day}";

    // 获取电动车的电压曲线
    public static final String URL_VOLTAGE_INFO = URL_HOST + "/ebike/voltage?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";

    //获取电动车的外形图样
    public static final String URL_EBICYCLE_IMG = URL_HOST + "/ebike/image?uid={uid}&token={token}&udid={udid}";

    // 电动车状态操作
    public static final String URL_EBICYCLE_OPERATE = URL_HOST + "/ebike/status?uid={uid}&token={token}&udid={udid}&method={method}";

    //获取电池数据
    public static final String URL_BATTERY_INFO = URL_HOST + "/ebike/battery?uid={uid}&token={token}&udid={udid}";

    /**
     * Same placeholders as URL_BATTERY_INFO but a different path (/ebike/power against
     * /ebike/battery), so a mix-up between the two still forms a valid-looking request.
     */
    public static final String URL_BATTERY_SUMMARY_INFO = URL_HOST + "/ebike/power?uid={uid}&token={token}&udid={udid}";

    //获取电池列表
    public static final String URL_BATTERY_LIST = URL_HOST + "/device/getVoltageList?uid={uid}&token={token}";

    // 获取广告
    public static final String URL_AD = URL_HOST + "/ad/ad?width={width}&height={height}";

    /**
     * Like URL_AD it takes only {width} and {height} and has no uid or token placeholder, so it
     * can be built before a user is known.
     */
    public static final String URL_BEGIN_AD = URL_HOST + "/ad/beginAd?width={width}&height={height}";

    //查询电动车的报警项目列表
    public static final String URL_EBICYCLE_ITEMS = URL_HOST + "/ev/items?token={token}&udid={udid}&uid={uid}";

    // 电动车信息
    public static final String URL_EBICYCLE_MESSAGE = URL_HOST + "/ev/info?token={token}&udid={udid}&uid={uid}";

    // 电动车检查
    public static final String URL_EBICYCLE_CHECK = URL_HOST + "/ev/check?uid={uid}&token={token}&udid={udid}";

    //电动车异动、设防、开关和上锁等状态设置
    public static final String URL_EBICYCLE_ABMOVE = URL_HOST + "/ev/abmove?token={token}&udid={udid}&uid={uid}&abmove={abmove}";

    /**
     * Follows the /ev/ toggle pattern shared with abmove, lock, forget and notice: besides token,
     * udid and uid, one extra placeholder carries the new setting, here {guard}.
     */
    public static final String URL_EBICYCLE_GUARD = URL_HOST + "/ev/guard?token={token}&udid={udid}&uid={uid}&guard={guard}";

    /**
     * The /ev/ form of the on-off switch; URL_TURNON_OFFLINE below sends the same {turnon} value
     * to /ebike/turnonWhenOffline with identical identity placeholders.
     */
    public static final String URL_EV_TURNON = URL_HOST + "/ev/turnon?udid={udid}&uid={uid}&token={token}&turnon={turnon}";

    //上锁信息
    public static final String URL_EBICYCLE_LOCK = URL_HOST + "/ev/lock?token={token}&udid={udid}&uid={uid}&lock={lock}";

    // 丢失模式
    public static final String URL_LOST_MODE = URL_HOST + "/ev/lose?lose={lose}&udid={udid}&uid={uid}&token={token}";

    // 遗忘提醒
    public static final String URL_EBICYCLE_FORGET = URL_HOST + "/ev/forget?token={token}&udid={udid}&uid={uid}&remind={remind}";

    // 骑行结束通知
    public static final String URL_EBICYCLE_TRIP_FINISH = URL_HOST + "/ev/notice?token={token}&udid={udid}&uid={uid}&notice={notice}";

    // 结果回调
    public static final String URL_EBICYCLE_RESULT = URL_HOST + "/ev/callback?token={token}&udid={udid}&uid={uid}&rt={rt}";


    // 本月的骑行距离
    public static final String URL_EBICYCLE_MONTH_TRAVEL = URL_HOST + "/ev/month?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";

    // 区间内的骑行经历
    public static final String URL_EBICYCLE_DISTANCE = URL_HOST + "/ev/driving?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";

    // 本天的骑行距离
    public static final String URL_EBICYCLE_DAY_TRAVEL = URL_HOST + "/ev/day?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";

    /**
     * A web-view page on WEB_URL that needs {lat} and {lng} besides the identity values, so the
     * caller must have a position before building it.
     */
    public static final String URL_EBICYCLE_MAINTAIN_BRANCH = WEB_URL + "/views/webview/branch/maintain.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";

    /**
     * Same placeholders as URL_EBICYCLE_MAINTAIN_BRANCH; only the page name differs, dealer.html
     * against maintain.html.
     */
    public static final String URL_EBICYCLE_DEALER_BRANCH = WEB_URL + "/views/webview/branch/dealer.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";


    // 激活提示
    public static final String URL_EBICYCLE_ACTIVATE_PROMPT = URL_HOST + "/prompt/free?uid={uid}&token={token}&udid={udid}";
    /**
     * Takes the same uid, token and udid as URL_EBICYCLE_ACTIVATE_PROMPT but points at
     * /service/manual rather than /prompt/free.
     */
    public static final String URL_EBICYCLE_ACTIVATE_NORMAL = URL_HOST + "/service/manual?uid={uid}&token={token}&udid={udid}";

    // 设备版本状态
    public static final String URL_FIRMARE_UPGRADE = URL_HOST + "/ev/getRomStatus?udid={udid}&uid={uid}&token={token}";

    // 发送固件升级
    public static final String URL_SEND_FIRMWARE_UPGRADE = URL_HOST + "/ev/romUpdate?udid={udid}&uid={uid}&token={token}";


    // 保险风险提醒，重要提示
    public static final String URL_INSURE_PROMPT = URL_HOST + "/prompt/insurance?uid={uid}&token={token}&channel={channel}";

    /**
     * 车辆定位同步接口
     */
    public static final String URL_LOCATION_SYNC = URL_HOST + "/service/location?uid={uid}&token={token}&udid={udid}&time={time}";

    /**
     * 消息同步接口
     */
    public static final String URL_MESSAGE_SYNC = URL_HOST + "/service/notify?uid={uid}&token={token}&time={time}";

    /**
     * Like the /helper/ Bluetooth addresses it carries {timestamp} and {sign} next to uid and
     * token, plus {ctl} and {channel}; this class supplies none of these values.
     */
    public static final String URL_XI_YOU_LOCK = URL_HOST + "/cloud/command?timestamp={timestamp}&sign={sign}&ctl={ctl}&udid={udid}&channel={channel}&uid={uid}&token={token}";

    //获取 电动车 锁的状态
    public static final String URL_LOCK_STATUS = URL_HOST + "/ev/lockstatus?udid={udid}&uid={uid}&token={token}";

    /**
     * Lives on its own host with an explicit port rather than on URL_HOST, and needs only {udid},
     * so changing the API base does not move it.
     */
    public static final String URL_LOCATION_UPLOAD_ASK = "http://api.locator.example:8091/ask?udid={udid}";

    /**
     * The three /find/cmd addresses share one path and differ only in the fixed type value; this
     * one, type=sound, needs nothing beyond the identity placeholders.
     */
    public static final String URL_FMP_CMD_SOUND = URL_HOST + "/find/cmd?udid={udid}&uid={uid}&token={token}&type=sound";

    /**
     * The type=lock form also takes {phone} and {message}; the message is free text and must be
     * encoded before substitution.
     */
    public static final String URL_FMP_LOCK = URL_HOST + "/find/cmd?udid={udid}&uid={uid}&token={token}&type=lock&phone={phone}&message={message}";

    /**
     * The type=rate form adds one {rate} placeholder to the shared /find/cmd identity values.
     */
    public static final String URL_FMP_RATE = URL_HOST + "/find/cmd?udid={udid}&uid={uid}&token={token}&type=rate&rate={rate}";

    // 运动计步数据接口
    public static final String URL_SPORT_STEP = URL_HOST + "/step/daily?uid={uid}&udid={udid}&year={year}&month={month}&day={day}&token={token}";

    // 运动监测设置相关接口
    public static final String URL_SPORT_STEP_GET_PROP = URL_HOST + "/step/property_get?udid={udid}&uid={uid}&token={token}";

    /**
     * Has the same query as URL_SPORT_STEP_GET_PROP, with only identity placeholders and no value
     * placeholders; the two differ only in path, property_set against property_get.
     */
    public static final String URL_SPORT_STEP_SET_PROP = URL_HOST + "/step/property_set?udid={udid}&uid={uid}&token={token}";

    /**
     * Unlike most page addresses on WEB_URL, the path sits under /webview/ rather than
     * /views/webview/; {name}, {img} and {address} hold free text that needs encoding.
     */
    public static final String URL_SPORT_WEB = WEB_URL + "/webview/motion.html?uid={uid}&token={token}&udid={udid}&name={name}&img={img}&address={address}&type=android";

    // 获取天气的基本接口
    public static final String URL_WEATHER = URL_HOST + "/weather/city?city={city}&uid={uid}&token={token}";

    /**
     * Same {city}, {uid} and {token} placeholders as URL_WEATHER, but sent to
     * /weather/cityForecast.
     */
    public static final String URL_NEW_WETHER = URL_HOST + "/weather/cityForecast?city={city}&uid={uid}&token={token}";

    // 获取天气id的接口
    public static final String URL_WEATHER_CITY_ID = "http://sugg.us.search.yahoo.net/gossip-gl-location/?appid=weather&output=xml&command={cityName}";

    // 获取当地的天气信息
    public static final String URL_WEATHER_INFO = "http://weather.yahooapis.com/forecastrss?u=c&w={cityId}";

    /**
     * The /demo/ addresses belong with the test tool entries, not the user features; this one
     * needs only the identity placeholders.
     */
    public static final String URL_TEST_UTILS_INQUIRE = URL_HOST + "/demo/device?udid={udid}&uid={uid}&token={token}";
    /**
     * Adds {rom} and {push} to the identity placeholders used by the other /demo/ addresses.
     */
    public static final String URL_TEST_UTILS_PUSH = URL_HOST + "/demo/pushTest?udid={udid}&rom={rom}&push={push}&uid={uid}&token={token}";
    // 获取电动车的相应信息
    public static final String URL_TEST_UTILS_ELECTRIC = URL_HOST + "/demo/ebike?udid={udid}&uid={uid}&token={token}";

    public static final String URL_WEB_LOAD_FAILURE = "file:///android_asset/html/web_load_failure.html";

    /**
     * A short absolute address on an outside host, built from neither base, so changing URL_HOST
     * or WEB_URL does not affect it.
     */
    public static final String URL_YOU_ZAN = "https://kdt.im/8Xz7yr";

    /**
     * A web-view page with its platform value fixed as type=android; only {uid} and {token} need
     * filling.
     */
    public static final String URL_VIP_PRIVILEGE_INTRO = WEB_URL + "/views/webview/vip.html?type=android&uid={uid}&token={token}";

    /*********** 离线时开关车和锁车 *******************/
    public static final String URL_TURNON_OFFLINE = URL_HOST + "/ebike/turnonWhenOffline?udid={udid}&turnon={turnon}&uid={uid}&token={token}";
    /**
     * The offline counterpart of URL_EBICYCLE_LOCK: the same {lock} value goes to
     * /ebike/lockWhenOffline instead of /ev/lock, with udid, uid and token as usual.
     */
    public static final String LOCK_WHEN_OFF_LINE = URL_HOST + "/ebike/lockWhenOffline?udid={udid}&lock={lock}&uid={uid}&token={token}";

    // 获取邀请码
    public static final String URL_DEVICE_INVITE_CODE = URL_HOST + "/user/invite?uid={uid}&udid={udid}&token={token}";

    // 通过邀请码绑定
    public static final String URL_DEVICE_INVITE_BIND = URL_HOST + "/service/invite_bind?uid={uid}&code={code}&token={token}";

    // 付费服务期限
    public static final String URL_PAY_LIFE = URL_HOST + "/pay/life?udid={udid}&uid={uid}&token={token}";

    // 获取设备车型
    public static final String URL_CAR_BRAND = URL_HOST + "/device/getdevicetype?udid={udid}&uid={uid}&token={token}";

    // 获取所有车型列表
    public static final String URL_CAR_ALL_BRAND = URL_HOST + "/device/getDevicesTypeList?uid={uid}&token={token}";

    // 付费商品
    public static final String URL_PAY_PRODUCT = URL_HOST + "/pay/product?udid={udid}&uid={uid}&token={token}";

    // 删除消息
    public static final String URL_DELETE_MESSAGE = URL_HOST + "/message/delete?uid={uid}&token={token}&mid={mid}";

    // 安全检查项
    public static final String URL_SAFE_CHECK = URL_HOST + "/check/item?udid={udid}&uid={uid}&token={token}";

    // 电子围栏，安全区域
    public static final String URL_SAFE_REGION_QUERY = URL_HOST + "/service/safezone?uid={uid}&token={token}";

    // 电子围栏，删除某个区域
    public static final String URL_SAFE_REGION_DELETE = URL_HOST + "/service/safezone_set?uid={uid}&action=del&zid={zid}&token={token}";

    // 电子围栏，添加某个区域
    public static final String URL_SAFE_REGION_ADD = URL_HOST + "/service/safezone_set?uid={uid}&token={token}&name={name}&address={address}&desc={desc}&lat={lat}&lng={lng}&radius={radius}&action=add";

    // 电子围栏，更新某个区域
    public static final String URL_SAFE_REGION_UPDATE = URL_HOST + "/service/safezone_set?uid={uid}&token={token}&name={name}&address={address}&desc={desc}&lat={lat}&lng={lng}&radius={radius}&action=upd&zid={zid}";

    // 上传在线步数
    public static final String URL_STEP_UPLOAD = URL_HOST + "/sport/step?uid={uid}&token={token}&steps={steps}&dates={dates}";


}
