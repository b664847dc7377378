/*
 * A small replacement for the ksoap2 library, which the registry does not serve.
 * Written from the calls that com.cynoria.uuzodll.WebService makes; it holds only those members,
 * plus the two that HttpTransportSE uses to write the request and read the response.
 *
 * Request:  <soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>
 *           <Method xmlns="ns"><Param1>value1</Param1>...</Method></soap:Body></soap:Envelope>
 * Response: the first child of soap:Body is the method's response element; the text of its first
 *           child element (the result) is what getResponse() returns, verbatim. A soap:Fault throws.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope
{
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	
	//the request (a SoapObject)
	public Object bodyOut;
	
	//true: the parameters are in the method's namespace (the .NET form); false: in no namespace
	public boolean dotNet;
	
	Object Response;
	
	//Version: SoapEnvelope.VER11, the only version spoken here
	public SoapSerializationEnvelope(int Version)
	{
	}
	
	public void setOutputSoapObject(Object SoapObject)
	{
		bodyOut = SoapObject;
	}
	
	//the result text of the last call, or null when the response element has no child
	public Object getResponse()
	{
		return Response;
	}
	
	//the request document, UTF-8
	public byte[] createRequestData() throws IOException
	{
		SoapObject so = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(so.Name).append(" xmlns=\"").append(Escape(so.NameSpace)).append("\">");
		for (int i = 0; i < so.PropertyNames.size(); i++)
		{
			String Name = so.PropertyNames.get(i);
			Object Value = so.PropertyValues.get(i);
			sb.append('<').append(Name).append(dotNet ? "" : " xmlns=\"\"").append('>');
			sb.append(Escape(Value == null ? "" : Value.toString()));
			sb.append("</").append(Name).append('>');
		}
		sb.append("</").append(so.Name).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}
	
	//reads the response document; a soap:Fault or a document without soap:Body throws
	public void parseBody(InputStream in) throws IOException
	{
		Response = null;
		Document doc;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		}
		catch (Exception ex)
		{
			throw new IOException("bad SOAP response: " + ex.getMessage(), ex);
		}
		Element body = FirstChildElement(doc.getDocumentElement());
		while (body != null && !("Body".equals(body.getLocalName()) && ENV.equals(body.getNamespaceURI())))
		{
			body = NextElement(body);
		}
		if (body == null)
		{
			throw new IOException("no soap:Body in the response");
		}
		Element answer = FirstChildElement(body);
		if (answer == null)
		{
			return;
		}
		if ("Fault".equals(answer.getLocalName()) && ENV.equals(answer.getNamespaceURI()))
		{
			throw new IOException("SOAP fault: " + answer.getTextContent());
		}
		Element result = FirstChildElement(answer);
		if (result != null)
		{
			Response = result.getTextContent();
		}
	}
	
	static Element FirstChildElement(Node parent)
	{
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
		{
			n = n.getNextSibling();
		}
		return (Element) n;
	}
	
	static Element NextElement(Node node)
	{
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
		{
			n = n.getNextSibling();
		}
		return (Element) n;
	}
	
	static String Escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
