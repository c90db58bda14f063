package com.privatra.pay.bean;

/** The SwiftPass stand-in (com.switfpass.pay) under the name the pay pages use. */
public class RequestMsg extends com.switfpass.pay.bean.RequestMsg {
}
