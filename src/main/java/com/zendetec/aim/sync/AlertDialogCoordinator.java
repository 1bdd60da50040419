/*
 * Shows one-time information dialogs and update prompts for a Context. The constructor builds one
 * reusable mandatory-update dialog. showMandatoryDialog swaps its header, body and "update now"
 * action for each prompt, and the "later" button only hides it. showChangesDialog checks a
 * preference and, when it is set, runs a two-step chain: an algorithm-change dialog whose close
 * opens an MQ scale dialog, and closing that one writes the info-dialog release bit. The
 * data-update prompt starts MandatoryMeasurementDataUpdateExecutor, which reports progress through
 * local broadcasts that use the action and extra keys defined here.
 */
package com.zendetec.aim.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivity;
import com.zendetec.aim.util.ToastUtil;

public class AlertDialogCoordinator {
    private Context mContext;
    /**
     * Built once in initDialog and reused by every mandatory prompt; it is hidden rather than
     * dismissed, so the same instance can be shown again.
     */
    private AlertDialog mMandatoryDialog;
    private View mMandatoryDialogLayout;

    private UserSharedPreferenceManager mUserSharedPrefManager;

    /**
     * These keys are used by MandatoryMeasurementDataUpdateExecutor to broadcast its Status
     * values.
     */
    public static final String MANDATORY_UPDATE_STATUS_ACTION = "MANDATORY_UPDATE_STATUS_ACTION";
    public static final String EXTRA_STATUS = "EXTRA_STATUS";

    public AlertDialogCoordinator(Context context) {
        mContext = context;
        mUserSharedPrefManager = new UserSharedPreferenceManager (context);
        initDialog();
    }

    private void initDialog() {


        mMandatoryDialog = new AlertDialog.Builder(mContext).create();
        mMandatoryDialogLayout = View.inflate(mContext, R.layout.dialog_mandatory_updates, null);
        mMandatoryDialog.setView(mMandatoryDialogLayout);

        mMandatoryDialogLayout.findViewById(R.id.later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog, so the user can be asked again later with the same
                // instance.
                mMandatoryDialog.hide();
            }
        });
    }

    /**
     * Display the changes dialog if the preferences say it should be shown
     * @return false if the dialog was shown, true otherwise
     */
    public boolean showChangesDialog(){
        // The value is named for the caller's next step: it is true only when no dialog was opened
        // here.
        boolean showDeviceChangeInfo;
        if(mUserSharedPrefManager.shouldShowChangesDialog()){
            showProgressInfoDialog();
            showDeviceChangeInfo = false;
        } else {
            showDeviceChangeInfo = true;
        }

        return showDeviceChangeInfo;
    }

    public boolean showMandatoryDialogIfNecessary(){
        return false;
    }

    /**
     * Show dialog asking the user to update the measurement data immediately
     */
    private void showMandatoryMeasurementDataUpdateDialog(){

        View.OnClickListener dataUpdateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The executor starts only when the network is available; otherwise a toast is
                // shown. The dialog hides in both cases.
                if (ZendetecApplication.isNetworkAvailable(mContext)) {
                    new MandatoryMeasurementDataUpdateExecutor(mContext, mUserSharedPrefManager).execute();
                } else {
                    ToastUtil.createShortToast(mContext, R.string.network_error).show();
                }
                mMandatoryDialog.hide();
            }
        };

        showMandatoryDialog(R.string.mandatory_data_update_header_text, R.string.mandatory_data_update_body_text,
                dataUpdateClickListener);
    }

    /**
     * Show dialog asking the user to update the firmware
     */
    private void showMandatoryFirmwareUpdateDialog(){

        View.OnClickListener firmwareUpdateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMandatoryDialog.hide();
                Intent firmwareUpdateIntent = new Intent(mContext, AimFirmwareUpdateActivity.class);
                // startActivity needs this flag when mContext is not an Activity context.
                firmwareUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(firmwareUpdateIntent);
            }
        };

        showMandatoryDialog(R.string.mandatory_firmware_update_header_text, R.string.mandatory_firmware_update_body_text,
                firmwareUpdateClickListener);
    }

    /**
     * setOnClickListener replaces the update button's previous listener, so only the action of the
     * most recent prompt runs.
     */
    private void showMandatoryDialog(int headerTextID, int bodyTextID, View.OnClickListener clickListener){

        ((TextView) mMandatoryDialogLayout.findViewById(R.id.header_text)).setText(headerTextID);
        ((TextView) mMandatoryDialogLayout.findViewById(R.id.body_text)).setText(bodyTextID);

        // Make sure to override the update button's click
        mMandatoryDialogLayout.findViewById(R.id.update_now_button).setOnClickListener(clickListener);

        mMandatoryDialog.show();

    }


    /** Shows the algorithm change dialog, followed by the MQ scale info dialog */
    private void showProgressInfoDialog()
    {
        // Unlike the mandatory dialog, both information dialogs are created fresh on each call.
        final AlertDialog infoAlgoDialog = new AlertDialog.Builder(mContext).create();
        View infoAlgoChangeChartLayout = View.inflate(mContext, R.layout.dialog_algo_change, null);

        View.OnClickListener algoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first dialog is dismissed before the second is built, so only one shows at a
                // time.
                infoAlgoDialog.dismiss();

                final AlertDialog mqInfoDialog = new AlertDialog.Builder(mContext).create();

                View mqScaleInfoChartDialogLayout = View.inflate(mContext, R.layout.dialog_mq_scale, null);
                mqInfoDialog.setView(mqScaleInfoChartDialogLayout);
                mqInfoDialog.show();

                View.OnClickListener mqClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mqInfoDialog.dismiss();
                        // The release bit is written only when the second dialog is closed through
                        // its container or OK button, so closing it any other way leaves the
                        // preference unchanged.
                        mUserSharedPrefManager.writeFeatureReleaseBit(UserSharedPreferenceManager.INFO_DIALOG_RELEASE_BIT);
                    }
                };

                // A tap anywhere on the container closes the dialog, not just a tap on OK.
                mqScaleInfoChartDialogLayout.findViewById(R.id.container).setOnClickListener(mqClick);
                mqScaleInfoChartDialogLayout.findViewById(R.id.ok_button).setOnClickListener(mqClick);
            }
        };

        infoAlgoChangeChartLayout.findViewById(R.id.container).setOnClickListener(algoClick);
        infoAlgoDialog.setView(infoAlgoChangeChartLayout);
        infoAlgoChangeChartLayout.findViewById(R.id.ok_button).setOnClickListener(algoClick);
        infoAlgoDialog.show();
    }
}
