/*
 * Carries a cast event: type holds one of the codes below, and the three untyped arguments ride
 * along with it.
 */
package com.rennovex.andisplay.android.events;

public class CastEvent {
    //event type
    public static final int CAST_SERVER_INFO_COMMAND = 101;   //获取到服务端信息
    public static final int CAST_CONNECT_SERVER_FAILED = 105;  //与服务端连接错误
    public static final int CAST_ERROR_PIN_CODE_NOT_EXIST = 104;  //输入Pin码不正确
    public int type;
    public Object arg1;
    public Object arg2;
    public Object arg3;
}
