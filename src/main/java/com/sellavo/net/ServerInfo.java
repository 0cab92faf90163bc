package com.sellavo.net;

/**
 * 服务器配置信息
 */
public final class ServerInfo {
    /** 服务器所在主机 */
    public static final String SERVER_HOST = "shop.example";
    /** 服务器所在端口 */
    public static final String SERVER_PORT = "8080";

    /** 手机设备ID的key */
    public static final String KEY_ANDROID_DEVICE_ID = "telno";

    /** 成功 */
    public static final int SUCCESS = 0;
    /** 无错误 */
    public static final int ERROR_NONE = 0;
    /** 无效响应 */
    public static final int ERROR_NO_RESPONSE = Integer.MIN_VALUE;
    /** 未知错误 */
    public static final int ERROR_UNKNOWN = Integer.MIN_VALUE + 1;
    /** 无效参数 */
    public static final int ERROR_PARAMS = -1;
    /** 验证码错误 */
    public static final int ERROR_SECURITY_CODE = -2;
    /** 用户名不存在 */
    public static final int ERROR_USER_NAME_NOT_EXIST = -3;
    /** 登录密码错误 */
    public static final int ERROR_PASSWORD = -4;
    /** 图片不存在 */
    public static final int ERROR_IMAGES_NOT_EXIST = -5;
    /** 操作失败 */
    public static final int ERROR_OPERATION_FAILED = -10;
    /** 系统错误 */
    public static final int ERROR_SYSTEM_ERROR = -100;

    /** 图片的路径 */
    public static final String PATH_IMAGES = "images";
    /** 注册的路径 */
    public static final String PATH_REGISTER = "register";
    /** 登录的路径 */
    public static final String PATH_LOGIN = "login";
    /** 商品分类的路径 */
    public static final String PATH_CATEGORY = "category";

    /** 商品的路径 */
    public static final String PATH_PRODUCT = "product";
    /**广告轮播*/
    public static final String PATH_ADVERTISE = "advertise";
    /** 商品分类版本的key */
    public static final String KEY_CATEGORY_VERSION = "version";

    /** 订单的路径 */
    public static final String PATH_ORDER = "order";

    /** 收货地址 */
    public static final String PATH_ADDRESS = "address";

    /** 购物车 */
    public static final String PATH_SHOPPING = "trade";

    /** 商品的咨询信息 */
    public static final String PATH_CONSULT = "consult";

    /** 商品的评价信息 */
    public static final String PATH_ASSESS = "assess";

    /** 品牌的路径 */
    public static final String PATH_CARE = "care";

    /** 知识的路径 */
    public static final String PATH_KNOWLEDGE = "knowledge";
    
    /*是否积分换货*/
    public static final int INTEGRAL_CONFIRM = 2;

    /** 积分的key */
    public static final String KEY_INTEGRAL = "integral";

    /** 确认标志的key */
    public static final String KEY_CONFIRM = "confirm";
    /** 需要验证登录状态 */
    public static final int LOGIN_CONFIRM = 1;

    /** 需要注册的验证码 */
    public static final String REGISTER_CONFIRM_REGISTER = "1";
    /** 不需要注册的验证码 */
    public static final String REGISTER_CONFIRM_AUTO_REGISTER = "0";
    /** 未登录状态 */
    public static final int LOGIN_OUT = -1;
    /** 用户注册确认 */
    public static final int REGISTER_CONFIRM_USER_REGISTER = 1;

    /** 添加订单需要更新 */
    public static final int ADD_ORDER_NEDD_UPDATE = -1;
    /** 添加订单成功 */
    public static final int ADD_ORDER_SUCCESS = 1;

    /** 远程存储路径的key */
    public static final String KEY_REMOTE_PATH = "images";
    /** 图片名称的key */
    public static final String KEY_IMAGE_NAME = "imagename";
    /** 图片列表的key */
    public static final String KEY_IMAGES_LIST = "imagesList";
    /** 省份的key */
    public static final String KEY_PROVINCE = "province";

    /** 用户名的key */
    public static final String KEY_USER_NAME = "username";
    /** 密码的key */
    public static final String KEY_PASSWORD = "password";

