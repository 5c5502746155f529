/*
 * Checks, stores and reports an app license that is kept as an encrypted, hex-encoded serial in
 * the "licensing" shared preferences. Without a valid license it falls back to a 30-day trial
 * measured from the earliest known install date. storeSerial and resetLicense decrypt and check
 * incoming server messages, then write or remove the "Serial" entry. isLicenseValid, loadLicense
 * and loadLicenseState later decrypt that entry and split it on "|" into seven tokens. Failures
 * are recorded in lastErrorCode for getLastErrorCode, and every preference write is committed and
 * followed by a BackupManager change notice.
 */
package com.ixlevik.licensing.core;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class LicenseManager
{
  /**
   * Per-instance result of the last operation, 0 on success. Most operations reset it first, so it
   * must be read before the next call.
   */
  private int lastErrorCode;
  /**
   * Held statically, so all instances share it; the shown code only stores and returns it.
   */
  private static String deviceKey;

  public static String getDeviceKey()
  {
    return deviceKey;
  }

  public static void setDeviceKey(String deviceKey)
  {
    LicenseManager.deviceKey = deviceKey;
  }

  /**
   * Uses the last-modified time of the installed package file. A missing package or file gives
   * null.
   */
  private Date getApkModifiedDate(PackageManager pm, String packageName)
  {
    try
    {
      ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
      File file = new File(ai.sourceDir);
      if (file.exists())
      {
        return new Date(file.lastModified());
      }
      return null;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return null;
    }

  }

  /**
   * getOrCreateFirstRunDate never returns null, so this result is never null even when the other
   * two sources fail. The trial day counts rely on that.
   */
  private Date getEarliestKnownDate(PackageManager pm, String packageName, Context context)
  {
    Date[] dates = {getOrCreateFirstRunDate(context), getFirstInstallDate(pm, packageName), getApkModifiedDate(pm, packageName)};
    return earliestOf(dates);
  }

  /**
   * The first loop takes the first non-null entry as the candidate and steps past it; the second
   * loop keeps any earlier date. For {null, d2, d1} with d1 before d2 the result is d1. An
   * all-null array returns null.
   */
  private Date earliestOf(Date... dates)
  {
    Date candidate = null;
    int i = 0;
    for (; i < dates.length; i++)
    {
      if (dates[i] != null)
      {
        candidate = dates[i];
        ++i;
        break;
      }
    }

    if (candidate == null)
    {
      return candidate;
    }

    // Compare the remaining dates after the first non-null one.
    for (; i < dates.length; i++)
    {
      if (dates[i] != null && dates[i].compareTo(candidate) < 0)
      {
        candidate = dates[i];
      }
    }
    return candidate;
  }

  /**
   * Reads firstInstallTime reflectively, so any lookup or access failure yields null instead of
   * throwing.
   */
  private Date getFirstInstallDate(PackageManager pm, String packageName)
  {
    try
    {
      PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      Field f = PackageInfo.class.getField("firstInstallTime");
      long timestamp = f.getLong(packageInfo);
      return new Date(timestamp);
    }
    catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException e)
    {
    }
    return null;
  }

  /**
   * A stored value of 0 means no first-run date exists yet. In that case the current time is
   * written synchronously with commit and returned, so the first call on a device fixes the date
   * for all later calls.
   */
  private Date getOrCreateFirstRunDate(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);

    Long firstRunDate = prefs.getLong("FirstRunDate", 0);
    Date ret = null;
    if (firstRunDate == 0)
    {
      SharedPreferences.Editor editor = prefs.edit();
      ret = Calendar.getInstance().getTime();
      editor.putLong("FirstRunDate", ret.getTime());
      editor.commit();

      BackupManager bkm = new BackupManager(context);
      bkm.dataChanged();
    }
    else
    {
      ret = new Date(firstRunDate);
    }

    return ret;
  }

  /**
   * Unlike loadLicenseState, this does not check the package, device or dates against now; it only
   * decodes the stored serial. With no serial it returns a trial whose expiry comes from
   * DateUtils.addDays on the install date with 30. Any decrypt, token-count or date failure
   * returns null with the matching error code.
   */
  public LicenseInfo loadLicense(Context context)
  {
    LicenseInfo licenseInfo = new LicenseInfo();

    SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);
    String encodedSerial = prefs.getString("Serial", null);
    // installDate is filled for both licensed and trial results.
    licenseInfo.installDate = getEarliestKnownDate(context.getPackageManager(), "com.ixlevik.connectbot", context);

    lastErrorCode = 0;
    if (encodedSerial != null)
    {
      byte[] decodedInput = CryptoUtil.fromHex(encodedSerial);
      byte[] output = null;
      try
      {
        output = CryptoUtil.decrypt(decodedInput, "LICENSE_PASSPHRASE_PLACEHOLDER");
      }
      catch (Exception e)
      {
        lastErrorCode = 107; // serial decrypt error
        return null;
      }
      String serial = new String(output);
      // Token 4 holds the expiry and token 5 the upgrade cutoff, each as MM/dd/yyyy or empty. An
      // empty token leaves the matching field null.
      String[] tokens = serial.split("\\|");
      if (tokens.length == 7)
      {
        String expiryDateToken = tokens[4];
        if (expiryDateToken.isEmpty() == false)
        {
          try
          {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            licenseInfo.expiryDate = format.parse(expiryDateToken);
          }
          catch (ParseException e)
          {
            lastErrorCode = 105; // expiry date parse error
            return null;
          }
        }

        String cutoffDateToken = tokens[5];
        if (cutoffDateToken.isEmpty() == false)
        {
          try
          {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            licenseInfo.cutoffDate = format.parse(cutoffDateToken);
          }
          catch (ParseException e)
          {
            lastErrorCode = 106; // cutoff date parse error
            return null;
          }
        }

        licenseInfo.fromServer = prefs.getBoolean("LicenseIsFromServer", false);
      }
      else
      {
        lastErrorCode = 100; // wrong token count
        return null;
      }
    }
    else
    {
      licenseInfo.trial = true;
      licenseInfo.expiryDate = DateUtils.addDays(licenseInfo.installDate, 30);
    }

    return licenseInfo;
  }

  /**
   * Joins an optional device key, the package name, a fixed version string, the device's Android
   * ID and the expiry value with "|", then encrypts and hex-encodes the result. Without a device
   * key the string has four fields instead of five. A null Android ID is concatenated as the text
   * "null". If encryption throws, the method returns "" with code 108.
   */
  @SuppressLint({"HardwareIds"})
  public String buildSerial(Context context, long expiry, String deviceKey)
  {
    String result = "";
    if ((deviceKey != null) && (deviceKey.isEmpty() == false))
    {
      result = result + deviceKey;
      result = result + "|";
    }
    result = result + "com.ixlevik.connectbot";
    result = result + "|";
    result = result + "2.7.020";

    result = result + "|";
    String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
    result = result + android_id;

    result = result + "|";
    result = result + Long.toString(expiry);

    lastErrorCode = 0;
    try
    {
      byte[] encrypted = CryptoUtil.encrypt(result.getBytes(), "LICENSE_PASSPHRASE_PLACEHOLDER", false);
      result = CryptoUtil.toHex(encrypted);
    }
    catch (Exception e)
    {
      lastErrorCode = 108; // serial encrypt error
      return "";
    }

    return result;
  }

  /**
   * The decrypted message must be a single token equal to 2000. Only then is the stored serial
   * removed and the server flag cleared, after which loadLicense falls back to trial state.
   */
  public boolean resetLicense(String startupMessage, Context context)
  {
    byte[] decodedInput = CryptoUtil.fromHex(startupMessage);
    byte[] output = null;
    lastErrorCode = 0;
    try
    {
      output = CryptoUtil.decrypt(decodedInput, "LICENSE_PASSPHRASE_PLACEHOLDER");
    }
    catch (Exception e)
    {
      lastErrorCode = 107; // decrypt error
      return false;
    }
    String startupMsgSerial = new String(output);
    String[] tokens;

    tokens = startupMsgSerial.split("\\|");
    if (tokens.length != 1)
    {
      lastErrorCode = 100; // wrong token count
      return false;
    }

    if (tokens[0].equals(Integer.toString(2000)))
    {
      SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("LicenseIsFromServer", false);
      editor.remove("Serial");
      editor.commit();

      BackupManager bkm = new BackupManager(context);
      bkm.dataChanged();
      return true;
    }
    else
    {
      lastErrorCode = 111; // result not ok
      return false;
    }
  }

  /**
   * Decrypts a server response and, if its fields match this package and device, stores a hex
   * serial in the seven-token layout that isLicenseValid expects. In the trial path the response
   * carries a leading result code, so each field sits one place later (package at 1, Android ID at
   * 3), and tokens 1..7 are re-encrypted as the stored serial. In the other path the message
   * already is a serial and is stored unchanged. isTrial is saved as the LicenseIsFromServer flag.
   */
  @SuppressLint({"HardwareIds"})
  public boolean storeSerial(String startupMessage, Context context, boolean isTrial, long expiry)
  {
    byte[] output = null;
    try
    {
      byte[] decodedInput = CryptoUtil.fromHex(startupMessage);
      output = CryptoUtil.decrypt(decodedInput, "LICENSE_PASSPHRASE_PLACEHOLDER");
    }
    catch (Exception e)
    {
      lastErrorCode = 107; // serial decrypt error
      return false;
    }
    String response = new String(output);
    String[] tokens;

    lastErrorCode = 0;
    tokens = response.split("\\|");
    if (isTrial == true)
    {
      if (tokens.length == 8 || tokens.length == 2)
      {
        if (tokens[0].equals(Integer.toString(2000)) == false)
        {
          lastErrorCode = 109; // result not ok
          return false;
        }

        // Token 4 may hold extra parts after "~". Only the first part is parsed as a long, and it
        // must equal the expiry the caller requested; a non-numeric value throws
        // NumberFormatException out of this method.
        String[] tobj = tokens[4].split("~");
        String exp = tobj[0];
        long expp = Long.parseLong(exp);
        if (expiry != expp)
        {
          lastErrorCode = 110; // expiry mismatch
          return false;
        }

      }
      else
      {
        lastErrorCode = 100; // wrong token count
        return false;
      }

      if (tokens[1].equals("com.ixlevik.connectbot") == false)
      {
        lastErrorCode = 101; // package name mismatch
        return false;
      }

      String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
      if (tokens[3].equals(androidId) == false)
      {
        lastErrorCode = 102; // android id mismatch
        return false;
      }

      // Re-encrypt the serial part (tokens 1..7) without the leading result code.
      String serial = TextUtils.join("|", Arrays.copyOfRange(tokens, 1, 8));
      try
      {
        output = CryptoUtil.encrypt(serial.getBytes(), "LICENSE_PASSPHRASE_PLACEHOLDER", false);
        startupMessage = CryptoUtil.toHex(output);
      }
      catch (Exception e)
      {
        lastErrorCode = 108; // serial encrypt error
        return false;
      }
    }
    else
    {
      if (tokens.length != 7)
      {
        lastErrorCode = 100; // wrong token count
        return false;
      }

      if (tokens[0].equals("com.ixlevik.connectbot") == false)
      {
        lastErrorCode = 101; // package name mismatch
        return false;
      }

      String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
      if (tokens[2].equals(androidId) == false)
      {
        lastErrorCode = 102; // android id mismatch
        return false;
      }
    }

    // Reached only after every check has passed, so a rejected message never overwrites an
    // existing serial.
    SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("Serial", startupMessage);
    editor.putBoolean("LicenseIsFromServer", isTrial);
    editor.commit();

    BackupManager bkm = new BackupManager(context);
    bkm.dataChanged();
    return true;
  }

  public int getLastErrorCode()
  {
    return lastErrorCode;
  }

  /**
   * Runs the full isLicenseValid check first and decodes the serial only when that passes.
   * Otherwise the trial applies, counting whole elapsed days since the earliest known date with
   * truncation. So 30 days and 23 hours counts as 30 and still gives a trial, while 31 days
   * returns null. In that case lastErrorCode keeps whatever isLicenseValid set, or 0 when no
   * serial is stored.
   */
  public LicenseInfo loadLicenseState(Context context)
  {
    LicenseInfo licenseInfo = new LicenseInfo();

    PackageManager pm = context.getPackageManager();
    licenseInfo.installDate = getEarliestKnownDate(pm, "com.ixlevik.connectbot", context);

    lastErrorCode = 0;
    if (isLicenseValid(context) == true)
    {
      SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);
      String encodedSerial = prefs.getString("Serial", null);
      byte[] decodedInput = CryptoUtil.fromHex(encodedSerial);
      byte[] output = null;
      try
      {
        output = CryptoUtil.decrypt(decodedInput, "LICENSE_PASSPHRASE_PLACEHOLDER");
      }
      catch (Exception e)
      {
        lastErrorCode = 107; // serial decrypt error
        return null;
      }
      String serial = new String(output);
      String[] tokens = serial.split("\\|");
      if (tokens.length == 7)
      {
        String expiryDateToken = tokens[4];
        if (expiryDateToken.isEmpty() == false)
        {
          try
          {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            licenseInfo.expiryDate = format.parse(expiryDateToken);
          }
          catch (ParseException e)
          {
            lastErrorCode = 105; // expiry date parse error
            return null;
          }
        }

        String cutoffDateToken = tokens[5];
        if (cutoffDateToken.isEmpty() == false)
        {
          try
          {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            licenseInfo.cutoffDate = format.parse(cutoffDateToken);
          }
          catch (ParseException e)
          {
            lastErrorCode = 106; // cutoff date parse error
            return null;
          }
        }

        licenseInfo.fromServer = prefs.getBoolean("LicenseIsFromServer", false);
        return licenseInfo;
      }
      else
      {
        lastErrorCode = 100; // wrong token count
        return null;
      }
    }
    else
    {
      Date installDate = getEarliestKnownDate(pm, "com.ixlevik.connectbot", context);
      Date now = Calendar.getInstance().getTime();

      Calendar cal = Calendar.getInstance();
      cal.setTime(installDate);
      long installDateVal = cal.getTimeInMillis();
      cal = Calendar.getInstance();
      cal.setTime(now);
      long nowVal = cal.getTimeInMillis();
      // Dividing by the milliseconds in a day truncates, so partial days are not counted.
      long difDays = (nowVal - installDateVal) / 86400000;
      if (difDays > 30L)
      {
        return null;
      }

      licenseInfo.trial = true;
      licenseInfo.expiryDate = DateUtils.addDays(installDate, 30);
    }
    return licenseInfo;
  }

  /**
   * Encrypts the string's platform-default bytes and hex-encodes them, giving "" and code 108 on
   * failure.
   */
  public String encryptSerial(String input)
  {
    byte[] output = null;
    try
    {
      output = CryptoUtil.encrypt(input.getBytes(), "LICENSE_PASSPHRASE_PLACEHOLDER", false);
      return CryptoUtil.toHex(output);
    }
    catch (Exception e)
    {
      lastErrorCode = 108; // serial encrypt error
    }
    return "";
  }

  /**
   * Inverse of encryptSerial; gives "" and code 107 on failure.
   */
  public String decryptSerial(String hexIn)
  {
    byte[] decodedInput = CryptoUtil.fromHex(hexIn);
    byte[] output = null;
    lastErrorCode = 0;
    try
    {
      output = CryptoUtil.decrypt(decodedInput, "LICENSE_PASSPHRASE_PLACEHOLDER");
    }
    catch (Exception e)
    {
      lastErrorCode = 107; // serial decrypt error
      return "";
    }
    return new String(output);
  }

  /**
   * Checks in order that the serial is present and decryptable, has seven tokens, and has the
   * package name in token 0 and this device's Android ID in token 2. It then checks that the
   * expiry has not passed and that the cutoff exists and is not before the fixed release date. The
   * first failing check returns false with its code. A missing serial returns false before
   * lastErrorCode is reset.
   */
  @SuppressLint({"HardwareIds"})
  public boolean isLicenseValid(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);
    String encodedSerial = prefs.getString("Serial", null);
    if (encodedSerial == null)
    {
      return false;
    }

    lastErrorCode = 0;
    byte[] decodedInput = CryptoUtil.fromHex(encodedSerial);
    byte[] output = null;
    try
    {
      output = CryptoUtil.decrypt(decodedInput, "LICENSE_PASSPHRASE_PLACEHOLDER");
    }
    catch (Exception e)
    {
      lastErrorCode = 107; // serial decrypt error
      return false;
    }
    String serial = new String(output);
    String[] tokens = serial.split("\\|");
    if (tokens.length != 7)
    {
      lastErrorCode = 100; // wrong token count
      return false;
    }

    if (tokens[0].equals("com.ixlevik.connectbot") == false)
    {
      lastErrorCode = 101; // package name mismatch
      return false;
    }

    String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
    if (tokens[2].equals(android_id) == false)
    {
      lastErrorCode = 102; // android id mismatch
      return false;
    }

    if (tokens[1].equals("2.7.020") == false);

    // MM/dd/yyyy parses to midnight at the start of the day, so the license counts as expired from
    // the start of the expiry date itself. An empty expiry token means no expiry.
    String expiryDateToken = tokens[4];
    if (expiryDateToken.isEmpty() == false)
    {
      try
      {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Date expiryDate = format.parse(expiryDateToken);
        Date now = Calendar.getInstance().getTime();
        if (now.after(expiryDate))
        {
          lastErrorCode = 103; // expired
          return false;
        }

      }
      catch (ParseException e)
      {
        lastErrorCode = 105; // expiry date parse error
        return false;
      }
    }

    // The cutoff is required. A release date later than the cutoff means this build falls outside
    // the license's upgrade period, while a cutoff equal to the release date passes.
    String cutoffDateToken = tokens[5];
    if (cutoffDateToken.isEmpty() == true)
    {
      lastErrorCode = 104; // no valid upgrade cutoff
      return false;
    }
    try
    {
      SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
      Date cutoffDate = format.parse(cutoffDateToken);
      Date releaseDate = format.parse("06/12/2020");
      if (releaseDate.after(cutoffDate))
      {
        lastErrorCode = 104; // no valid upgrade cutoff
        return false;
      }

    }
    catch (ParseException e)
    {
      lastErrorCode = 106; // cutoff date parse error
      return false;
    }

    return true;
  }

  /**
   * Records the first-run date if none exists. It then returns true for a valid license, and
   * otherwise true while no more than 30 whole days have passed since the earliest known date.
   */
  public boolean isTrialActive(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("licensing", Context.MODE_PRIVATE);
    Long firstRunDate = prefs.getLong("FirstRunDate", 0);
    if (firstRunDate == 0L)
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("FirstRunDate", Calendar.getInstance().getTime().getTime());
      editor.commit();

      BackupManager backupManager = new BackupManager(context);
      backupManager.dataChanged();
    }

    if (isLicenseValid(context) == true)
    {
      return true;
    }

    PackageManager pm = context.getPackageManager();
    Date installDate = getEarliestKnownDate(pm, "com.ixlevik.connectbot", context);
    Date now = Calendar.getInstance().getTime();
    long difDays = 0L;


    Calendar current = Calendar.getInstance();
    current.setTime(installDate);
    long inst = current.getTimeInMillis();
    current = Calendar.getInstance();
    current.setTime(now);
    long curr = current.getTimeInMillis();
    difDays = (curr - inst) / 86400000;
    return difDays <= 30L;
  }
}
