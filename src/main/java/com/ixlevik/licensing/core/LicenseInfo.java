/*
 * Holds the parsed license or trial state that LicenseManager fills and returns.
 */
package com.ixlevik.licensing.core;

import java.util.Date;

public class LicenseInfo
{
  public boolean fromServer = false;
  public Date expiryDate = null;
  public Date cutoffDate = null;
  public boolean trial = false;
  public Date installDate = null;
}