    /** 主键ID的key */
    public static final String KEY_ID = "id";
    /** 排序位置的key */
    public static final String KEY_POSITION = "position";
    /** 创建时间的key */
    public static final String KEY_CREATETIME = "createTime";
    /** 商品分类的名字的key */
    public static final String KEY_CATEGORY_NAME = "categoryname";
    /** 商品分类ID的key */
    public static final String KEY_CATEGORY_ID = "categoryid";
    /** 商品分类标志的key */
    public static final String KEY_CATEGORY_FLAG = "flag";
    /** 横向分类的key */
    public static final String KEY_CATEGORY_HORIZONTAL = "horizontal";

    /** 纵向分类的key */
    public static final String KEY_CATEGORY_GENERAL = "vertical";

    /** 主键ID的key */
    public static final String KEY_CARE_ID = "id";
    /** 品牌名称的key */
    public static final String KEY_CARE_NAME = "carename";
    /** 标志的key */
    public static final String KEY_CARE_FLAG = "flag";
    /** 图片的key */
    public static final String KEY_CARE_IMAGES = "images";
    /** 版本的key */
    public static final String KEY_CARE_VERSION = "version";

    /** 商品的key */
    public static final String KEY_PRODUCT = "product";
    /** 商品ID的key */
    public static final String KEY_PRODUCT_ID = "productid";
    /** 商品ID和数量的key */
    public static final String KEY_PRODUCTIDANDCOUNT = "productIdAndCount";
    /** 品牌ID的key */
    public static final String KEY_PRODUCT_BRAND_ID = "brandid";
    /** 品牌名称的key */
    public static final String KEY_BRAND_NAME = "brandname";
    /** 分类ID的key */
    public static final String KEY_PRODUCT_CATEGORY_ID = "categoryid";
    /** 商品名称的key */
    public static final String KEY_PRODUCT_NAME = "productname";
    /** 成本价的key */
    public static final String KEY_COST_PRICE = "costprice";
    /** 批发价的key */
    public static final String KEY_TRADE_PRICE = "tradeprice";
    /** 零售价的key */
    public static final String KEY_RETAIL_PRICE = "retailprice";
    /** 最低购买的key */
    public static final String KEY_LOW_BUY = "lowbuy";
    /** 图片的key */
    public static final String KEY_IMAGES = "images";
    /** 单位的key */
    public static final String KEY_UNIT = "unit";
    /** 商品描述的key */
    public static final String KEY_DESCRIPTION = "description";
    /** 库存数量的key */
    public static final String KEY_INVENTORY = "invertory";
    /** 最低库存数量的key */
    public static final String KEY_LOW_INVENTORY = "lowinvertory";
    /** 标志的key */
    public static final String KEY_FLAG = "flag";
    /** 商品平均评分的key */
    public static final String KEY_AVERAGE_STAR = "overallMerit";
    /** 评论数量的key */
    public static final String KEY_COMMENT_TOTAL = "assessTotal";

    /** 主键ID的key */
    public static final String KEY_ADID = "id";
    /** 状态的key */
    public static final String KEY_PRODUCT_STATE = "state";
    /** 评分星级的key */
    public static final String KEY_STAR = "star";
    /** 内容的key */
    public static final String KEY_CONTENT = "content";
    /** 等级的key */
    public static final String KEY_LEVEL = "level";

    /** 开启状态的key */
    public static final String KEY_OPENED = "opened";
    /** 可点击的URL的key */
    public static final String KEY_URL = "url";
    /** 标题的key */
    public static final String KEY_TITLE = "title";

    /** 收货人的key */
    public static final String KEY_CONSIGEE = "consignee";
    /** 地址的key */
    public static final String KEY_ADDRESS = "address";
    /** 区域的key */
    public static final String KEY_AREA = "area";
    /** 城市的key */
    public static final String KEY_CITY = "city";
    /** 邮编的key */
    public static final String KEY_POSTCODE = "zipcode";
    /** 电话的key */
    public static final String KEY_PHONE = "phone";
    /** 移动电话的key */
    public static final String KEY_MOBILE = "mobile";
    /** 邮箱的key */
    public static final String KEY_EMAIL = "email";
    /** 是否是默认地址的key */
    public static final String KEY_DEFAULT_ADDRESS = "current";
    /** 地址编号的key */
    public static final String KEY_ADDRSN = "addrsn";
    /** 引荐人(经销商)的key */
    public static final String KEY_REFERRER = "referrer";

    /** 数量的key */
    public static final String KEY_PRODUCT_COUNT = "count";

    /** 下载购物车 */
    public static final int SHOPPING_DOWNLOAD = 1;
    /** 添加商品至购物车 */
    public static final int SHOPPING_ADD = 0;
    /** 修改购物车中的商品 */
    public static final int SHOPPING_MODIFY = 3;
    /** 删除购物车中的商品 */
    public static final int SHOPPING_DELETE = 2;

