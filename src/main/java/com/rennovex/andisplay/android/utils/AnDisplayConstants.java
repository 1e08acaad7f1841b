/*
 * Protocol and configuration constants: byte codes for client types, command types, request and
 * command identifiers, responses, device roles and receiver models, plus string keys, port
 * numbers, touch modes, device statuses and connection-history states. Fields in an interface are
 * implicitly public static final, so any class can use them by name. Several groups reuse the same
 * numbers, so a value only has meaning together with the group it is read against.
 */
package com.rennovex.andisplay.android.utils;

public interface AnDisplayConstants {

//**************************** CLIENT TYPE **************************************
    byte CLIENT_TYPE_DONGLE = 1;
    /**
     * Client types run from 1 to 5. CLIENT_OS_TYPE_* below is a separate numbering, so 3 is
     * CLIENT_TYPE_PC here but CLIENT_OS_TYPE_MAC there.
     */
    byte CLIENT_TYPE_WIFI = 2;
    byte CLIENT_TYPE_PC = 3;
    byte CLIENT_TYPE_ANDROID = 4;
    byte CLIENT_TYPE_AIRPLAY = 5;

    //**************************** NAME LENGTH **************************************
    int LENGTH_CONTROL_DATA = 16;
    int LENGTH_REQUEST_VAL = 12;

    //**************************** CLIENT VALUES **************************************
    byte RESPONSE_OK = 1;
    /**
     * RESPONSE_FAIL is 0, the same as REQUEST_PING and ID_UNKNOW. REC_NOT_AUTHORIZED_ACCESS (23)
     * and REC_WAIT_AUTHORIZE (24) equal REQUEST_GET_APP_ADDRESS and REQUEST_KEY_FRAME.
     */
    byte RESPONSE_FAIL = 0;
    byte REC_NOT_AUTHORIZED_ACCESS = 23;
    byte REC_WAIT_AUTHORIZE = 24;
//**************************** CLIENT VALUES **************************************

    //**************************** CMD TYPE **************************************
    byte CMD_TYPE_REQUEST = 1;
    /**
     * Command types run from 1 to 4 and overlap the client-type numbers, so the field position
     * decides which set applies.
     */
    byte CMD_TYPE_RESPONSE = 2;
    byte CMD_TYPE_COMMAND = 3;
    byte CMD_TYPE_RESULT = 4;
//**************************** CMD TYPE **************************************

    //**************************** CLIENT CMD **************************************
    byte REQUEST_PING = 0;
    /**
     * Request codes 0 through 17 are consecutive.
     */
    byte REQUEST_SEND = 1;
    byte REQUEST_STOP = 2;
    byte REQUEST_GET_ONLINE_STATUS = 3;
    byte REQUEST_GET_AMOUNT_TRANSMITTER = 4;
    byte REQUEST_GET_IP_OF_TRANSMITTER = 5;
    byte REQUEST_GET_AMOUNT_DISPLAY = 6;
    byte REQUEST_GET_IP_OF_DISPLAY = 7;
    byte REQUEST_FORCE_SEND = 8;
    byte REQUEST_GET_DEV_STATUS = 9;
    byte REQUEST_GET_HOST_IP = 10;
    byte REQUEST_SET_HOST = 11;
    byte REQUEST_SET_TOUCH = 12;
    byte REQUEST_SET_DISPLAY_SIZE = 13; // 设置接收端显示一个横竖屏旋转
    byte REQUEST_GET_APP_VERSION = 14; // 获取APP最新版本
    byte REQUEST_SET_DEV_NAME = 15;
    byte REQUEST_ADD_DEV_NAME_TAIL = 16;//请求服务端获取dev_name尾部的字符串
    byte REQUEST_SET_TOUCH_MODE = 17;
//**************************** CLIENT CMD **************************************

