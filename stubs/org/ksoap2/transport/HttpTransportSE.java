/*
 * A small replacement for the ksoap2 library, which the registry does not serve.
 * Written from the calls that com.cynoria.uuzodll.WebService makes; it holds only those members.
 * call() POSTs the envelope's request (SOAP 1.1: text/xml, quoted SOAPAction header) over
 * HttpURLConnection and hands the response to the envelope. HTTP status other than 200, an I/O
 * error or a SOAP fault throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import android.util.Log;

public class HttpTransportSE
{
	String Url;
	
	//true: the request and the HTTP status are written to the log
	public boolean debug;
	
	public HttpTransportSE(String Url)
	{
		this.Url = Url;
	}
	
	public void call(String SoapAction, SoapSerializationEnvelope Envelope) throws IOException
	{
		byte[] request = Envelope.createRequestData();
		HttpURLConnection conn = (HttpURLConnection) new URL(Url).openConnection();
		try
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + SoapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			if (debug)
			{
				Log.d("HttpTransportSE", SoapAction + " -> HTTP " + status + "\n" + new String(request, "UTF-8"));
			}
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + status + " from " + Url);
			}
			InputStream in = conn.getInputStream();
			try
			{
				Envelope.parseBody(in);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}
	}
}
