/*
 * The defaults describe a call with no error: code 0, an empty message and no SOAP body.
 */
package com.RaltaRo;

import org.ksoap2.serialization.SoapObject;

/**
 * The outcome of one web-service call: the error flag, code and message, or the reply's body.
 */
public class TServiceResponse
{
	public boolean IsError = false;
	public int ErrorCode = 0;
	public String ErrorMessage = "";
	public SoapObject pSoapObject = null;
}
