/*
 * Holds app-wide constants: string pieces, exam status codes, the API base and page URLs, image
 * cache settings and the FileProvider authority. The nested Request class adds the integer codes
 * that tag network requests. Every field is public static and all but TOKEN are final, so TOKEN is
 * the one shared value that code can reassign at runtime.
 */
package com.velveto.utils;

public class ConstantValues {

    public static final String BLANK = "";
    public static final String SLASH = "/";
    public static final String POINT = ".";


    /**
     * PASS_EXAM and NEED_EXAM share the values 1 and 0 with PASS_STATE_ALREADY and PASS_STATE_NO,
     * so a bare int cannot tell the two pairs apart.
     */
    public final static int PASS_EXAM = 1;                  //通过证书考试
    public final static int NEED_EXAM = 0;                  //需要考试

    /**
     * Starts as BLANK and is not final, so every reader sees whatever value was last assigned.
     */
    public static String TOKEN = BLANK;                      //用户Token

    public final static int PASS_STATE_NO = 0;               //未通过考试
    public final static int PASS_STATE_ALREADY = 1;          //已通过考试

    /**
     * Final String and int fields here are compile-time constants, which Java inlines into
     * callers, so changing one requires recompiling every class that uses it.
     */
    public final static String BASE_URL = "https://api.app.example";
    /**
     * URLs ending in an equals sign take an id appended directly; for example,
     * COURSE_INTRODUCE_URL + 42 yields the page for pid 42.
     */
    public final static String COURSE_INTRODUCE_URL = "https://h5.app.example/html/course.html?pid=";  //课程介绍链接
    public final static String VALUABLE_BOOK_DETAIL_URL = "https://h5.app.example/html/article.html?aid=";  //知识巩固书籍详情链接
    public final static String MICRO_COURSE_STEP_URL = "https://h5.app.example/html/item.html?aid=";  //课程详情
    public final static String ABOUT_US_URL = "https://h5.app.example/html/about.html";       //关于我们
    public final static String USER_PROTOCOL = "https://h5.app.example/html/arguments.html";   //用户协议
    public final static String USAGE_INTRODUCE = "https://www.baidu.com";   //使用介绍

    public final static String GLIDE_CACHE_DIR = "image_cache";     //Glide缓存图片名称
    /**
     * ApkUtils.installApk passes this to FileProvider.getUriForFile, which fails if no provider
     * with this authority is declared.
     */
    public final static String FILE_PROVIDER = "com.velveto.fileprovider";     //清单中FileProvider的authorities
    /**
     * 150000000 fits in an int, well below its limit of 2147483647.
     */
    public final static int GLIDE_CACHE_SIZE = 150000000;           //Glide缓存图片大小

    /**
     * 网络请求码
     */
    public static class Request {
        /**
         * Codes run 1 through 43 without gaps or repeats, so a new request would take 44.
         * GET_COURSE_ITEM_QUESTIONS_ (18) differs from GET_COURSE_ITEM_QUESTIONS (10) only by its
         * trailing underscore.
         */
        public final static int ABOUT_US = 1;                    //关于我们
        public final static int SUGGEST_BACK = 2;                 //意见反馈
        public final static int GET_BOOT_IMAGE_LIST = 3;         //获取启动图列表
        public final static int GET_HOME_IMAGE_LIST = 4;         //获取主页图片列表
        public final static int GET_NEW_VERSION = 5;             //获取最新版本
        public final static int GET_HOME_DATA = 6;               //获取主页数据
        public final static int GET_FEED_BACK_LIST = 7;          //获取反馈信息列表
        public final static int GET_EXAM_LIST = 8;               //获取科目考试列表
        public final static int GET_EXAM_DETAIL = 9;             //获取考试列表详情
        public final static int GET_COURSE_ITEM_QUESTIONS = 10;   //课程微课测试(全部)
        public final static int SUBMIT_EXAM_RESULT = 11;          //提交准备检测测试结果
        public final static int GET_COURSE_CATALOG = 12;          //获取课程目录
        public final static int GET_FREE_ITEMS = 13;              //获取免费课程列表
        public final static int GET_COURSE_DETAIL = 14;           //获取课程包详情
        public final static int GET_COURSE_LIST = 15;             //获取课程包列表
        public final static int GET_COURSE_ITEM_DETAIL = 16;      //获取课节学习详情
        public final static int GET_COURSE_ITEM_EXAM_DETAIL = 17; //获取课节考试题目
        public final static int GET_COURSE_ITEM_QUESTIONS_ = 18;  //课程微课测试(单个)
        public final static int LOAD_ZIP = 19;                    //加载zip包
        public final static int GET_COLLECT_BOOK = 20;            //收藏的书籍
        public final static int GET_COLLECT_COURSE = 21;          //收藏的课程
        public final static int ADD_COLLECTION = 22;              //添加收藏
        public final static int DELETE_COLLECTION = 23;           //删除收藏
        public final static int LOAD_USER_INFO = 24;              //加载用户信息
        public final static int EDIT_USER_INFO = 25;              //编辑用户信息
        public final static int LOAD_MY_COURSE_LIST = 26;         //加载我的课程列表
        public final static int LOGIN_USE_MOBILE = 27;            //使用手机号登录
        public final static int LOGIN_USE_PWD = 28;               //使用密码登录
        public final static int GET_LOGIN_VERIFY_CODE = 29;       //获取登录验证码
        public final static int GET_VERIFY_CODE = 30;             //获取验证码
        public final static int MODIFY_PHONE = 31;                //修改绑定手机
        public final static int MODIFY_PWD = 32;                  //修改密码
        public final static int GET_BOUND_MECHANISM = 33;         //获取绑定机构列表
        public final static int GET_EXAM_SCORE_LIST = 34;         //获取考试成绩列表
        public final static int GET_COMPANY_INFO = 35;            //获取公司编号信息
        public final static int BIND_COMPANY = 36;                //绑定公司
        public final static int LOGIN_OUT = 37;                   //注销
        public final static int GET_BOOK_DIRECTORY = 38;          //获取书籍目录
        public final static int GET_BOOK_ITEMS = 39;              //获取一章书籍的全部item
        public final static int GET_BOOK_DETAIL = 40;             //获取书籍详情
        public final static int COUNT_READ_NUMBER= 41;            //书籍阅读数统计
        public final static int SEARCH_BOOK_ITEMS = 42;           //搜索智库链接
        public final static int SUBMIT_TEST_RESULT = 43;          //提交课程考试结果
    }
}
