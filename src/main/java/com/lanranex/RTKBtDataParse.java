/*
 * Stores a Bundle passed to its constructor and defines nothing else.
 */
package com.lanranex;

import android.os.Bundle;

public class RTKBtDataParse {
//RTK蓝牙定位接收数据解析
	
	 Bundle bundle;
    public RTKBtDataParse(Bundle bundle){
      	this.bundle=bundle;
    }
    
}
