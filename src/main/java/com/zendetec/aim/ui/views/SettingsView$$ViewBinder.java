/*
 * ButterKnife ViewBinder for SettingsView. bind looks up each bound view by its id under source
 * and stores it in the matching package-private field of the target, and unbind clears those same
 * fields. The ids, field names and field types here must match the @Bind declarations in
 * SettingsView. Adding, removing or retyping a bound view there needs the same change here.
 * SettingsView.init runs this binding through ButterKnife.bind before it reads any of these
 * fields.
 */
package com.zendetec.aim.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class SettingsView$$ViewBinder<T extends SettingsView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent under source, and the "field '...'" string names
   * the field in that failure. A layout missing any of these 22 ids therefore breaks at bind time
   * rather than with a null pointer later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_header, "field 'mInfoHeader'");
    // castView converts the found view to the field's declared type, here TextView. If the layout
    // puts a different view type under this id, bind fails and reports the same field description.
    target.mInfoHeader = finder.castView(view, R.id.info_header, "field 'mInfoHeader'");
    view = finder.findRequiredView(source, R.id.firmware_version_text, "field 'mFirmwareVersionText'");
    target.mFirmwareVersionText = finder.castView(view, R.id.firmware_version_text, "field 'mFirmwareVersionText'");
    view = finder.findRequiredView(source, R.id.bluetooth_version_text, "field 'mBluetoothVersionText'");
    target.mBluetoothVersionText = finder.castView(view, R.id.bluetooth_version_text, "field 'mBluetoothVersionText'");
    view = finder.findRequiredView(source, R.id.bluetooth_text, "field 'mBluetoothText'");
    target.mBluetoothText = finder.castView(view, R.id.bluetooth_text, "field 'mBluetoothText'");
    view = finder.findRequiredView(source, R.id.app_version_text, "field 'mAppText'");
    target.mAppText = finder.castView(view, R.id.app_version_text, "field 'mAppText'");
    view = finder.findRequiredView(source, R.id.battery_container, "field 'mBatteryContainer'");
    // mBatteryContainer and mSyncAim skip castView because their fields are declared as plain
    // View, so any view found under the id fits.
    target.mBatteryContainer = view;
    view = finder.findRequiredView(source, R.id.battery_level, "field 'mBatteryLevel'");
    target.mBatteryLevel = finder.castView(view, R.id.battery_level, "field 'mBatteryLevel'");
    view = finder.findRequiredView(source, R.id.sync_aim, "field 'mSyncAim'");
    target.mSyncAim = view;
    view = finder.findRequiredView(source, R.id.firmware_update, "field 'mFirmwareUpdate'");
    target.mFirmwareUpdate = finder.castView(view, R.id.firmware_update, "field 'mFirmwareUpdate'");
    view = finder.findRequiredView(source, R.id.bluetooth_update, "field 'mBluetoothUpdate'");
    target.mBluetoothUpdate = finder.castView(view, R.id.bluetooth_update, "field 'mBluetoothUpdate'");
    view = finder.findRequiredView(source, R.id.pair_device, "field 'mPairDevice'");
    target.mPairDevice = finder.castView(view, R.id.pair_device, "field 'mPairDevice'");
    view = finder.findRequiredView(source, R.id.edit_profile_row, "field 'mEditProfileRow'");
    target.mEditProfileRow = finder.castView(view, R.id.edit_profile_row, "field 'mEditProfileRow'");
    view = finder.findRequiredView(source, R.id.download_row, "field 'mDownloadRow'");
    target.mDownloadRow = finder.castView(view, R.id.download_row, "field 'mDownloadRow'");
    view = finder.findRequiredView(source, R.id.send_feedback, "field 'mSendFeedback'");
    target.mSendFeedback = finder.castView(view, R.id.send_feedback, "field 'mSendFeedback'");
    view = finder.findRequiredView(source, R.id.faq_row, "field 'mFAQRow'");
    target.mFAQRow = finder.castView(view, R.id.faq_row, "field 'mFAQRow'");
    view = finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
    target.mSpinnerOverlay = finder.castView(view, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
    view = finder.findRequiredView(source, R.id.log_out, "field 'mLogOut'");
    target.mLogOut = finder.castView(view, R.id.log_out, "field 'mLogOut'");
    view = finder.findRequiredView(source, R.id.scanmode_row, "field 'mScanmode'");
    target.mScanmode = finder.castView(view, R.id.scanmode_row, "field 'mScanmode'");
    view = finder.findRequiredView(source, R.id.scanmode_switch, "field 'mScanmodeSwitch'");
    // The scan mode, scale and gender override views are cast to Switch because SettingsView calls
    // setChecked and setOnCheckedChangeListener on them.
    target.mScanmodeSwitch = finder.castView(view, R.id.scanmode_switch, "field 'mScanmodeSwitch'");
    view = finder.findRequiredView(source, R.id.scalemq_row, "field 'mScaleMQ'");
    target.mScaleMQ = finder.castView(view, R.id.scalemq_row, "field 'mScaleMQ'");
    view = finder.findRequiredView(source, R.id.scalemq_switch, "field 'mScaleMQSwitch'");
    target.mScaleMQSwitch = finder.castView(view, R.id.scalemq_switch, "field 'mScaleMQSwitch'");
    view = finder.findRequiredView(source, R.id.gender_override, "field 'mGenderOverride'");
    target.mGenderOverride = finder.castView(view, R.id.gender_override, "field 'mGenderOverride'");
  }

  /**
   * Sets every field assigned in bind back to null, all 22 of them, so the target stops holding
   * the views. Any SettingsView code that touches these fields after unbind would hit null.
   */
  @Override public void unbind(T target) {
    target.mInfoHeader = null;
    target.mFirmwareVersionText = null;
    target.mBluetoothVersionText = null;
    target.mBluetoothText = null;
    target.mAppText = null;
    target.mBatteryContainer = null;
    target.mBatteryLevel = null;
    target.mSyncAim = null;
    target.mFirmwareUpdate = null;
    target.mBluetoothUpdate = null;
    target.mPairDevice = null;
    target.mEditProfileRow = null;
    target.mDownloadRow = null;
    target.mSendFeedback = null;
    target.mFAQRow = null;
    target.mSpinnerOverlay = null;
    target.mLogOut = null;
    target.mScanmode = null;
    target.mScanmodeSwitch = null;
    target.mScaleMQ = null;
    target.mScaleMQSwitch = null;
    target.mGenderOverride = null;
  }
}
