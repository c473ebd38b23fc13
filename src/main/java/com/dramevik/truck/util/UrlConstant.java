/*
 * Holds the server base URLs, each built as the host plus the version path, and a help page URL.
 */
package com.dramevik.truck.util;

public class UrlConstant {

  public static String VERSION_NO = "/201";
  public static String BASE_URL = "https://agent.freight.example" + VERSION_NO;
  public static String TONGJI_URL ="https://agent.freight.example"+VERSION_NO;
	
  public static String TIKUAN_INSTRUCTION = "http://www.freight.example/price.html"; 

}
