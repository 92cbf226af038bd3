/*
 * Holds the app's fixed values: default primitives and strings, endpoint URLs built by appending
 * paths to HOST_STRING, map geocoder query URLs, and JSON texts named after those endpoints. Every
 * field except the last two is a compile-time constant, so javac copies its value into each class
 * that reads it, and a change here only takes effect once those classes are rebuilt. The last two
 * fields are mutable statics whose current value every reader shares.
 */
package com.example.properties;

public class Constant
{
	public static final String EMPTY_STRING = "";
	/**
	 * This is the four-letter text null, not a null reference, so comparing against it only
	 * matches that literal text.
	 */
	public static final String NULL_STRING = "null";
	public static final int NEGATIVE_ONE = -1;
	public static final int ZERO_INT = 0;
	public static final boolean DEFAULT_BOOL = false;
	/**
	 * Same value as ConfigUrl.host, but the two are separate constants, so changing one leaves the
	 * other on the old host.
	 */
	public static final String HOST_STRING = "https://api.example";
	public static final String PERSONURL = HOST_STRING+ "/index.php/Api/person";
	/**
	 * A single JSON object whose keys and values match the data object inside LOGINURLDATA.
	 */
	public static final String PERSONDATA = "{token:'dhsajasjhjhnsjkk',member_id:'1', member_name:'13000000000',contact:'张三', phone:'13000000000',member_pswd:'123456',id_card:'12345678901234567890',shipments:'99',order_number':'99',head_img:'',Status:'1',integral:'100',sb:'10',xy:'100'}";
	public static final String LOGINURL = HOST_STRING+"/index.php/Api/user/login"; // 登陆
	/**
	 * An envelope of err_code, err_msg and a data object; REGURLDATA uses the same envelope with
	 * only token and member_id inside data.
	 */
	public static final String LOGINURLDATA = "{err_code:'1',err_msg:'登陆成功',data:{token:'dhsajasjhjhnsjkk',member_id:'1', member_name:'13000000000',contact:'张三', phone:'13000000000',member_pswd:'123456',id_card:'12345678901234567890',shipments:'99',order_number':'99',head_img:'',Status:'1',integral:'100',sb:'10',xy:'100'}}";
	public static final String REGURL = HOST_STRING+"/index.php/Api/user/regsave"; // 注册接口
	public static final String REGURLDATA = "{err_code:'1',err_msg:'登陆成功',data:{token:'dhsajasjhjhnsjkk',member_id:'1'}}";
	public static final String FINDPWDURL = HOST_STRING+"/index.php/Api/user/resetpwd";// 找回密码
	/**
	 * GETCODE, ORDERINFO and SYSMSG hold identical geocoder query text, including the same
	 * percent-encoded address parameter.
	 */
	public static final String GETCODE = "http://api.map.baidu.com/geocoder/v2/?address=%E9%95%BF%E6%B2%99&output=json&ak=YOUR_BAIDU_AK";
	public static final String GETCODEDATA = "{err_code:'1',err_msg:'验证码已经发送'}";
	/**
	 * Ends with an ampersand, so a caller completes the query by appending further name=value
	 * parameters directly, without adding a separator of its own.
	 */
	public static final String GETLOCATIONURL = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderOption&output=json&"; // 根据经纬度获取位置信息
	public static final String LUNBOIMAGEURL = HOST_STRING+"/index.php/Api/index/img";// 轮播图的图片
	public static final String ORDERINFO = "http://api.map.baidu.com/geocoder/v2/?address=%E9%95%BF%E6%B2%99&output=json&ak=YOUR_BAIDU_AK";
	/**
	 * One order object whose coordinates are strings, so a reader must parse xpoint and ypoint
	 * before using them as numbers.
	 */
	public static final String ORDERINFODATA = "{order_id:'1',xpoint:'112.92582141487',ypoint:'28.226869850402',order_sn:'123456789',launch_id:'2',launch_name:'Sam',receive_name:'Tom',receive_id:'23',addtime:'2012-12-21',only_code:'123456789',deposit:'12',status:'1',goods_name: '违禁物品',goods_type:'枪支',weight: '13',location:'公安局',destination:'监狱',vehicle:'大监狱',delivery_times:'12：00',finish_times:'12：00',money_reward:'12：00',goods_price:'12',comments:''}";
	/**
	 * Same URL as ConfigUrl.more_order_list; NEARORDER1 differs only in its last path segment.
	 */
	public static final String NEARORDER = HOST_STRING+"/index.php/Api/message/near_order";  //附近订单列表
	public static final String NEARORDER1 = HOST_STRING+"/index.php/Api/message/out_order";
	/**
	 * An array of four order objects with order_id 1 to 4. They share most fields and differ in
	 * coordinates and goods_name. Orders 3 and 4 share an xpoint, and orders 2 and 3 share a
	 * ypoint, so neither coordinate alone identifies an order.
	 */
	public static final String NEARORDERDATA = "[{xpoint:'112.92582141487',ypoint: '28.226869850402',order_id: '1',order_sn:'123456789',launch_id:'2',launch_name:'Sam',receive_name:'Tom',receive_id:'23',addtime:'2012-12-21',only_code:'123456789',deposit:'12',status:'1',goods_name: '违禁物品',goods_type:'枪支',weight: '13',location:'公安局',destination:'监狱',vehicle:'大监狱',delivery_times:'12：00',finish_times:'12：00',money_reward:'12：00',goods_price:'12',comments:''},{xpoint: '112.91642181551',ypoint: '28.225099156437',order_id: '2',order_sn:'123456789',launch_id:'2',launch_name:'Sam',receive_name:'Tom',receive_id:'23',addtime:'2012-12-21',only_code:'123456789',deposit:'12',status:'1',goods_name: '航空母舰',goods_type:'枪支',weight: '13',location:'公安局',destination:'监狱',vehicle:'大监狱',delivery_times:'12：00',finish_times:'12：00',money_reward:'12：00',goods_price:'12',comments:''},{xpoint: '112.91710677346',ypoint: '28.225099156437',order_id: '3',order_sn:'123456789',launch_id:'2',launch_name:'Sam',receive_name:'Tom',receive_id:'23',addtime:'2012-12-21',only_code:'123456789',deposit:'12',status:'1',goods_name: '超级大炮',goods_type:'枪支',weight: '13',location:'公安局',destination:'监狱',vehicle:'大监狱',delivery_times:'12：00',finish_times:'12：00',money_reward:'12：00',goods_price:'12',comments:''},{xpoint: '112.91710677346',ypoint: '28.220546091277',order_id: '4',order_sn:'123456789',launch_id:'2',launch_name:'Sam',receive_name:'Tom',receive_id:'23',addtime:'2012-12-21',only_code:'123456789',deposit:'12',status:'1',goods_name: '导弹',goods_type:'枪支',weight: '13',location:'公安局',destination:'监狱',vehicle:'大监狱',delivery_times:'12：00',finish_times:'12：00',money_reward:'12：00',goods_price:'12',comments:''}]";
	/**
	 * Four objects, each carrying only a goods_type key.
	 */
	public static final String GOODSTYPE =  "[{goods_type:'超级大炮'},{goods_type:'超级飞机'},{goods_type:'超级火箭'},{goods_type:'航空母舰'}]";//物品类型
	public static final String GOODSTYPEURL = HOST_STRING+"/index.php/Api/index/goodstype"; // 获取物品类型
	public static final String SHANCHUWODEGUANZHU = HOST_STRING+"/index.php/Api/person/desccommon"; // 删除我的关注
	public static final String TIANJIAOWODEGUANZHU =  HOST_STRING+"/index.php/Api/person/myfoucsadd";// 添加个人关注
	/**
	 * WODEGUANZHU and CHANGYONGDIZHIURL resolve to the same person/common URL.
	 */
	public static final String WODEGUANZHU = HOST_STRING+"/index.php/Api/person/common"; // 我的关注
	public static final String SENDGOODS = HOST_STRING+"/index.php/Api/index/sendgoods"; // 发送物品
	/**
	 * SENDGOODSDATA and CHANGEPHONEDATA are identical text, so a reply alone cannot tell which
	 * action produced it.
	 */
	public static final String SENDGOODSDATA = "{err_code:'1',err_msg:'手机号码更换成功'}";
	public static final String CHANGEPHONE = HOST_STRING+"/index.php/Api/person/updatenum"; // 更换手机号码
	public static final String CHANGEPHONEDATA = "{err_code:'1',err_msg:'手机号码更换成功'}";
	/**
	 * Six title and content pairs in which the first title appears three times, so title cannot
	 * serve as a unique key.
	 */
	public static final String HELPDATA = "[{title:'忘记密码了？',content:'不好意思，你找不回来了'},{title:'忘记名字了？',content:'重新起一个'},{title:'不知道如何操作？',content:'回家放牛去'},{title:'积分是什么？',content:'积分就是积分？'},{title:'忘记密码了？',content:'忘记密码了？'},{title:'忘记密码了？',content:'忘记密码了？'}]";
	public static final String SYSMESG = HOST_STRING+"/index.php/Api/message/system";// 系统消息
	public static final String SYSMSG ="http://api.map.baidu.com/geocoder/v2/?address=%E9%95%BF%E6%B2%99&output=json&ak=YOUR_BAIDU_AK";
	/**
	 * Six message objects with msg_id 1 to 6. Unlike most texts here, its keys are quoted, and
	 * every entry carries the same date value.
	 */
	public static final String SYSMSGDATA ="[{'msg_id':'1','msg_title' :'神剧-神雕侠侣','date':'2015-1-15','msg_content':'神雕侠侣好坑，男猪脚被写成了臭流氓，女主被黑成了小笼包，这个世界很奇葩！'},{'msg_id':'2','msg_title' :'神剧练歌了','date':'2015-1-15','msg_content':'神雕侠侣好坑，男猪脚被写成了臭流氓，女主被黑成了小笼包，这个世界很奇葩！'},{'msg_id':'3','msg_title' :'武媚娘来了','date':'2015-1-15','msg_content':'武媚娘是谁啊，男猪脚被写成了臭流氓，女主被黑成了小笼包，这个世界很奇葩！'},{'msg_id':'4','msg_title' :'吸血鬼来了，来了','date':'2015-1-15','msg_content':'武媚娘是谁啊，男猪脚被写成了臭流氓，女主被黑成了小笼包，这个世界很奇葩！'},{'msg_id':'5','msg_title' :'拖欠工资应该怎么办','date':'2015-1-15','msg_content':'武媚娘是谁啊，男猪脚被写成了臭流氓，女主被黑成了小笼包，这个世界很奇葩！'},{'msg_id':'6','msg_title' :'这什么意思啊？','date':'2015-1-15','msg_content':'武媚娘是谁啊，男猪脚被写成了臭流氓，女主被黑成了小笼包，这个世界很奇葩！'}]";
	public static final String YIJIEFANHUIURL = HOST_STRING+"/index.php/Api/person/feedback";// 意见反馈
	public static final String YZM_STRING = HOST_STRING+"/index.php/Api/user/getyzm";//获取验证码
	/**
	 * Same URL as LISHIJIEDAN_STRING; likewise HISTOSEND below equals LISHIFAHUO_STRING.
	 */
	public static final String LISHIJIEDAN = HOST_STRING+"/index.php/Api/person/historyorder";// 历史接单
	public static final String HISTOSEND = HOST_STRING+"/index.php/Api/person/historysend";// 历史发货
	/**
	 * Three objects that differ only in order_id, which runs consecutively, and state, which is 1,
	 * 1 and 0.
	 */
	public static final String HISTOSENDGOODS = "[{state:'1',order_id: '114130301',poster: '傻逼',only_code: '唯一码11',goods_name: '哈哈哈哈',goods_type: '枪支',weight: '13',on_address: '公安局',to_address: '监狱',vehicle: '大监狱',arrive_time: '12：00',fee: '0',goods_price: '12',remarks: ''},{state:'1',order_id: '114130302',poster: '傻逼',only_code: '唯一码11',goods_name: '哈哈哈哈',goods_type: '枪支',weight: '13',on_address: '公安局',to_address: '监狱',vehicle: '大监狱',arrive_time: '12：00',fee: '0',goods_price: '12',remarks: ''},{state:'0',order_id: '114130303',poster: '傻逼',only_code: '唯一码11',goods_name: '哈哈哈哈',goods_type: '枪支',weight: '13',on_address: '公安局',to_address: '监狱',vehicle: '大监狱',arrive_time: '12：00',fee: '0',goods_price: '12',remarks: ''}]";// 历史发送
	public static final String MYNICHENG = HOST_STRING+"/index.php/Api/person/updatename";// 修改名字
	public static final String YINGLIANJIEKOU_STRING = HOST_STRING+"/index.php/api/user/yinlianzhifu";// 银联接口
	public static final String TIJIAOWEIYIMA_STRING = HOST_STRING+"/index.php/Api/person/querenshouhuo";// 提交唯一码
	public static final String MYZILIAO_STRING = HOST_STRING+"/index.php/Api/person/myziliao";// 我的资料
	public static final String CHEXIAO_STRING = HOST_STRING+"/index.php/Api/person/cancelord";// 撤销订单
	public static final String CHENGSHIJIEKOU_STRING = HOST_STRING+"/index.php/Api/index/orderaddress"; // 发件人地址--输入
	public static final String QUXIAODINGDAN_STRING = HOST_STRING+"/index.php/Api/person/quxiaoorder";// 取消订单
	public static final String XIUGAISHANGJIN_STRING = HOST_STRING+"/index.php/Api/person/updateshangjin";// 修改赏金
	public static final String YANZHENGSHIJIAN_STRING = HOST_STRING+"/index.php/Api/person/yanzhengshijian";//验证时间
	/**
	 * WOYAOJIEDAN_STRING and LINGFINDDAN_STRING differ only by the trailing letters of their last
	 * path segment, so the two are easy to swap by mistake.
	 */
	public static final String WOYAOJIEDAN_STRING = HOST_STRING+"/index.php/Api/index/getorderll";
	public static final String LINGFINDDAN_STRING = HOST_STRING+"/index.php/Api/index/getorder";
	/**
	 * Five city objects whose ids 1 to 5 are strings, not numbers.
	 */
	public static final String CITYINFO = "[{id:'1',city_name:'长沙'},{id:'2',city_name:'北京'},{id:'3',city_name:'广州'},{id:'4',city_name:'上海'},{id:'5',city_name:'西安'}]";//城市列表
	public static final String CHANGYONGDIZHI_STRING = HOST_STRING+"/index.php/Api/person/changyongdi";
	public static final String CHANGYONGDIZHIURL = HOST_STRING+"/index.php/Api/person/common";
	public static final String DINGDANGENGZHOUURL = HOST_STRING+"/index.php/Api/message/follow_order";//获取订单跟踪信息
	public static final String LISHIFAHUO_STRING = HOST_STRING+"/index.php/Api/person/historysend";
	public static final String UPLOADIMAGEURL = HOST_STRING+"/index.php/Api/person/upload_img";
	public static final String WODEG_STRING = HOST_STRING+"/index.php/Api/person/updatejieshao";
	public static final String LISHIJIEDAN_STRING = HOST_STRING+"/index.php/Api/person/historyorder";
	public static final String TOSIGN = HOST_STRING+"/index.php/Api/index/sign";
	/**
	 * err_code is the bare number 1 here, while the other texts quote it, so a reader of both must
	 * accept either form.
	 */
	public static final String TOSIGNDATA = "{'err_code':1,'err_msg':'签到成功'}";
	/**
	 * Starts with an empty literal and joins three pieces into one array of nine identical address
	 * pairs. Every part is a literal, so the whole value stays a compile-time constant.
	 */
	public static  final String UAUSALLY_ADDRESS = "" +
			"[{on_address:'长沙示例路1号',to_address:'长沙汽车西站'},{on_address:'长沙示例路1号',to_address:'长沙汽车西站'},{on_address:'长沙示例路1号',to_address:'长沙汽车西站'}" +
			",{on_address:'长沙示例路1号',to_address:'长沙汽车西站'},{on_address:'长沙示例路1号',to_address:'长沙汽车西站'},{on_address:'长沙示例路1号',to_address:'长沙汽车西站'}" +
			",{on_address:'长沙示例路1号',to_address:'长沙汽车西站'},{on_address:'长沙示例路1号',to_address:'长沙汽车西站'},{on_address:'长沙示例路1号',to_address:'长沙汽车西站'}]";

	/**
	 * This field and the four below repeat the host literally instead of using HOST_STRING, so a
	 * host change must also be made in each of them.
	 */
	public static final String getzfn = "https://api.example/index.php/Api/User/get_zfn";

	public static final String chongzhishangbi = "https://api.example/index.php/Api/user/addcharge";

	public static final String bangding2 = "https://api.example/index.php/Api/user/bangding";

	public static final String my_ranking = "https://api.example/index.php/Api/person/deliverylist";
	public static final String tixian = "https://api.example/index.php/Api/user/tixian";

	//是否看过引导页 默认false
	public static String LOOK_INTRDOUCE_VERSION="LOOK_INTRDOUCE";

	//搜索时候 要搜索的pagenum
	public static Integer PAGENUMHOW=0;
	
}
