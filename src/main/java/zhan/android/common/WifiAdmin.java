/*
 * Wraps one process-wide WifiManager to look up saved networks, build WifiConfiguration objects
 * and control the Wi-Fi hotspot. getInstance builds the single instance from the first Context it
 * is given and hands that same object to every later caller. The hotspot calls (enabling, reading
 * its configuration, SSID and state) reach WifiManager methods through reflection, so each one
 * catches exceptions and falls back to null, to state 4, or to doing nothing. setApProfileFields
 * and getWifiApSsid write or read a hidden mWifiApProfile field of WifiConfiguration when that
 * field is present.
 */
package zhan.android.common;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

public final class WifiAdmin {
  /**
   * Obtained once in the constructor and used by every method here; being public, callers can also
   * use it directly.
   */
  public WifiManager wifiManager;
  /**
   * Snapshot of the connection taken in the constructor; nothing here refreshes it afterwards.
   */
  private WifiInfo connectionInfo;
  private static WifiAdmin instance = null;

  private WifiAdmin(Context context) {
    this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    this.connectionInfo = this.wifiManager.getConnectionInfo();
  }

  /**
   * Returns the first saved network whose SSID equals the given name wrapped in double quotes, or
   * null when none matches; for ssid MyNet it compares against "MyNet" with the quotes included.
   * Each SSID it visits is logged at verbose level.
   */
  private WifiConfiguration getConfiguredNetwork(String ssid) {
    Iterator iterator = this.wifiManager.getConfiguredNetworks().iterator();
    WifiConfiguration config;
    // The exit test sits at the top of each pass, so an empty list or a list with no match both
    // reach the null return.
    do {
      if (!iterator.hasNext())
     return null;
    
      config = (WifiConfiguration)iterator.next();
      Log.v("WifiAdmin", config.SSID);
    }while (!config.SSID.equals("\"" + ssid + "\""));
    return config;
  }

  /**
   * Lazy singleton: the first call's Context builds the instance and its WifiManager, and later
   * calls get that same object whatever Context they pass.
   */
  public static WifiAdmin getInstance(Context context) {
    if (instance == null)
      instance = new WifiAdmin(context);
    return instance;
  }