    byte REQUEST_GESTURE = 18;
    /**
     * From 18 on, the numbering has gaps: 33, 34, 36, 42–44, 49–52 and 56–63 are unassigned, and
     * it then jumps to 64, 67 and 100.
     */
    byte REQUEST_GET_HOST_TYPE = 19;
    byte REQUEST_SYNC_CLIENT_TYPE = 20;
    byte REQUEST_SYNC_CLIENT_VERSION = 21;
    byte REQUEST_SYNC_CLIENT_CODE = 22;
    byte REQUEST_GET_APP_ADDRESS = 23;
    byte REQUEST_KEY_FRAME = 24;
    byte REQUEST_GET_AUTHENTICATION_TYPE = 25;
    byte REQUEST_AUTHENTICATE = 26; // 认证请求
    byte REQUEST_GET_ROTATION_DEGREE = 27; // 获取当前服务连接的终端屏幕旋转角度
    /**
     * These two carry the COMMAND_ prefix but take 28 and 29 in the request numbering.
     */
    byte COMMAND_INVALIDATE_AUTHENTICATION = 28; // 认证失效命令
    byte COMMAND_SCREEN_ROTATION_CHANGED = 29; // 客户端屏幕旋转触发的命令
    byte REQUEST_GET_BLUETOOTH_ADDRESS = 30; // 请求获取蓝牙设备地址
    byte REQUEST_OPEN_BLUETOOTH = 31; // 请求打开蓝牙
    byte REQUEST_SEND_LONG_PRESS = 32; // 请求当前投屏长按上一页PPT
    byte REQUEST_AUTHORIZE_PIN_CODE = 35; // 请求蓝牙服务端配对码
    byte REQUEST_DISCONNECT_BLUETOOTH = 37;
    byte REQUEST_UPDATE_FRAME_RATE = 38; // 请求更新帧率
    byte REQUEST_GET_RECEIVER_INFO = 39; // 请求获取接收器信息
    byte REQUEST_SYNC_PARAMETER_BEGIN = 40; // 请求同步客户端信息
    byte REQUEST_SYNC_PARAMETER_END = 41;
    byte REQUEST_ANNOTATION_START = 45;
    byte REQUEST_ANNOTATION_STOP = 46;
    byte REQUEST_LINK_MICROPHONE_START = 47;
    byte REQUEST_LINK_MICROPHONE_STOP = 48;
    byte REQUEST_UPDATE_AUDIO_VOLUME = 53;
    byte REQUEST_UPDATE_CLIENT_ROTATION_DEGREE = 54; // 更新客户端屏幕旋转角度的请求
    byte REQUEST_CANCEL_AUTHORIZE_WAITING = 55;
    /**
     * 0x40 is 64, written in hex unlike its neighbours.
     */
    byte REQUEST_SYNC_TIMESTAMP = 0x40;
    byte REQUEST_UPDATE_LOCK_STATE = 67;
    byte REQUEST_CHECK_FUNCTIONS = 100;

    /**
     * Values above 0x7F need the (byte) cast, which wraps them negative: 0x96 becomes -106, 0x88
     * becomes -120 and 0xED becomes -19. So compare a received byte with the constant, not with
     * the bare literal: a byte holding -106 is not equal to the int 0x96.
     */
    byte REQUEST_SNAPSHOT = (byte) 0x96; // 以下为安卓独有的请求

    byte REQUEST_MIRROT_STAR_DISPLAY_FAILED = (byte) 0xED;

    byte REQUEST_MIRROR_STAR_DISPLAY_BUT_FORBIT = (byte) 0xEE;

    byte REQUEST_MIRROT_STAR_DISPLAY = (byte) 0x88;

    /**
     * The codes 0x82 to 0x8A are listed out of numeric order, and each is negative once cast to
     * byte.
     */
    byte REQUEST_STOP_CURRENT_MIRROR = (byte) 0x83;

    byte REQUEST_SERVER_MIRROR_SHARE = (byte) 0x82;

    byte REQUEST_SCREEN_CAPTURE = (byte) 0x89;

    byte REQUEST_SEND_KEY_CONTROL_EVENT_CMD = (byte) 0x8A;

    byte REQUEST_FORCE_OLDEST_MIRROR_STOP = (byte) 0x86; // 强制最古老投屏

    byte REQUEST_STOP_MIRROR_SERVICE = (byte) 0x87; // 仅仅停止服务

    byte REQUEST_SEND_BACK_KEYEVENT = (byte) 0x85; // 返回键

    byte REQUEST_SEND_HOME_KEYEVENT = (byte) 0x84;

    /*********************************************COMMAND TYPE ****************************************/
    byte COMMAND_AUTHORIZE_RESULT = 0x60;

    byte COMMAND_ANNOTATION_START = 0x6D;
    byte COMMAND_ANNOTATION_STOP = 0x6C;

    /**
     * 0x81 and 0x80 wrap to -127 and -128 as bytes.
     */
    byte COMMAND_SET_KEY_STATUS = (byte) 0x81;
    byte COMMAND_SET_DEVICE_STATUS = (byte) 0x80;

    //**************************** CLIENT TYPE **************************************
    byte CLIENT_OS_TYPE_WINDOWS = 1;
    byte CLIENT_OS_TYPE_ANDROID = 2;
    byte CLIENT_OS_TYPE_MAC = 3;
    byte CLIENT_OS_TYPE_IOS = 4;

