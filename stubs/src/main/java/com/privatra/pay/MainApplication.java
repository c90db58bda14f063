package com.privatra.pay;

/** The SwiftPass stand-in (com.switfpass.pay) under the name the pay pages use. */
public class MainApplication extends com.switfpass.pay.MainApplication {
}
