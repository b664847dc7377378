/*
 * A small replacement for the ksoap2 library, which the registry does not serve.
 * Written from the calls that com.cynoria.uuzodll.WebService makes; it holds only those members.
 */
package org.ksoap2;

public class SoapEnvelope
{
	//SOAP 1.1 (the only version this replacement speaks)
	public static final int VER11 = 110;
}