    /** 商品列表 */
    public static final int PRODUCT_CONFIRM_LIST_PRODUCT = 1;
    /** 商品详情 */
    public static final int PRODUCT_DETAIL = 2;

    /** 商品咨询列表 */
    public static final int CONSULT_CONFIRM_LIST_CONSULT = 2;
    /** 提交商品咨询 */
    public static final int CONSULT_CONFIRM_COMMIT_CONSULT = 1;
    /** 问题ID的key */
    public static final String KEY_QUESTION_ID = "questionid";
    /** 回答的key */
    public static final String KEY_ANSWER = "answer";
    /** 内容列表的key */
    public static final String KEY_CONTENT_LIST = "contentList";
    /** 提交商品评价 */
    public static final int ASSESS_CONFIRM_COMMIT_COMMENT = 1;
    /** 商品评价列表 */
    public static final int ASSESS_CONFIRM_LIST_COMMENT = 2;
    /** 添加订单 */
    public static final int ORDER_ADD = 1;

    /** 下载商品评价 */
    public static final int ASSESS_DOWNLOAD = 2;
    /** 上传商品评价 */
    public static final int ASSESS_UPLOAD = 1;

    /** 下载收货地址 */
    public static final int ADDRESS_DOWNLOAD = 0;
    /** 上传收货地址 */
    public static final int ADDRESS_UPLOAD = 1;
    /** 修改收货地址 */
    public static final int ADDRESS_MODIFY = 2;
    /** 设定默认收货地址 */
    public static final int ADDRESS_DEFAULT = 3;
    /** 删除收货地址 */
    public static final int ADDRESS_DELETE = -1;

    /** 模式的key */
    public static final String KEY_PLAYMODE = "playmode";
    /** 主键ID的key */
    public static final String KEY_KNOWLEDGE_ID = "id";
    /** 品牌的关联键 */
    public static final String KEY_KNOWLEDGE_CARE_ID = "careid";
    /** 内容的key */
    public static final String KEY_KNOWLEDGE_CONTENT = "content";
    /** 标记该条知识是否存在的key */
    public static final String KEY_KNOWLEDGE_FLAG = "flag";
    /** 图片的key */
    public static final String KEY_KNOWLEDGE_IMAGES = "images";
    /** 版本的key */
    public static final String KEY_KNOWLEDGE_VERSION = "version";
    /** 下载Knowledge列表请求关键字*/
    public static final String KEY_KNOWLEDGE_SEARCH_WORDS = "carename";
    /** 下载Knowledge列表 的起始位置 */
    public static final String KEY_KNOWLEDGE_PAGE_START = "pagestart";
    /** 下载Knowledge列表 的结束位置 */
    public static final String KEY_KNOWLEDGE_PAGE_LENGTH = "pageend";
    
    /** 与产品有关的关键字搜索 */
    public static final String KEY_PRODUCT_SEARCH_WORDS = "productname";
    /** 分页起始位置的key */
    public static final String KEY_START = "pagestart";
    /** 分页结束位置的key */
    public static final String KEY_LENGTH = "pageend";
    
    /** 订单编号的key */
    public static final String KEY_ORDERSN = "ordersn";
    /** 订单金额的key */
    public static final String KEY_ORDERAMOUNT = "orderamount";
    /** 订单状态的key */
    public static final String KEY_ORDERSTATE = "orderstate";
    /** 下载订单 */
    public static final int ORDER_DOWNLOAD = 2;
    /** 物流跟踪状态的key */
    public static final String KEY_FOLLOW_STATE = "followState";
    /** 物流详情列表的key */
    public static final String KEY_DETAIL_LIST = "detailList";
    /** 订单返回错误 */
    public static final int ORDER_BACK = -1;
    /** 执行订单物流界面 */
    public static final int ORDER_LOGISTICS = 4;
    /** 执行订单详情界面 */
    public static final int ORDER_DETAIL = 3;
    
    /** 数量的key */
    public static final String KEY_AMOUNT = "amount";
    /** 发货单号的key */
    public static final String KEY_SENT_SN = "sentsn";
    /** 操作人的key */
    public static final String KEY_PLAYER = "player";
    /** 返回结果的key */
    public static final String KEY_RESULT = "RESULT";
   /** 返回状态码的key */
    public static final String KEY_RESULT_CODE= "STATE";
}
