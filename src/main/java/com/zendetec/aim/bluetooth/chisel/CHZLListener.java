/*
 * Declares the callbacks a listener implements for scanning, pairing, power, device info, battery,
 * connection, firmware and measurement events; only gotDeviceInfo, firmwareProgress and sendDebug
 * carry data, as two strings, a current/total pair and one string.
 */
package com.zendetec.aim.bluetooth.chisel;

public interface CHZLListener {

  void scanning();
  void noDevicesFound();
  void nextDeviceFound();
  void endOfDevices();
  void devicePaired();

  void poweredUp();
  void pairingCanceled();
  void selectingNextDevice();
  void poweredDown();

  void gotDeviceInfo(String edisonVersion, String firmwareVersion);

  void invalidFirmwareError();
  void lowBatteryWarning();
  void lowBatteryError();

  void disconnected();
  void connectionError();
  void pluggedInError();
  void firmwareNotFound();
  void firmwareProgress(int current, int total);
  void firmwareDone();
  void firmwareDeadBattery();

  void gotStatus();
  void measurementStarted();
  void measurementCanceled();
  void measurementSignalTimeout();
  void measurementWaitingForSkinContact();
  void measurementWaitingForNoSkin();
  void measurementFinished();
  void connectionLost();

    void sendDebug(String string);
}
