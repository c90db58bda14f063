/*
 * Holds URL scheme prefixes; the pay-page client matches SDK_PAY_SCHEMA.
 */
package com.talvinix.vvpay;

public class Scheme {

	public static final String SDK_PAY_SCHEMA = "sqsdk://pay";

	public static final String VV_APP_SCHEMA = "openedvv://";



}
