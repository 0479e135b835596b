/*
 * Runs a Bluetooth serial terminal for an RTK GNSS receiver. onCreate finds the default adapter,
 * and onStart either asks the system to enable Bluetooth or calls SetupChat, which builds the
 * views and an RTKBTChatService wired to mHandler, then auto-connects to the address saved in
 * Allprefs. mHandler runs on the main thread and turns MESSAGE_* codes into title text, list
 * lines, toasts and a saved device address. Each received chunk is also fed to ParseNmea, which
 * carries partial sentences between chunks in HeadStr and keeps the latest fields in NmeaHashMap.
 * SetupChat must run before any send or connect, because those use mChatService without a null
 * check.
 */
package com.lanranex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RTKBTSerial extends Activity {
	//rtk蓝牙串口
	
    // Message types sent from the RTKBTChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * The received text comes in the message Bundle under the key "BTdata", not in obj.
     */
    public static final int MESSAGE_READ = 2;
    /**
     * The sent bytes come as a byte[] in msg.obj and are echoed into the conversation list.
     */
    public static final int MESSAGE_WRITE = 3;
    /**
     * Besides the name, this message is when a freshly chosen BTAddress is saved for auto-connect.
     */
    public static final int MESSAGE_DEVICE_NAME = 4;
    /**
     * The toast text comes in the Bundle under the TOAST key.
     */
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the RTKBTChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // 请求连接设备
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Must differ from REQUEST_CONNECT_DEVICE so onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_ENABLE_BT = 2;//向系统请求打开蓝牙
    
    Context mContext;
    /**
     * Supplies the saved device address and the three base coordinate sets; Alleditor writes the
     * address back.
     */
    SharedPreferences Allprefs;
	SharedPreferences.Editor Alleditor;
	
	
////////////////////UI
	ImageButton ImBack,ImMenu;
	/**
	 * Both popups are built once in InitLayout, and their click listeners are reattached on every
	 * show.
	 */
	SdPopupWindow mMenuPopupWindow,mMenuCmd;//菜单、指令菜单
	//标题
	TextView TitleTextView;
	
//////////////////蓝牙变量
    // Layout Views
    private ListView mConversationView;
    /**
     * Also serves as a display: generated command scripts are written here whether or not they are
     * sent.
     */
    private EditText mOutEditText;
    private Button mSendButton;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Array adapter for the conversation thread
    private ArrayAdapter<String> mConversationArrayAdapter;
    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private RTKBTChatService mChatService = null;
    
    
//////////////硬解析数据部分
    String HeadStr="";//截断尾字符串部分，与下一个字符合并成完整数据
    /**
     * Lives across reads, so a GGA line can be logged with accuracy, speed, bearing and time taken
     * from earlier GST, RMC, VTG or ZDA lines.
     */
    HashMap<String, Object> NmeaHashMap=new HashMap<String, Object>();
    /**
     * Set only when the user picks a device from the list; the local of the same name in onStart
     * shadows it, so an auto-connect leaves it unchanged.
     */
    String BTAddress=null;//蓝牙连接时，获取的地址
    boolean IsDestroyed=false;
    /**
     * Set to 1 when the device list is opened and to 0 on a menu disconnect; state messages from
     * the service do not change it.
     */
    public int BlueConnected=1;//1连接 0断开
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview_rtk_btserial);
        mContext=this;
		Allprefs=new AppUtils(mContext).GetAllprefs();
        Alleditor=Allprefs.edit();
        
        // InitLayout runs first so the title and popups exist before any handler message can touch
        // them.
        InitLayout();
        
        InitBT();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the session
        } else {
            // mChatService stays null until SetupChat runs, so setup and auto-connect happen once
            // per activity instance, not on every onStart.
            if (mChatService == null) {
            	SetupChat();
            	
            	// This address is written only by the MESSAGE_DEVICE_NAME case, after a connection
            	// picked from the device list.
            	String BTAddress=Allprefs.getString(RTKConst.RTK_BT_ADDR, null);
               if(BTAddress!=null){//自动连接
            	   // getRemoteDevice throws IllegalArgumentException if the stored string is not a
            	   // valid Bluetooth address.
            	   BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(BTAddress);
            	   // Attempt to connect to the device
                   mChatService.connect(device);
               }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 只有在状态为none的才开启，其他状态蓝牙管理器已经开启
        if (mChatService != null) {
            if (mChatService.getState() == RTKBTChatService.STATE_NONE) {
                mChatService.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the activity closed before the service stops, so toasts it posts while shutting
        // down are not shown.
        IsDestroyed=true;
        if (mChatService != null)
        	mChatService.stop();
    }
    
    private void InitLayout(){
    	ImBack=(ImageButton)findViewById(R.id.ImBack);
		ImBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImMenu=(ImageButton)findViewById(R.id.ImMenu);
		ImMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPopupWnd(v);
			}
		});
		
		//弹窗
		mMenuPopupWindow=new SdPopupWindow(this, R.layout.mapview_rtk_btpopupwnd);
		//指令弹窗
		mMenuCmd=new SdPopupWindow(this, R.layout.mapview_rtk_btpopupwnd_cmd);
		//标题
		TitleTextView=(TextView)findViewById(R.id.TitleTextView);
    }
    
    
    /**
     * 指令框
     */
    public void ShowCmdWnd(View X){
    	// Shows the popup below the anchor view; the setOnClickListener calls below replace any
    	// listeners set on an earlier show.
    	mMenuCmd.showAsDropDown(X);
    	//tsGNSS-Rover模式框
    	TextView SetTsGnssRoverTextView=(TextView)mMenuCmd.getView(R.id.SetTsGnssRoverTextView);
    	SetTsGnssRoverTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Rover script: for COM1 to COM3 it resets logging and asks for NMEA sentences at
				// ontime 0.1, 0.2 or 1, then selects rover mode and saves the configuration.
				String cmdstr="INTERFACEMODE COM1 AUTO AUTO ON\r\n"  
				+"unlogall com1\r\n"
				+"log com1 gpgga ontime 0.1\r\n"
				+"log com1 gpgst ontime 1\r\n"
				+"log com1 gpgll ontime 0.1\r\n"
				+"log com1 gpgsv ontime 1\r\n"
				+"log com1 gpgrs ontime 1\r\n"
				+"log com1 gprmc ontime 1\r\n"
				+"log com1 gpvtg ontime 1\r\n"
				+"log com1 gpzda ontime 1\r\n"
				+"log com1 gpgsa ontime 1\r\n"
				+"INTERFACEMODE COM2 AUTO AUTO ON\r\n"  
				+"unlogall com2\r\n"
				+"log com2 gpgga ontime 0.1\r\n"
				+"log com2 gpgst ontime 1\r\n"
				+"log com2 gpgll ontime 0.1\r\n"
				+"log com2 gpgsv ontime 1\r\n"
				+"log com2 gpgrs ontime 1\r\n"
				+"log com2 gprmc ontime 1\r\n"
				+"log com2 gpvtg ontime 1\r\n"
				+"log com2 gpzda ontime 1\r\n"
				+"log com2 gpgsa ontime 1\r\n"
				+"INTERFACEMODE COM3 AUTO AUTO ON\r\n"  
				+"unlogall com3\r\n"
				+"log com3 gpgga ontime 0.1\r\n"
				+"log com3 gpgst ontime 1\r\n"
				+"log com3 gpgll ontime 0.1\r\n"
				+"log com3 gpgsv ontime 1\r\n"
				+"log com3 gpgrs ontime 1\r\n"
				+"log com3 gprmc ontime 0.2\r\n"
				+"log com3 gpvtg ontime 1\r\n"
				+"log com3 gpzda ontime 1\r\n"
				+"log com3 gpgsa ontime 1\r\n"
				+"log mode rover\r\n"
				+"saveconfig\r\n";
				
				// The whole script is lowercased, so keywords written in upper case are also sent
				// in lower case.
				cmdstr=cmdstr.toLowerCase();
				sendMessage(cmdstr);
				// sendMessage clears the box after a successful send, so the script is put back
				// here to stay visible; when not connected it is shown without being sent.
				mOutEditText.setText(cmdstr);
				mMenuCmd.dismiss();
			}});
    	
    	//tsGNSS-Base模式框
    	TextView SetTsGnssBaseTextView=(TextView)mMenuCmd.getView(R.id.SetTsGnssBaseTextView);
    	SetTsGnssBaseTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SetBaseCmd();
				mMenuCmd.dismiss();
			}});
    	
    	//追加换行
    	TextView AutoAddTextView=(TextView)mMenuCmd.getView(R.id.AutoAddTextView);
    	AutoAddTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String strmsg=mOutEditText.getText().toString();
        		if(strmsg==null)
        			strmsg="";
        		
        		// sendMessage adds no line ending, so CRLF is appended here to end the typed
        		// receiver command.
        		mOutEditText.setText(strmsg+"\r\n");
        		mMenuCmd.dismiss();
			}});
    }
    
    /**
     * 设置Base
     */
    private void SetBaseCmd(){
    	// Default 2 picks the third saved set; any value outside 0 to 2 leaves all three
    	// coordinates at -255.
    	int PositionType=Allprefs.getInt(GisConst.PositionType, 2);
		double Lat=-255.0,Lng=-255.0,Height=-255.0;
		
		switch(PositionType){
		case 0:
			// Double.valueOf throws on bad text and the catch stops the case there, so if Lat
			// parses but Lng fails, Lng and Height both stay at -255.
			try{Lat=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_B0, BaseCoordConst.BaseCoord_B_Defualt));
			Lng=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_L0, BaseCoordConst.BaseCoord_L_Defualt));
			Height=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_H0, BaseCoordConst.BaseCoord_H_Defualt));
			}catch(Exception ex){}
			break;
		case 1:
			try{Lat=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_B1, BaseCoordConst.BaseCoord_B_Defualt));
			Lng=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_L1, BaseCoordConst.BaseCoord_L_Defualt));
			Height=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_H1, BaseCoordConst.BaseCoord_H_Defualt));
			}catch(Exception ex){}
			break;
		case 2:
			try{Lat=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_B2, BaseCoordConst.BaseCoord_B_Defualt));
			Lng=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_L2, BaseCoordConst.BaseCoord_L_Defualt));
			Height=Double.valueOf(Allprefs.getString(BaseCoordConst.Save_H2, BaseCoordConst.BaseCoord_H_Defualt));
			}catch(Exception ex){}
			break;
		}
		
		// Coordinates are formatted with Double.toString, so 30.5 prints as 30.5 but a magnitude
		// below 0.001 prints in exponent form, such as 1.0E-4.
		String Basecmd=
		"undulation user 0.0\r\n"
		+"saveconfig\r\n"
		+"FIX POSITION "+Lat+" "+Lng+" "+Height+"\r\n"
		+"ECUTOFF BD2 15.0\r\n"
		+"ECUTOFF GPS 15.0\r\n"
		+"ECUTOFF GLONASS 15.0\r\n"
		+"INTERFACEMODE COM1 AUTO AUTO ON\r\n"
		+"unlogall com1\r\n"
		+"LOG COM1 RTCM1074 ONTIME 1\r\n"
		+"LOG COM1 RTCM1084 ONTIME 1\r\n"
		+"LOG COM1 RTCM1124 ONTIME 1\r\n"
		+"LOG COM1 RTCM1005 ONTIME 10\r\n"
		+"INTERFACEMODE COM2 AUTO AUTO ON\r\n"
		+"unlogall com2\r\n"
		+"LOG COM2 RTCM1074 ONTIME 1\r\n"
		+"LOG COM2 RTCM1084 ONTIME 1\r\n"
		+"LOG COM2 RTCM1124 ONTIME 1\r\n"
		+"LOG COM2 RTCM1005 ONTIME 10\r\n"
		+"SAVECONFIG\r\n";
		
		Basecmd=Basecmd.toLowerCase();
		// The script is shown first; a successful sendMessage then clears the box, so it stays
		// visible only when it was not sent.
		mOutEditText.setText(Basecmd);
		// -255 is below every valid latitude and longitude, so a set that was never saved, or
		// failed to parse, is shown but not sent. A height left at the -255 placeholder is too.
		if(Lat<-180||Lng<-180||Height==-255.0)
			Toast.makeText(mContext, "请修改基站坐标值后发送指令", Toast.LENGTH_LONG).show();
		else
			sendMessage(Basecmd);	
    }
	
    /**
     * 菜单弹窗
     * @param X
     */
	private void ShowPopupWnd(View X){
		// The listeners below are rebound on every show of the menu.
		mMenuPopupWindow.showAsDropDown(X);
		//连接框
		TextView ConnectTextView=(TextView)mMenuPopupWindow.getView(R.id.ConnectTextView);
		ConnectTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent serverIntent = new Intent(mContext, RTKDeviceListActivity.class);
				// The chosen address comes back through onActivityResult, which starts the
				// connection.
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				mMenuPopupWindow.dismiss();
				// Set as soon as the list opens, even if the user then cancels it.
				BlueConnected=1;
			}});
		//断开连接	
		TextView CloseTextView=(TextView)mMenuPopupWindow.getView(R.id.CloseTextView);
		CloseTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// mChatService stays non-null after stop, so onStart will not create or
				// auto-connect a new one.
				if (mChatService != null) mChatService.stop();
				mMenuPopupWindow.dismiss();
				BlueConnected=0;
			}});
		
	}

	/**
	 * 获取默认蓝牙
	 */
    private void InitBT(){
    	// Returns null when the device has no Bluetooth hardware.
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.maptxt296, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }
    
    /**
     * 设置蓝牙串口操作UI
     */
    private void SetupChat() {
        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.mapview_rtk_btmsg);
        mConversationView = (ListView) findViewById(R.id.MsgListView);
        mConversationView.setAdapter(mConversationArrayAdapter);

        // Initialize the compose field
        mOutEditText = (EditText) findViewById(R.id.InputEditText);
        // Lets the keyboard's enter key send the text as well as the Send button.
        mOutEditText.setOnEditorActionListener(mWriteListener);

        // Initialize the send button with a listener that for click events
        mSendButton = (Button) findViewById(R.id.SendBtn);
        mSendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Send a message using content of the edit text widget
                String message = mOutEditText.getText().toString();
                // Sends the box text exactly as typed; a line ending must be added through the
                // command menu.
                sendMessage(message);
            }
        });

        // Initialize the RTKBTChatService to perform bluetooth connections
        mChatService = new RTKBTChatService(this, mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }

    /**
     * 发送消息
     * @param message
     */
    private void sendMessage(String message) {
        // 在发送之前确保已经连接到其他设备（3为已连接）
        if (mChatService.getState() != RTKBTChatService.STATE_CONNECTED) {
            Toast.makeText(this, R.string.maptxt297, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 如果发送消息是非空
        if (message.length() > 0) {
            // 获取消息字符串的字节并通知BTChatService写
            byte[] send = message.getBytes();
            mChatService.write(send);

            // 重置输出字符串缓冲区
            mOutStringBuffer.setLength(0);
            // Clears the input only on a real send; an empty message or no connection leaves it
            // untouched.
            mOutEditText.setText(mOutStringBuffer);
        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and may
     * update views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
            	Log.d("蓝牙状态","MESSAGE_STATE_CHANGE: " + msg.arg1);
                switch (msg.arg1) {
                case RTKBTChatService.STATE_CONNECTED://已连接
                	TitleTextView.setText(R.string.maptxt298);
                	TitleTextView.append(mConnectedDeviceName);
                    // A new connection starts with an empty conversation list.
                    mConversationArrayAdapter.clear();
                    break;
                case RTKBTChatService.STATE_CONNECTING://连接中
                	TitleTextView.setText(R.string.maptxt299);
                    break;
                case RTKBTChatService.STATE_LISTEN://监听
                // Listening and idle both show the same not-connected title.
                case RTKBTChatService.STATE_NONE://无
                	TitleTextView.setText(R.string.maptxt293);
                    break;
                }
                break;
            case MESSAGE_WRITE:
            	
                byte[] writeBuf = (byte[]) msg.obj;
                // 构造字节缓冲区产生可读的字符串
                String writeMessage = new String(writeBuf);
                mConversationArrayAdapter.add(mContext.getString(R.string.maptxt300) +"  " + writeMessage);
                break;
            case MESSAGE_READ:
            	String BTdata=msg.getData().getString("BTdata");
            	// Parsing runs before the list append, so NmeaHashMap already holds this chunk's
            	// values when the line appears.
            	ParseNmea(BTdata);
                
                mConversationArrayAdapter.add(mConnectedDeviceName+":  " + BTdata);
                break;
            case MESSAGE_DEVICE_NAME:
                // 保存连接设备的名称
            	mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
            	
            	// BTAddress is non-null only after a pick from the device list, so an auto-connect
            	// rewrites nothing.
            	if(BTAddress!=null){//记录蓝牙地址
            		 Alleditor.putString(RTKConst.RTK_BT_ADDR, BTAddress);
         			// commit writes synchronously, so the address is stored before the next
         			// onStart reads it.
         			Alleditor.commit();
            	}
            	
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.maptxt313) 
                		+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_TOAST:
            	// IsDestroyed is set in onDestroy so toasts posted after the activity has closed are
            	// dropped.
            	if(!IsDestroyed)
            		Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                    Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

   
    /**
     * 完成发送消息屏蔽回车键
     */
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // 软键盘回车键发送消息
            if (actionId == EditorInfo.IME_NULL &&  event.getAction() == KeyEvent.ACTION_UP) {
                String message = view.getText().toString();
                sendMessage(message);
            }
            // Returning true consumes every editor action, which keeps enter from adding a newline
            // to the box.
            return true;
        }
    };
    

    /**
     * 连接结果返回响应
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        	case REQUEST_CONNECT_DEVICE://连接设备
        		if (resultCode == Activity.RESULT_OK) {
               	 String address = data.getExtras()
                       .getString(RTKDeviceListActivity.EXTRA_DEVICE_ADDRESS);
               
                	// Kept so the MESSAGE_DEVICE_NAME case can save it once the receiver's name
                	// arrives.
                	BTAddress=address;
               	
               	 // Get the BLuetoothDevice object
               	 BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
               	 // Attempt to connect to the device
                   mChatService.connect(device);
        		}
            break;
      
        	case REQUEST_ENABLE_BT://打开蓝牙返回点击结果
        		if (resultCode == Activity.RESULT_OK) {
        			// After enabling only the session is set up; the saved-address auto-connect in
        			// onStart is not run here.
        			SetupChat();// bluetooth is now enabled, so set up a chat session
        		} else {
        			// user did not enable Bluetooth or an error occurred
        			Toast.makeText(this, R.string.maptxt306, Toast.LENGTH_SHORT).show();
        			finish();
        		}
        	break;
        }
    }


    /**
	    $GPGGA 定位信息
		$GPGLL 地理定位信息数据
		$GPGSA 当前卫星信息
		$GPGSV 可见卫星信息(卫星方位图数据)
		$GPRMC 最短定位信息，建议接收
		$GPVTG 地面速度信息    * 分隔符需要合并
	*/
    private void ParseNmea(String str){
        // Only '\n' and spaces are removed; '\r' stays at the end of each sentence.
        str=str.replaceAll("\n", "");
    	str=str.replaceAll(" ", "");
    	
        // A chunk not starting with '$' continues the last fragment of the previous chunk, so that
        // fragment is put in front of it.
        if(!str.startsWith("$"))//是否是从第一个字符开头
        	str=HeadStr+str;
    	
        /////分割成字符串数组
        String[] parts=str.split("\\$");
        
        for(int i=0;i<parts.length;i++){
        	HashMap<String, Object> mNmeaHashMap;
        	// split removes the '$', so it is added back; the empty first element becomes a lone
        	// "$" that matches no sentence type.
        	parts[i]="$"+parts[i];
        	
        	// Types are tested by substring in the order GGA, GST, RMC, VTG, ZDA, and the first
        	// match wins; an incomplete last part is tried too, and any exception is caught.
        	if(parts[i].contains("GGA")){//获取精度，定位
        		try{
        			mNmeaHashMap=new NMEA(mContext).GGA(parts[i]);//解析数据
        			NmeaHashMap.put(NMEA.TIME_GGA, mNmeaHashMap.get(NMEA.TIME_GGA));//utc时间
        			NmeaHashMap.put(NMEA.LAT, mNmeaHashMap.get(NMEA.LAT));//纬度
        			NmeaHashMap.put(NMEA.LNG, mNmeaHashMap.get(NMEA.LNG));//经度
        			NmeaHashMap.put(NMEA.ALTITUDE, mNmeaHashMap.get(NMEA.ALTITUDE));//海拔
        			NmeaHashMap.put(NMEA.SATNUM, mNmeaHashMap.get(NMEA.SATNUM));//锁定卫星数
        			NmeaHashMap.put(NMEA.ACCURACY_GGA, mNmeaHashMap.get(NMEA.ACCURACY_GGA));//GGA精度
        			NmeaHashMap.put(NMEA.MODE, mNmeaHashMap.get(NMEA.MODE));//定位模式
        			
        			Log.d("B/L/H", NmeaHashMap.get(NMEA.LAT)+"/"+NmeaHashMap.get(NMEA.LNG)+"/"+NmeaHashMap.get(NMEA.ALTITUDE));
					Log.d("卫星个数", ""+NmeaHashMap.get(NMEA.SATNUM));
					Log.d("定位模式", ""+NmeaHashMap.get(NMEA.MODE));
        			
        			// Once any GST line has been parsed its accuracy is used from then on in place
        			// of GGA's.
        			String accuracy=(String)NmeaHashMap.get(NMEA.ACCURACY);//GST精度
        			if(accuracy==null){
        				 accuracy=(String)NmeaHashMap.get(NMEA.ACCURACY_GGA);//GGA精度
        				 Log.d("精度GGA", accuracy);
        			}else{
        				 Log.d("精度", accuracy);
        			}
        			String speed=(String)NmeaHashMap.get(NMEA.SPEED);//速度
            		if(speed==null)
            			speed="0";
            		Log.d("速度", speed);
            		String bearing=(String)NmeaHashMap.get(NMEA.BEARING);//方位
            		if(bearing==null)
            			bearing="0";
            		Log.d("方位", bearing);
            		// Times are read as epoch milliseconds and formatted in the device's time
            		// zone; a stored "0" prints 19700101--000000 in a UTC zone, and non-numeric
            		// text throws and goes to the catch.
            		String zdaTime=(String)NmeaHashMap.get(NMEA.TIME);
            		if(zdaTime==null){
            			String ggaTime=(String)NmeaHashMap.get(NMEA.TIME_GGA);
            			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd--HHmmss");
            			Log.d("时间GGA",simpleDateFormat.format(new Date(Long.valueOf(ggaTime))));
            		}else{
            			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd--HHmmss");
            			Log.d("时间",simpleDateFormat.format(new Date(Long.valueOf(zdaTime))));
            		}
        		}catch(Exception e){
        			Log.d("RTKSerialGGA--Err", e.toString());
        		}
        	}else if(parts[i].contains("GST")){//获取精度
        		try{
        			// Failures in this and the following branches are swallowed, leaving the
        			// previous stored value in place.
        			mNmeaHashMap=new NMEA(mContext).GST(parts[i]);//解析数据
        			NmeaHashMap.put(NMEA.ACCURACY, mNmeaHashMap.get(NMEA.ACCURACY));
        		}catch(Exception e){
        			
        		}
        	}else if(parts[i].contains("RMC")){//获取方位/速度
        		try{
        			mNmeaHashMap=new NMEA(mContext).RMC(parts[i]);//解析数据
        			NmeaHashMap.put(NMEA.BEARING, mNmeaHashMap.get(NMEA.BEARING));//方位角
        			NmeaHashMap.put(NMEA.SPEED, mNmeaHashMap.get(NMEA.SPEED));//速度
        		}catch(Exception e){
        			
        		}
        	}else if(parts[i].contains("VTG")){//获取方位/速度
        		try{
        			mNmeaHashMap=new NMEA(mContext).VTG(parts[i]);//解析数据
        			// RMC and VTG write the same two keys, so whichever arrived last supplies
        			// bearing and speed.
        			NmeaHashMap.put(NMEA.BEARING, mNmeaHashMap.get(NMEA.BEARING));//方位角
        			NmeaHashMap.put(NMEA.SPEED, mNmeaHashMap.get(NMEA.SPEED));//速度
        		}catch(Exception e){
        			
        		}
        	}else if(parts[i].contains("ZDA")){//获取UTC时间
        		try{
        			mNmeaHashMap=new NMEA(mContext).ZDA(parts[i]);//解析数据
        			NmeaHashMap.put(NMEA.TIME, mNmeaHashMap.get(NMEA.TIME));//时间
        		}catch(Exception e){
        			
        		}
        	}
        }
        
        ////判断最后一个字符是不是$
        if(str.endsWith("$"))
       	 HeadStr="";
        else
       	 HeadStr=parts[parts.length-1];
          
    }
    
}