    /**
     * Role identifiers run from 0 to 4, with 0 for an unknown role.
     */
    byte ID_UNKNOW=0;
    byte MAST_DISPLAY=1;
    byte SLAVE_DISPLAY=2;
    byte HOST_TRANSMITTER=3;
    byte NORMAL_TRANSMITTER=4;
    //*************************** RECEIVER TYPE *****************************************
    byte RECEIVER_TYPE_NORMAL = 1;
    byte RECEIVER_TYPE_3229 = 2;
    byte RECEIVER_TYPE_3288 = 3;
    byte RECEIVER_TYPE_648 = 4;
    byte RECEIVER_TYPE_828 = 5;
    byte RECEIVER_TYPE_838 = 6;
    byte RECEIVER_TYPE_811 = 7;
    byte RECEIVER_TYPE_3399 = 8;
    byte RECEIVER_TYPE_WINDISPLAY = 9;
    byte RECEIVER_TYPE_SDK_NORMAL = 10;
    byte RECEIVER_TYPE_SDK_ALIOS = 11;
    byte RECEIVER_TYPE_2861 = 12;
    byte RECEIVER_TYPE_3566 = 13;
    byte RECEIVER_TYPE_3568 = 14;
    byte RECEIVER_TYPE_9632_AN9 = 15;
    byte RECEIVER_TYPE_LINUXDISPLAY = 16;
    byte RECEIVER_TYPE_3036 = 17;
    byte RECEIVER_TYPE_FREE_APP = 18; //免费版本投屏程序
    byte RECEIVER_TYPE_NEED_X264_PLATFORM = 19;
    byte RECEIVER_TYPE_HK2853 = 20;
    byte RECEIVER_TYPE_ZHIYUAN_TV = 21;
    byte RECEIVER_TYPE_VISTENG_V100_AN14 = 22;
    byte RECEIVER_TYPE_FREEDOM = 23;
    byte RECEIVER_TYPE_LANGO_8195 = 24;
    byte RECEIVER_TYPE_MAC_OSX = 32;
    byte RECEIVER_TYPE_SHIJINDA_TV = 33;
    byte RECEIVER_TYPE_FREE_MILAN_RK3566_B = 34; // RK3566投屏板块支持B型机

    //*************************** RECEIVER TYPE *****************************************

    String KEY_AUTO_SHARE = "auto_share";
    /**
     * 屏幕捕获标志
     */
    String KEY_FROM_CAST = "from_cast";
    /**
     * 设置页请求diplayTV标志
     */
    String KEY_FROM_SCAN = "from_scan";

    /**
     * Plain string keys. Changing a value breaks any lookup that still uses the old text.
     */
    String KEY_REMOTE_IP = "remote_ip";

    String KEY_REMOTE_PIN = "remote_pin";

    String KEY_REMOTE_NAME = "remote_name";

    String KEY_REMOTE_VERSION = "remote_version";

    String KEY_MEDIA_TYPE = "media_type";

    /**
     *  设备状态发送端与接收端都支持与兼容
     */
    byte DEVICE_STATUS_READY = 0x06;
    /**
     * Status values 0x06 and 0x07 are 6 and 7.
     */
    byte DEVICE_STATUS_SENDING = 0x07;

    /**
     * Ports 11101 to 11107 are consecutive, then 11110 and 11111 follow; 11108 and 11109 are
     * unused here.
     */
    int TOUCH_PORT = 11101;
    int CONTROL_PORT = 11102;
    int AUDIO_PORT = 11103;
    int VIDEO_PORT = 11104;
    int PORT_BROADCAST = 11105;
    /** The play-control channel (BroadcastControlClient): the box's files, player and playlists. */
    int PLAY_CONTROL_PORT = 11106;
    int MIRROR_PORT = 11107;
    int MIRROR_TOUCH_PORT = 11110;
    int MIRROR_TOUCH_REMOTE_PORT = 11111;
    int FLAG_HINT_WAS_SHOW = 0x01;

    /**
     * Touch modes are ints 0 to 2, not bytes like the protocol codes above.
     */
    int TOUCH_MODE_NORMAL = 0;
    int TOUCH_MODE_PPT = 1;
    int TOUCH_MODE_USER_DEFINE = 2;

    /**
     * 连接历史中的连接状态
     */
    int STATUS_UNKNOW = 0;
    /**
     * History states run from 0 to 3, with 0 for an unknown state.
     */
    int STATUS_DISCONNECTED = 1;
    int STATUS_CONNECTED = 2;
    int STATUS_FORCE_CONNECTED = 3;

    /**
     * Gesture values 1 and 2 are ints, separate from REQUEST_GESTURE (18).
     */
    int GESTURE_PPT_PAGEDOWN = 0x01; // 手势ppt下翻页
    int GESTURE_PPT_PAGEUP = 0x02; // 手势ppt上翻页

}
