package zenrelor.dtest.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import zenrelor.dtest.prefs.SettingsStore;

public final class DeviceInfo
{
    private String deviceId;
    private String subscriberId;
    private String networkOperatorName;
    private String networkType;
    private String phoneType;
    private String manufacturer;
    private String model;
    private String product;
    private String sdkVersion;
    private String macAddress;
    private String bluetoothAddress;
    private String connectivityInfo;

    public DeviceInfo(Context context)
    {
        deviceId            = "null";
        subscriberId        = "null";
        networkOperatorName = "null";
        networkType         = "null";
        phoneType           = "null";
        manufacturer        = "null";
        model               = "null";
        product             = "null";
        sdkVersion          = "null";
        macAddress          = "null";
        bluetoothAddress    = "null";
        connectivityInfo    = "";

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager      wifiManager      = (WifiManager)     context.getSystemService(Context.WIFI_SERVICE);

        if(telephonyManager != null)
        {
            try
            {
                String value = telephonyManager.getDeviceId();
                if(value != null && !value.equals(""))
                    deviceId = value;
                else deviceId = "null";
            } catch(Exception ex) {}
            try
            {
                String value = telephonyManager.getSubscriberId();
                if(value != null && !value.equals(""))
                    subscriberId = value;
                else subscriberId = "null";
            } catch(Exception ex) {}
            try
            {
                String value = telephonyManager.getNetworkOperatorName();
                if(value != null && !value.equals(""))
                {
                    if(value.contains(" ")) value = value.replace(" ", "%20");
                    networkOperatorName = value;
                }
                else networkOperatorName = "null";
            } catch(Exception ex) {}
            try
            {
                String value = String.valueOf(telephonyManager.getNetworkType());
                if(value != null && !value.equals(""))
                    networkType = value;
                else networkType = "null";
            } catch(Exception ex) {}
            try
            {
                String value = String.valueOf(telephonyManager.getPhoneType());
                if(value != null && !value.equals(""))
                    phoneType = value;
                else phoneType = "null";
            } catch(Exception ex) {}
        }
        model        = android.os.Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
        product      = android.os.Build.PRODUCT;
        sdkVersion   = android.os.Build.VERSION.SDK_INT + "";
        try
        {
            String value = wifiManager.getConnectionInfo().getMacAddress();
            if(value != null && value != "") macAddress = value;
            else macAddress = "null";
        } catch(Exception ex) {}

        if(AppConfig.enableBluetoothInfo)
        {
            BluetoothAdapter bluetoothAdapter = null;
            try
            {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch(Exception ex) {}
            if(bluetoothAdapter != null)
            {
                if(bluetoothAdapter.getAddress() != null && bluetoothAdapter.getAddress() != "") bluetoothAddress = bluetoothAdapter.getAddress();
                else bluetoothAddress = "null";
            }
        }else{
            bluetoothAddress = "notInUse";
        }


        if(DeviceStatus.settings == null){
            DeviceStatus.settings = new SettingsStore(context);
        }

        // GPS
        if (DeviceStatus.settings.isGpsEnabled())
            connectivityInfo += ";GPS";
        else
            connectivityInfo += ";none";
        // Network
        if (DeviceStatus.settings.isNetworkBasedLocationEnabled())
            connectivityInfo += ";NETWORK";
        else
            connectivityInfo += ";none";
        // Wifi
        if (DeviceStatus.settings.isWifiConnected())
            connectivityInfo += ";WIFI";
        else
            connectivityInfo += ";none";
        // Mobile
        if (DeviceStatus.settings.isMobileConnected())
            connectivityInfo += ";3G";
        else
            connectivityInfo += ";none";

        // API level markers
        try
        {
            int version = Build.VERSION.SDK_INT;
            connectivityInfo += ";";
            if (version >= Build.VERSION_CODES.LOLLIPOP)
                connectivityInfo += "T";
            if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                connectivityInfo += "R";
            else
                connectivityInfo += "NONE";
        } catch(Exception ex) {}

        // Battery level
        try
        {
            Intent batteryStatus;
            float batteryLevel = -1;
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryStatus = context.registerReceiver(null, ifilter);
            batteryLevel = (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            connectivityInfo += ";" + String.valueOf(batteryLevel);
            context.unregisterReceiver(null);
        }catch (Exception ex){}
    }

    public String getSummary()
    {
        return deviceId+";"
                +subscriberId+";"
                +networkOperatorName+";"
                +networkType+";"
                +phoneType+";"
                +manufacturer+";"
                +model+";"
                +product+";"
                +sdkVersion+";"
                +macAddress+";"
                +bluetoothAddress+connectivityInfo;
    }
}
