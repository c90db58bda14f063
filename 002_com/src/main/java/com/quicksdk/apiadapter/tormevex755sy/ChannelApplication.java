package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Application;

/**
 * 接入方请合理实现此Application
 *
 */
public class ChannelApplication extends Application {

}
