/*
 * Connects the twenty view fields of SettingsActivity to views found by id, and clears them again.
 * ButterKnife.bind(this) in SettingsActivity.onCreate calls bind, so every field is set before any
 * listener set up later in onCreate touches it. unbind reverses bind field by field. After unbind,
 * any of these fields read by the activity is null.
 */
package com.zendetec.aim.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

/**
 * T is bounded by SettingsActivity so that bind and unbind can write the activity's
 * package-private fields directly. This works only because this class is in the same package as
 * those fields.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks up one required view by id in source, then casts it to the field's
   * type and stores it on target. The quoted description names the field, so a failure points at
   * that field. A missing id makes findRequiredView throw rather than leave the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_header, "field 'mInfoHeader'");
    target.mInfoHeader = finder.castView(view, R.id.info_header, "field 'mInfoHeader'");
    view = finder.findRequiredView(source, R.id.firmware_version_text, "field 'mFirmwareVersionText'");
    target.mFirmwareVersionText = finder.castView(view, R.id.firmware_version_text, "field 'mFirmwareVersionText'");
    view = finder.findRequiredView(source, R.id.bluetooth_version_text, "field 'mBluetoothVersionText'");
    target.mBluetoothVersionText = finder.castView(view, R.id.bluetooth_version_text, "field 'mBluetoothVersionText'");
    view = finder.findRequiredView(source, R.id.bluetooth_text, "field 'mBluetoothText'");
    target.mBluetoothText = finder.castView(view, R.id.bluetooth_text, "field 'mBluetoothText'");
    view = finder.findRequiredView(source, R.id.battery_container, "field 'mBatteryContainer'");
    // mBatteryContainer is declared as a plain View, so the found view is stored without castView.
    // mSyncAim below is handled the same way.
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
    // castView checks the view under scanmode_switch against the Switch field type. The row above
    // it is only a ViewGroup, so a layout that swaps the two ids fails here rather than later.
    target.mScanmodeSwitch = finder.castView(view, R.id.scanmode_switch, "field 'mScanmodeSwitch'");
    view = finder.findRequiredView(source, R.id.scalemq_row, "field 'mScaleMQ'");
    target.mScaleMQ = finder.castView(view, R.id.scalemq_row, "field 'mScaleMQ'");
    view = finder.findRequiredView(source, R.id.scalemq_switch, "field 'mScaleMQSwitch'");
    target.mScaleMQSwitch = finder.castView(view, R.id.scalemq_switch, "field 'mScaleMQSwitch'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the activity stops holding the views.
   * It does not remove listeners already attached to those views.
   */
  @Override public void unbind(T target) {
    target.mInfoHeader = null;
    target.mFirmwareVersionText = null;
    target.mBluetoothVersionText = null;
    target.mBluetoothText = null;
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
  }
}
