/*
 * Maps the src attribute of the content element nested in WebHostConfig.
 */
package com.ixlevik.xmlserialize;

import org.simpleframework.xml.Attribute;

public class Content
{
	@Attribute public String src;
}
