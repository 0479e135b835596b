/*
 * Holds shared preference keys and fixed codes: the String values name SharedPreferences entries,
 * with RTK_BT_ADDR read for auto-connect and written after a device list pick. The int values form
 * two separate code sets, 0 to 3 and 0 to 5, and the floats are default values.
 */
package com.lanranex;

public class RTKConst {
    public static final String RTK_ENABLE="RtkEnable";
    public static final String RTK_SRC="RtkSource";
    public static final String RTK_BT_ADDR="RTK_BT_ADDR";//蓝牙地址
    public static final String RTK_BT_NAME="RTK_BT_NAME";//蓝牙名称
    public static final String RTK_GGA_OUT="RtkGGAOutput";
    public static final String RTK_H="RtkH";
    public static final String RTK_H_ADJ="RtkHAdjust";
    
    ///////////蓝牙指令参数
    public static final String AUTO_ADD_CHK="AutoAddCheckBox";
    
    ///////////固定值
    public static final int RTK_XBWH=2;
    public static final int RTK_TSGNSS=3;
    public static final int RTK_BDBL=1;
    public static final int RTK_NORMAL=0;
    /**
     * A separate code set from the one above, so RTK_SRC_AUTO and RTK_NORMAL are both 0.
     */
    public static final int RTK_SRC_AUTO=0;
    public static final int RTK_SRC_GNSS=1;
    public static final int RTK_SRC_GPS=2;
    public static final int RTK_SRC_BEIDOU=3;
    public static final int RTK_SRC_GLONASS=4;
    public static final int RTK_SRC_GALILEO=5;
    
    
    public static final float RTK_H_DEFAULT = 1.8f;
    public static final float RTK_H_ADJ_DEFAULT = 0.082f;
    
}