  // Copies SSID and BSSID into the hidden mWifiApProfile object, if the platform has one
  public static void setApProfileFields(WifiConfiguration config)
  {
    try {
      // getDeclaredField throws when the field does not exist, so on such platforms the catch
      // below prints the stack trace and the config is left unchanged.
      Field apProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
      Object apProfile = null;
      if (apProfileField != null) {
        // Access is switched on only around each get or set and switched off again straight after.
        apProfileField.setAccessible(true);
        apProfile = apProfileField.get(config);
        apProfileField.setAccessible(false);
      }
      if (apProfile != null) {
        Field ssidField = apProfile.getClass().getDeclaredField("SSID");
        ssidField.setAccessible(true);
        ssidField.set(apProfile, config.SSID);
        ssidField.setAccessible(false);
        Field bssidField = apProfile.getClass().getDeclaredField("BSSID");
        bssidField.setAccessible(true);
        bssidField.set(apProfile, config.BSSID);
        bssidField.setAccessible(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the current DHCP lease, prints gateway, DNS, netmask and the whole DhcpInfo to standard
   * output, and returns the address as DhcpInfo's raw int; Formatter.formatIpAddress is what turns
   * such an int into dotted form.
   */
  public final int getIpAddress()
  {
    DhcpInfo dhcpInfo = this.wifiManager.getDhcpInfo();
    System.out.println("gateway" + Formatter.formatIpAddress(dhcpInfo.gateway));
    System.out.println("dns1" + Formatter.formatIpAddress(dhcpInfo.dns1));
    System.out.println("dns1" + Formatter.formatIpAddress(dhcpInfo.dns2));
    System.out.println("netmask" + Formatter.formatIpAddress(dhcpInfo.netmask));
    System.out.println("DhcpInfo" + dhcpInfo);
    return dhcpInfo.ipAddress;
  }

  /**
   * Builds a new WifiConfiguration without saving it; type must not be null because equals is
   * called on it. Only type "wt" quotes the SSID and key and removes a saved network of the same
   * name; every other value uses ssid and preSharedKey exactly as passed.
   */
  public final WifiConfiguration createConfiguration(String ssid, String preSharedKey, String type)
  {
    WifiConfiguration config = new WifiConfiguration();
    // All five bit sets are cleared first, so only the bits set below apply.
    config.allowedAuthAlgorithms.clear();
    config.allowedGroupCiphers.clear();
    config.allowedKeyManagement.clear();
    config.allowedPairwiseCiphers.clear();
    config.allowedProtocols.clear();
    if (type.equals("wt")) {
      config.SSID = ("\"" + ssid + "\"");
      // Any saved network with the same SSID is removed from WifiManager's list before the new
      // configuration is filled in; the new one is not saved in its place here.
      WifiConfiguration existing = getConfiguredNetwork(ssid);
      if (existing != null) {
        this.wifiManager.removeNetwork(existing.networkId);
      }
      config.preSharedKey = ("\"" + preSharedKey + "\"");
      config.hiddenSSID = true;
      // The numbers are bit positions in WifiConfiguration's BitSet fields, which follow the index
      // constants of its nested classes such as KeyMgmt.
      config.allowedAuthAlgorithms.set(0);
      config.allowedGroupCiphers.set(2);
      config.allowedKeyManagement.set(1);
      config.allowedPairwiseCiphers.set(1);
      config.allowedGroupCiphers.set(3);
      config.allowedPairwiseCiphers.set(2);
    } else {
      // This branch leaves both strings unquoted, sets more cipher and protocol bits than the "wt"
      // branch, and sets wepTxKeyIndex to 0.
      config.SSID = ssid;
      config.allowedAuthAlgorithms.set(1);
      config.allowedGroupCiphers.set(3);
      config.allowedGroupCiphers.set(2);
      config.allowedGroupCiphers.set(0);
      config.allowedGroupCiphers.set(1);
      config.allowedKeyManagement.set(0);
      config.wepTxKeyIndex = 0;
      config.preSharedKey = preSharedKey;
      config.allowedAuthAlgorithms.set(0);
      config.allowedProtocols.set(1);
      config.allowedProtocols.set(0);
      config.allowedKeyManagement.set(1);
      config.allowedPairwiseCiphers.set(2);
      config.allowedPairwiseCiphers.set(1);
    }
    return config;
  }

  /**
   * Looks up setWifiApEnabled(WifiConfiguration, boolean) by reflection and calls it with the
   * given config. Any lookup or call exception is caught and ignored, so the result can only be
   * seen through getWifiApState or isWifiApEnabled.
   */
  public final void enableWifiAp(WifiConfiguration config, boolean enabled)
  {
    try {
          Method setApEnabled = this.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[] { WifiConfiguration.class, Boolean.TYPE });
          
          // The flag is boxed because Method.invoke takes Object arguments; Boolean.TYPE in the
          // lookup matches the primitive parameter.
          Object[] args = new Object[] { config, Boolean.valueOf(enabled) };
          setApEnabled.invoke(this.wifiManager, args);
    } catch (Exception e) {
    	}
  }

  /**
   * Returns the hotspot configuration by a reflective call, or null after printing the stack trace
   * when the method cannot be found or invoked.
   */
  public final WifiConfiguration getWifiApConfiguration()
  {
    WifiConfiguration config = null;
    try {
      config = (WifiConfiguration)this.wifiManager.getClass().getMethod("getWifiApConfiguration", new Class[0]).invoke(this.wifiManager, new Object[0]);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return config;
  }

  /**
   * Uses getDeclaredMethod, which searches only the runtime class of wifiManager and not its
   * superclasses; any exception along the way ends in the null at the bottom. The SSID is returned
   * exactly as stored, quotes included if present.
   */
  public final String getWifiApSsid()
  {
    try {
      WifiConfiguration config = null;
      Method getConfigMethod = this.wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration", new Class[0]);
      if (getConfigMethod == null)
        return null;
      
        config = (WifiConfiguration)getConfigMethod.invoke(this.wifiManager, new Object[0]);
        if (config == null)
          return null;
        // A non-null SSID on the configuration wins; the hidden profile is read only when it is
        // null.
        if (config.SSID != null)
          return config.SSID;
        // Falls back to the SSID kept in the hidden mWifiApProfile object
        Field apProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
        if (apProfileField == null)
          return null;
        apProfileField.setAccessible(true);
        Object apProfile = apProfileField.get(config);
        apProfileField.setAccessible(false);
        if (apProfile == null)
          return null;
        Field ssidField = apProfile.getClass().getDeclaredField("SSID");
        ssidField.setAccessible(true);
        Object ssid = ssidField.get(apProfile);
        if (ssid == null)
          return null;
        ssidField.setAccessible(false);
        return (String)ssid;
     
    } catch (Exception e) {
    }
    return null;
  }

  // Returns 4 when the hidden getWifiApState call fails
  public final int getWifiApState()
  {
    int i = 4;
    try {
      // The Integer returned by invoke is unboxed here; any reflection or cast failure keeps the
      // default.
      Object state = this.wifiManager.getClass().getMethod("getWifiApState", new Class[0]).invoke(this.wifiManager, new Object[0]);
      i = ((Integer)state).intValue();
    } catch (Exception e) {
    }
    return i;
  }

  // States 3 and 13 are both treated as enabled
  public final boolean isWifiApEnabled()
  {
    // Because it relies on getWifiApState, a failed reflective call (state 4) reads as not
    // enabled.
    int state = getWifiApState();
    return (state == 3) || (state == 13);
  }
}
