package com.lanranex;

//Bluetooth module, such as message definition
public class BtConst { 
    // Message types sent from the Bluetooth Service Handler
    public static final int MSG_BT_GOT_DATA = 305;
    public static final int MSG_BT_FINISHED = 306;
    public static final int MSG_BT_LOG_MESSAGE =304;//工程模式

    //diff message
    public static final int MSG_NETWORK_GOT_DATA = 301;
    public static final int MSG_NETWORK_FINISHED= 303;
    public static final int MSG_NETWORK_CONNECT= 308;
    public static final int MSG_NETWORK_SEND_DATA=307;
    public static final int MSG_NETWORK_NO_DIFF=309; //no diff data come in
    public static final int MSG_NETWORK_TIMEOUT=302;
    
    //初始化连接中心网络
    public static final int MSG_INIT_CONNECT = 311;
    
    //DIFF中心位置解算返回
    public static final int DIFF_RESULT = 310;

    
    // Bluetooth module data stream and diff data stream
    public static final String BT_DATA_Send ="Bt_Data_Send";
    public static final String BT_DATA_Recv ="Bt_Data_Received";
    public static final String BT_DATA = "Bt_Data";
    public static final String DIFF_DATA = "Diff_Data";

    //timer module
    public static final int MSG_TIMER_TICK = 300;
    
}
