/*
 * Gathers the app's shared constants into one class: package identifiers, drawable tables for
 * contact avatars, voltage-to-charge tables, fixed web addresses, ports and limits. Nested
 * interfaces group the server endpoint paths, request type codes, connection states, timeouts and
 * response error codes. There are no methods, and every member is static and read directly by
 * other classes. The only shared mutable state is the chatEmojis list and the contents of the
 * arrays, which any caller can change through their final references. The strings and ints in the
 * nested interfaces are compile-time constants, so Java copies their values into each class that
 * reads them, and those classes must be recompiled after an edit here.
 */
package com.tornenex.tracker.config;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.BuddyPhoneActivity;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * The package identifiers are all different strings, so an equality test against them matches
     * at most one constant.
     */
    public static final String PUBLIC_TRACKER_PACKAGE = "com.tornenex.defaulttracker";
    public static final String C01_PACKAGE = "com.tornenex.c01tracker";
    public static final String ERUI_PACKAGE = "com.erui.tracker";
    public static final String FLYFISH_PACKAGE = "com.flyfish.tracker";
    public static final String FROG_PACKAGE = "com.tornenex.frogtracker";
    public static final String GENIUS_PACKAGE="com.genius.tracker";
    public static final String HYUNDAI_PACKAGE = "com.hyundai.tracker";
    public static final String LOCATOR_PACKAGE = "com.tornenex.locator";
    public static final String TEENLIGHT_PACKAGE = "com.teenlight.tracker";
    public static final String TOPI_PACKAGE = "com.topi.tracker";
    public static final String XINKE_PACKAGE = "com.xinke.tracker";
    public static final String YANXIN_PACKAGE = "com.huaxunlong.yanxin";
    public static final String YIMI_PACKAGE = "com.yimi.tracker";
    public static final String ZRANGER_PACKAGE = "com.zranger.tracker";
    /**
     * Despite the constant's name, this value is under the com.tornenex namespace.
     */
    public static final String TENCENT_PACKAGE="com.tornenex.PublicVersionTracker";
    public static final String D7_PACKAGE="com.tornenex.d7tracker";
    public static final String YILIANBEIBI_PACKAGE="com.tornenex.ylbb";
    public static final String BEIENS_PACKAGE="com.beiens.tracker";

    /**
     * The declared type Class<BuddyPhoneActivity> admits only that one class literal, so pointing
     * the first subscription step at another activity also means changing this field's type.
     */
    public static final Class<BuddyPhoneActivity> SUBSCRIBE_FIRST_STEP = BuddyPhoneActivity.class;

    /**
     * Starts as an empty list, and the field is not final, so any class can add to it or replace
     * it, and all readers see the same object.
     */
    public static List<List<Integer>> chatEmojis = new ArrayList<>();

    /**
     * Holds thirty code points in a fixed order; callers that address them by index depend on that
     * order, so inserting in the middle shifts every later position.
     */
    public static final int emojiCodes[] = {0xe011, 0xe056, 0xe059, 0xe106, 0xe107, 0xe108, 0xe312, 0xe402, 0xe403, 0xe404, 0xe408,
            0xe409, 0xe40b, 0xe40d, 0xe40e, 0xe410, 0xe411, 0xe412, 0xe414, 0xe415, 0xe416, 0xe418, 0xe00e, 0xe052,
            0xe10b, 0xe112, 0xe306, 0xe33e, 0xe420, 0xe52b};

    /**
     * Twenty drawable ids, where index i holds contact_avatar(i+1): for example, index 0 is
     * contact_avatar1 and index 19 is contact_avatar20.
     */
    public static final int[] tencentAvatars = new int[]{
            R.drawable.contact_avatar1, R.drawable.contact_avatar2, R.drawable.contact_avatar3, R.drawable.contact_avatar4,
            R.drawable.contact_avatar5, R.drawable.contact_avatar6, R.drawable.contact_avatar7, R.drawable.contact_avatar8,
            R.drawable.contact_avatar9, R.drawable.contact_avatar10, R.drawable.contact_avatar11, R.drawable.contact_avatar12,
            R.drawable.contact_avatar13, R.drawable.contact_avatar14, R.drawable.contact_avatar15, R.drawable.contact_avatar16,
            R.drawable.contact_avatar17, R.drawable.contact_avatar18, R.drawable.contact_avatar19, R.drawable.contact_avatar20
    };

    /**
     * Same length and same first fourteen entries as the array above, but indices 14 to 19 use the
     * _public drawables, so an index selects the same picture in both arrays only from 0 to 13.
     */
    public static final int[] defaultAvatars = new int[]{
            R.drawable.contact_avatar1, R.drawable.contact_avatar2, R.drawable.contact_avatar3, R.drawable.contact_avatar4,
            R.drawable.contact_avatar5, R.drawable.contact_avatar6, R.drawable.contact_avatar7, R.drawable.contact_avatar8,
            R.drawable.contact_avatar9, R.drawable.contact_avatar10, R.drawable.contact_avatar11, R.drawable.contact_avatar12,
            R.drawable.contact_avatar13, R.drawable.contact_avatar14, R.drawable.contact_avatar15_public, R.drawable.contact_avatar16_public,
            R.drawable.contact_avatar17_public, R.drawable.contact_avatar18_public, R.drawable.contact_avatar19_public, R.drawable.contact_avatar20_public
    };

    
    //关于页面地址
    public static final String ABOUT_URL = "http://www.tracker-vendor.example/introduction/c003/index.html";

    public static final String AGENT = "yw5kbgv0z29s";

    /**
     * The pay and shop pages share one host and differ only in the file name.
     */
    public static final String D7_PAY_URL = "http://shop-host.example/pay.html";
    public static final String D7_SHOP_URL = "http://shop-host.example/shop.html";

    //发现页地址
    public static final String DISCOVER_URL = "http://203.0.113.10:7777/discovery/tracker/index.html";
    /**
     * The discovery pages share one host and port and differ only in the folder before index.html.
     */
    public static final String GENIOUS_DISCOVER_URL = "http://203.0.113.10:7777/discovery/genius/index.html";
    public static final String XINKE_DISCOVER_URL = "http://203.0.113.10:7777/discovery/newguest/index.html";
    public static final String YANXIN_DISCOVER_URL = "http://203.0.113.10:7777/discovery/yanxin/index.html";

    public static final String HEALTH_CONSULT_URL = "http://3g.club.xywy.com/ask.php?fromurl=txchild";

    /**
     * Both ports are plain ints, and neither appears in the endpoint strings below, which carry no
     * explicit port.
     */
    public static final int HTTPS_PORT = 1213;
    public static final int HTTP_PORT = 80;
    
    //设备类型
    public static final int TOUCHABLE_WATCH = 2;
    public static final int NORMAL_WATCH = 1;
    
    //分页大小
    public static final int PAGE_SIZE = 16;
    
    //联系人号码最大长度
    public static final int CONTACT_NUMBER_MAX_LENGTH = 11;
    
    //短号长度上限
    public static final int SHORT_NUMBER_MAX_LENGTH = 7;
    //短号长度下限
    public static final int SHORT_NUMBER_MIN_LENGTH = 2;

    //与html交互短号接口的版本号
    public static final String SHORT_NUMBER_VERSION = "1.0";
    
    //低电量阀值
    public static final int LOW_BATTERY = 15;
    
    /**
     * Rows run from highest to lowest reading, and by the note above the rows the first column is
     * volts times 1000: 0x1004 is 4100 (4.1 V) for 100%, and 0xC80 is 3200 (3.2 V) for 1%.
     * Readings are 50 apart except from 0xD16 (3350) to 0xCB2 (3250), a gap of 100. The table has
     * 18 rows and no 0% row.
     */
    public static final int[][] BatteryCapTable = new int[][]{
        //v*1000, cap%
        {0x1004, 100},
        {0xFD2 , 99},
        {0xFA0, 96},
        {0xF6E, 91},
        {0xF3C, 87},
        {0xF0A, 82},
        {0xED8, 76},
        {0xEA6, 68},
        {0xE74, 60},
        {0xE42, 49},
        {0xE10, 34},
        {0xDDE, 20},
        {0xDAC, 12},
        {0xD7A, 7},
        {0xD48, 5},
        {0xD16, 4},
        {0xCB2, 2},
        {0xC80, 1}
    };
    
    /**
     * Has 101 rows, one for each percent from 100 down to 0, with readings falling strictly from
     * 0x108f (4239) to 0xdc6 (3526). The spacing is uneven: 100% to 99% drops 19 (0x108f to
     * 0x107c), while 54% to 53% drops only 6 (0xee1 to 0xedb).
     */
    public static final int[][] XinkeBatteryCapTable = new int[][]{
        //v*1000, cap%
        {0x108f, 100},
        {0x107c, 99},
        {0x106e, 98},
        {0x1064, 97},
        {0x1058, 96},
        {0x104c, 95},
        {0x1041, 94},
        {0x1038, 93},
        {0x102c, 92},
        {0x1021, 91},
        {0x1018, 90},
        {0x100d, 89},
        {0x1003, 88},
        {0xff8, 87},
        {0xfef, 86},
        {0xfe3, 85},
        {0xfda, 84},
        {0xfcf, 83},
        {0xfc4, 82},
        {0xfbc, 81},
        {0xfb1, 80},
        {0xfa6, 79},
        {0xf9f, 78},
        {0xf98, 77},
        {0xf8f, 76},
        {0xf83, 75},
        {0xf78, 74},
        {0xf69, 73},
        {0xf5d, 72},
        {0xf53, 71},
        {0xf47, 70},
        {0xf41, 69},
        {0xf39, 68},
        {0xf33, 67},
        {0xf2d, 66},
        {0xf26, 65},
        {0xf20, 64},
        {0xf19, 63},
        {0xf12, 62},
        {0xf0b, 61},
        {0xf05, 60},
        {0xefe, 59},
        {0xef9, 58},
        {0xef0, 57},
        {0xeeb, 56},
        {0xee4, 55},
        {0xee1, 54},
        {0xedb, 53},
        {0xed4, 52},
        {0xed0, 51},
        {0xeca, 50},
        {0xec4, 49},
        {0xebf, 48},
        {0xeba, 47},
        {0xeb5, 46},
        {0xeb1, 45},
        {0xeac, 44},
        {0xea7, 43},
        {0xea2, 42},
        {0xe9e, 41},
        {0xe9a, 40},
        {0xe96, 39},
        {0xe92, 38},
        {0xe8e, 37},
        {0xe8b, 36},
        {0xe86, 35},
        {0xe83, 34},
        {0xe7f, 33},
        {0xe7c, 32},
        {0xe79, 31},
        {0xe75, 30},
        {0xe72, 29},
        {0xe70, 28},
        {0xe6d, 27},
        {0xe6a, 26},
        {0xe68, 25},
        {0xe64, 24},
        {0xe62, 23},
        {0xe5f, 22},
        {0xe5b, 21},
        {0xe58, 20},
        {0xe55, 19},
        {0xe52, 18},
        {0xe4e, 17},
        {0xe4a, 16},
        {0xe46, 15},
        {0xe42, 14},
        {0xe3e, 13},
        {0xe3b, 12},
        {0xe37, 11},
        {0xe34, 10},
        {0xe2f, 9},
        {0xe2b, 8},
        {0xe26, 7},
        {0xe1f, 6},
        {0xe16, 5},
        {0xe0b, 4},
        {0xdff, 3},
        {0xdec, 2},
        {0xdd4, 1},
        {0xdc6, 0}
    };

    /**
     * Has 101 rows in which each percent step is exactly one unit, from 0xe66 (3686) at 100% down
     * to 0xe02 (3586) at 0%. Within this range the reading minus 3586 equals the percentage: for
     * example, 0xe34 (3636) gives 50.
     */
    public static final int[][] YanxinBatteryCapTable = new int[][]{
        //v*1000, cap%
        {0xe66, 100},
        {0xe65, 99},
        {0xe64, 98},
        {0xe63, 97},
        {0xe62, 96},
        {0xe61, 95},
        {0xe60, 94},
        {0xe5f, 93},
        {0xe5e, 92},
        {0xe5d, 91},
        {0xe5c, 90},
        {0xe5b, 89},
        {0xe5a, 88},
        {0xe59, 87},
        {0xe58, 86},
        {0xe57, 85},
        {0xe56, 84},
        {0xe55, 83},
        {0xe54, 82},
        {0xe53, 81},
        {0xe52, 80},
        {0xe51 , 79},
        {0xe50, 78},
        {0xe4f, 77},
        {0xe4e, 76},
        {0xe4d, 75},
        {0xe4c, 74},
        {0xe4b, 73},
        {0xe4a, 72},
        {0xe49, 71},
        {0xe48, 70},
        {0xe47, 69},
        {0xe46, 68},
        {0xe45, 67},
        {0xe44, 66},
        {0xe43, 65},
        {0xe42, 64},
        {0xe41, 63},
        {0xe40, 62},
        {0xe3f, 61},
        {0xe3e, 60},
        {0xe3d, 59},
        {0xe3c, 58},
        {0xe3b, 57},
        {0xe3a, 56},
        {0xe39, 55},
        {0xe38, 54},
        {0xe37, 53},
        {0xe36, 52},
        {0xe35, 51},
        {0xe34, 50},
        {0xe33, 49},
        {0xe32, 48},
        {0xe31, 47},
        {0xe30, 46},
        {0xe2f, 45},
        {0xe2e, 44},
        {0xe2d, 43},
        {0xe2c, 42},
        {0xe2b, 41},
        {0xe2a, 40},
        {0xe29, 39},
        {0xe28, 38},
        {0xe27, 37},
        {0xe26, 36},
        {0xe25, 35},
        {0xe24, 34},
        {0xe23, 33},
        {0xe22, 32},
        {0xe21, 31},
        {0xe20, 30},
        {0xe1f, 29},
        {0xe1e, 28},
        {0xe1d, 27},
        {0xe1c, 26},
        {0xe1b, 25},
        {0xe1a, 24},
        {0xe19, 23},
        {0xe18, 22},
        {0xe17, 21},
        {0xe16, 20},
        {0xe15, 19},
        {0xe14, 18},
        {0xe13, 17},
        {0xe12, 16},
        {0xe11, 15},
        {0xe10, 14},
        {0xe0f, 13},
        {0xe0e, 12},
        {0xe0d, 11},
        {0xe0c, 10},
        {0xe0b, 9},
        {0xe0a, 8},
        {0xe09, 7},
        {0xe08, 6},
        {0xe07, 5},
        {0xe06, 4},
        {0xe05, 3},
        {0xe04, 2},
        {0xe03, 1},
        {0xe02, 0}
    };

    /**
     * Has 101 rows falling strictly from 0x1056 (4182) at 100% to 0xbba (3002) at 0%. The widest
     * steps are at the bottom: 1% at 0xcda (3290) and 0% at 0xbba are 288 apart, while the middle
     * rows are only 3 or 4 apart.
     */
    public static final int[][] YiMiBatteryCapTable = new int[][]{
        //v*1000, cap%
        {0x1056, 100},
        {0x1038, 99},
        {0x102b, 98},
        {0x1020, 97},
        {0x1016, 96},
        {0x100c, 95},
        {0x1002, 94},
        {0xff9 , 93},
        {0xfef, 92},
        {0xfe7, 91},
        {0xfdd, 90},
        {0xfd5, 89},
        {0xfcd, 88},
        {0xfc5, 87},
        {0xfbf, 86},
        {0xfb7, 85},
        {0xfae, 84},
        {0xfa4, 83},
        {0xf9a, 82},
        {0xf8f, 81},
        {0xf86, 80},
        {0xf7d , 79},
        {0xf76, 78},
        {0xf6f, 77},
        {0xf69, 76},
        {0xf63, 75},
        {0xf5d, 74},
        {0xf56, 73},
        {0xf50, 72},
        {0xf49, 71},
        {0xf42, 70},
        {0xf3b, 69},
        {0xf34, 68},
        {0xf2d, 67},
        {0xf26, 66},
        {0xf1f, 65},
        {0xf18, 64},
        {0xf11, 63},
        {0xf0a, 62},
        {0xf04, 61},
        {0xefe, 60},
        {0xef8, 59},
        {0xef2, 58},
        {0xeed, 57},
        {0xee8, 56},
        {0xee4, 55},
        {0xedf, 54},
        {0xedb, 53},
        {0xed7, 52},
        {0xed3, 51},
        {0xecf, 50},
        {0xecb, 49},
        {0xec8, 48},
        {0xec4, 47},
        {0xec1, 46},
        {0xebd, 45},
        {0xeba, 44},
        {0xeb7, 43},
        {0xeb4, 42},
        {0xeb1, 41},
        {0xeae, 40},
        {0xeab, 39},
        {0xea8, 38},
        {0xea6, 37},
        {0xea3, 36},
        {0xea0, 35},
        {0xe9e, 34},
        {0xe9b, 33},
        {0xe98, 32},
        {0xe95, 31},
        {0xe92, 30},
        {0xe90, 29},
        {0xe8d, 28},
        {0xe8a, 27},
        {0xe87, 26},
        {0xe84, 25},
        {0xe80, 24},
        {0xe7d, 23},
        {0xe7a, 22},
        {0xe75, 21},
        {0xe71, 20},
        {0xe6c, 19},
        {0xe67, 18},
        {0xe62, 17},
        {0xe5d, 16},
        {0xe56, 15},
        {0xe50, 14},
        {0xe4c, 13},
        {0xe48, 12},
        {0xe45, 11},
        {0xe42, 10},
        {0xe3e, 9},
        {0xe35, 8},
        {0xe28, 7},
        {0xe12, 6},
        {0xdf5, 5},
        {0xdce, 4},
        {0xd97, 3},
        {0xd4c, 2},
        {0xcda, 1},
        {0xbba, 0}
    };

    /**
     * Four distinct map choices numbered 1 to 4; as interface fields they are implicitly public,
     * static and final, and need no modifiers.
     */
    public interface MAP_TYPE {
        int DEFAULT = 1;
        int GAODE_MAP = 2;
        int BAIDU_MAP = 3;
        int GOOGLE_MAP = 4;
    }

    /*****************start  HTTPS 相关参数  **********************/
    public interface HTTPS_URL {
		/**
		 * Every endpoint below is built from this base, so changing it moves all of them at once:
		 * for example, LOGIN becomes the base followed by /php/appif/exlogin.php.
		 */
		String SERVER_URL = "https://app.tracker-server.example";
		/**
		 * Ends with a slash, so each endpoint below appends only a bare file name.
		 */
		String PHP_URL = SERVER_URL + "/php/appif/";

        String LOGIN = PHP_URL + "exlogin.php";
        String MOTIONS = PHP_URL + "exmotion.php";
        String WAYPOINTS = PHP_URL + "waypoints.php";
        String LASTPOSITION = PHP_URL + "lastpos.php";
        String GET_OFFLINE_MESSAGES = PHP_URL + "lastoffline.php";
        String PUSH_MESSAGES = PHP_URL + "unreadmsgs.php";
        String GET_DISCOVER_MESSAGES = PHP_URL + "discover.php";
        String SET_USER_PASSWORD = PHP_URL + "setuserpwd.php";
        String LOGOUT = PHP_URL + "logout.php";
        String SUBSCRIBE = PHP_URL + "adminsubscribe.php";
        String UNSUBSCRIBE = PHP_URL + "adminunsubscribe.php";
        String ADD_FAMILY = PHP_URL + "adminaddfamily.php";
        String DELETE_FAMILY = PHP_URL + "admindelfamily.php";
        String CHANGE_ADMIN = PHP_URL + "adminchange.php";
        String INVITE_USER = PHP_URL + "adminrequestuser.php";
        String REQUEST_USER = PHP_URL + "requestuser.php";
        String REGISTER = PHP_URL + "exverifyuserreg.php";
        String FAMILYLIST = PHP_URL + "getsublist.php";
        String DEVICEINFO = PHP_URL + "getdevinfo.php";
        String SETTING = PHP_URL + "setting.php";
        String SET_AVATAR = PHP_URL + "setavatar.php";
        String SET_AVATAR_AND_NICKNAME = PHP_URL + "pbextsetting.php";
        String SET_CONTACT = PHP_URL + "pbsetting.php";
        String GET_CONTACTS = PHP_URL + "getdevphb.php";
        String NEW_SET_CONTACTS_URL = PHP_URL + "extcontacts.php";
        String SHORT_NUMBER = PHP_URL + "appstorage.php";
        String NEW_GET_CONTACTS_URL = PHP_URL + "getcontacts.php";
        String SET_CORNET = PHP_URL + "pbshortsetting.php";
        String GET_CALL_RECORDS = PHP_URL + "getcalllog.php";
        String RECORDE = PHP_URL + "lastrec.php";
        String FENCE = PHP_URL + "fence.php";
        String RETRIEVE_PASSWORD = PHP_URL + "fetchpwd.php";
        /**
         * Equal to the RESETUSREPWD string further down, since both name resetuserpwd.php.
         */
        String GET_IDENTIFY = PHP_URL + "resetuserpwd.php";

        String MOTIONS_DATA = PHP_URL + "exmotionslim.php";

        /**
         * Equal to the SETTING string above, since both name setting.php; code that compares URLs
         * cannot tell these two apart.
         */
        String SET_BUDDYPHONE = PHP_URL + "setting.php";
        String GET_BUDDYPHONE = PHP_URL + "getdevphone.php";

        String GET_DEVICE_CONFIG = PHP_URL + "getdevconf.php";
        String GET_LOG_DEV = PHP_URL + "getlogdev.php";

        String GET_VOLUME_AND_WATCHOFF = PHP_URL + "getdevprofile.php";//设备常用参数

        String GET_FRIENDS = PHP_URL + "getdevfriend.php";
        String DELETE_FRIEND = PHP_URL + "setdevfriend.php";//删除好友

        String GET_FENCES = PHP_URL + "getdevfence.php";

        String CHECKSEC = PHP_URL + "checksec.php";
        /**
         * The server root with a trailing slash, so a relative path appended to it gives a full
         * address on the same host.
         */
        String RECORDDOWN_URL = SERVER_URL + "/";
        String RESETADMINPWD = PHP_URL + "resetadminpwd.php";
        String RESETUSREPWD = PHP_URL + "resetuserpwd.php";
    }

	/**
	 * Defines only these two platform codes, and they differ from each other.
	 */
	public interface HTTPS_APP_PLATFORM {
		public static final int IOS = 1;
		public static final int ANDROID = 60;
	}

    //http requests and responses var
	public interface HTTPS_TYPE {
		/**
		 * Codes run from 0 to 54 with no gaps or repeats, so each request type has its own value
		 * and can serve as a switch label. A new type needs 55 or higher to stay unique.
		 */
		public static final int REGISTE = 0;
        public static final int LOGIN = 1;
        public static final int LOGOUT = 2;
        public static final int GET_PUSH_MESSAGE = 3;
        public static final int GET_OFFLINE_MESSAGES = 4;
        public static final int GET_DISCOVER_MESSAGE = 5;
        public static final int SET_USER_PASSWORD = 6;
        public static final int GET_LOGIN_INFO = 7;
        public static final int SUBSCRIBE = 8;
        public static final int UNSUBSCRIBE = 9;
        public static final int ADD_FAMILY_MEMBER = 10;
        public static final int DELETE_FAMILY_MEMBER = 11;
        public static final int CHANGE_ADMIN = 12;
        public static final int GET_LAST_POSITION = 13;
        public static final int GET_WAYPOINT_TIMELIST = 14;
        public static final int GET_WAYPOINTS = 15;
        public static final int GET_DEVICE_INFO = 16;
        public static final int GET_FAMILY_MEMBERS = 17;
        public static final int GET_CONTACTS = 18;
        public static final int SET_CONTACT = 19;
        public static final int SET_FENCE = 20;
        public static final int DELETE_FENCE = 21;
        public static final int SET_LOCATE_INTERVAL = 22;
        public static final int SET_FORBID_TO_USE_IN_CLASS = 23;
        public static final int SET_ALARM_CLOCK = 24;
        public static final int SET_POWER_SWITCH = 25;
        public static final int SET_AVATAR = 26;
        public static final int SET_NICKNAME = 27;
        public static final int SET_CHILD_DATA = 28;
        public static final int GET_LAST_MOTION = 29;
        public static final int GET_MOTION_TIMELIST = 30;
        public static final int GET_MOTIONS = 31;
        public static final int GET_CHILD_DATA = 32;
        public static final int GET_DEVICE_CONFIG = 33;
        public static final int GET_FENCES = 34;
        public static final int GET_DEVICE_ALL_PHONEBOOK = 35;
        public static final int GET_DEVICE_FRIEND_LIST = 36;
        public static final int GET_IDENTIFY = 37;
        public static final int SET_IDENTIFY = 38;
        public static final int GET_MOTION_DATA = 39;
        public static final int SET_CORNET = 40;
        public static final int GET_FRIENDS = 41;
        public static final int DELETE_FRIEND = 42;
        public static final int SET_FORBID_SHUTDOWN = 43;
        public static final int SET_AVATAR_AND_NICKNAME = 44;
        public static final int GET_BUDDYPHONE = 45;
        public static final int SET_BUDDYPHONE = 46;
        public static final int SET_VOLUME_AND_WATCH_OFF = 47;
        public static final int GET_VOLUME_AND_WATCH_OFF = 48;
        public static final int GET_CALL_RECORDS = 49;
        public static final int GET_SHORT_NUMBER = 50;
        public static final int SET_SHORT_NUMBER = 51;
        public static final int SET_SHIELD_FRIENDSHIP = 52;
        public static final int NEW_GET_CONTACTS = 53;
        public static final int NEW_SET_CONTACTS = 54;
    }

	/**
	 * Three outcomes for a connection attempt, numbered 0 to 2 and matching the notes beside them.
	 */
	public interface HTTPS_STATE {
		public static final int SUCCESS = 0;//正常连接
		public static final int FAILED = 1;//连接异常
		public static final int TIMEOUT =2;//连接超时
	}

	public interface HTTPS_TIMEOUT {
		/**
		 * The three other timeouts are 60 seconds each, four times this default of 15.
		 */
		public static final int DEFAULT = 15 ;//单位 秒
		public static final int LARGE_DATA = 60 ;//单位 秒,获取大量数据时
		public static final int LAUNCH_TO_GET_TOKEN = 60 ;//单位 秒
		public static final int SYNC_DATA = 60 ;//单位 秒
	}

	public interface HTTPS_RESPONSE_ERROR {

		/**
		 * The four values 0x00 to 0x03 describe client-side outcomes per their notes and sit well
		 * below the server codes that follow.
		 */
		public static final int NONE = 0x00;//无错,初始化状态
		public static final int NETWORK = 0x01;//网络连接异常
		public static final int HTTP_DATA_ERROR = 0x02;//解析数据错误
		public static final int HTTP_TIMEOUT = 0x03;//连接超时

        /********** 对于所有请求的通用返回信息  **************/
        public static final int SEC_ERROR = 0xE5;
        public static final int VER_CODE_ERROR = 0xE4;//验证码错误 ver error
        public static final int SUBSCRIBED_ALREADY = 0xF7;//已在用户列表
        public static final int DEVICE_PWD = 0xF9;
        public static final int UNSUBSCRIBED = 0xFA;//被取消关注了
        public static final int PERIMITION = 0xFB;//该设备未关注该用户
        public static final int OPRATE_FAILED = 0xFC;//批量操作过程中部分失败
        public static final int PARAMETER_ERROR = 0xFD;//参数错误
        public static final int SERVICE_TIME_OUT = 0xFE;//超时
        public static final int DB_ERROR = 0xFF;//服务器数据库错误


        /***************登录相关**************************/
		public static final int SMS_CODE_ERR = 0xF0;//输入短信验证码错误
		public static final int SMS_CODE_TIMEOUT = 0xF1;//短信验证码超时
        public static final int USER_PWD = 0xEF;//用户密码不一致
        public static final int RETRIEVED_PASSWORD_INONEHOUR = 0xEB;//一个小时内发送过重置密码
        public static final int TOKEN_ERROR = 0xEC;//token错误, 同一用户在另一设备登录ID
        public static final int VER_SMS_FAILED = 0xF3;//短信发送失败
        public static final int VER_SMS_NOTFINISH = 0xF2;//短信验证码未完成
		public static final int USER_UNREGISTED = 0xED;//用户未注册

        /*************注册相关***********************/
		public static final int USER_EXISTED = 0xF4;//用户已存在
        public static final int ADDEXISTUSER_SMS_NOTFINISH = 0xE6;//待加入用户短信确认未完成
        public static final int ADDUSER_VER_SMS_NOTFINISH = 0xEA;//待加入用户验证码未完成

        /***********已关注情况下添加用户  ****************/
        public static final int USER_SMS_DIDNOTSEND = 0xF5;//添加待加入用户，待加入用户短信未发送
        public static final int DELUSER_LIST_NOT_FOUND = 0xE7;//未在列表中找到
        public static final int SUBSCRIBED_IN_USERLIST = 0xEE;//已添加过的用户
        public static final int ADDUSER_LIST_FULL = 0xE8;//用户列表已满
        public static final int ADDUSER_ROLE_UNAVAILABLE = 0xE9;//角色列表未集齐

        /********************创建/加入家庭********************/
        public static final int PERIMITION_ADMIN = 0xF8;//只有管理员允许做此操作

        /************************获取离线信息******************************/
        public static final int WAYPOINT_EMPTY = 0x0f6;
	}
}
