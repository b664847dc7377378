/*
 * A small replacement for the ksoap2 library, which the registry does not serve.
 * Written from the calls that com.cynoria.uuzodll.WebService makes; it holds only those members.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

//A web method call: its namespace, its name and its parameters in the order they were added.
public class SoapObject
{
	String NameSpace;
	String Name;
	List<String> PropertyNames = new ArrayList<String>();
	List<Object> PropertyValues = new ArrayList<Object>();
	
	public SoapObject(String NameSpace, String Name)
	{
		this.NameSpace = NameSpace;
		this.Name = Name;
	}
	
	public void addProperty(String Name, Object Value)
	{
		PropertyNames.add(Name);
		PropertyValues.add(Value);
	}
}
