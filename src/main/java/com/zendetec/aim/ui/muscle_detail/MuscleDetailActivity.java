/*
 * Shows one muscle's measurement history for one side: a dial with the first stored value, a list
 * whose first row is a time-range graph followed by date headers and measurement rows, and a
 * button that starts a new measurement. onResume runs two AsyncTasks that load graph and list data
 * from MeasurementDbManager into mGraphMeasurements and mMuscleMeasurements, and the list adapter
 * is attached only when the list task finishes. A new measurement takes one of three paths: a
 * Chisel power-up followed by a device-info callback, a remote-control command when connected, or
 * a local MEASURE_ACTION broadcast. A local broadcast receiver tracks the remote-control
 * connection state. Each measurement row's delete button asks for confirmation, calls the server,
 * and on the expected empty-response error deletes the row locally and reloads.
 */
package com.zendetec.aim.ui.muscle_detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.MuscleMeasurements;
import com.zendetec.aim.data.measurements.graph.GraphMeasurements;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.net.volley.MeasurementAPISubmitter;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleAimActivity;
import com.zendetec.aim.ui.views.GraphView;
import com.zendetec.aim.ui.views.MeasurementSelfColoringTextView;
import com.zendetec.aim.ui.views.ProgressDialWithText;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.IntentUtil;
import com.zendetec.aim.util.StringUtil;
import com.zendetec.aim.util.ToastUtil;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * Implements CHZLListener to receive Chisel device callbacks; only connectionError, poweredUp and
 * gotDeviceInfo act, and the other callbacks are empty.
 */
public class MuscleDetailActivity extends Activity implements CHZLListener {

    private static final String TAG = MuscleDetailActivity.class.getSimpleName();
    /**
     * Muscle key taken from EXTRA_MUSCLE; the value "total" changes the header to Body Average,
     * marks new measurements as total or quick-test, and picks the quick-test intent on the Chisel
     * path.
     */
    private String mMuscle;
    public static final String EXTRA_MUSCLE = "EXTRA_MUSCLE";
    public static final String EXTRA_SIDE = "EXTRA_SIDE";
    /**
     * Local broadcast action sent by measureIt when the device is not a Chisel and no
     * remote-control connection is up.
     */
    public static final String MEASURE_ACTION = "MEASURE_ACTION";

    /**
     * One receiver instance handles all three local actions registered in initReceiver.
     */
    private BroadcastReceiver mLocalBroadcastReceiver;
    /**
     * After onCreate this is always "r" or "l": any EXTRA_SIDE other than "r" becomes "l".
     */
    private String mCurrentSide;
    /**
     * Set from the INITIAL_RC_ACTION extra and cleared by RC_DISCONNECTED_ACTION; it picks the
     * remote-control path in measureIt and makes onBackPressed send an abort.
     */
    private boolean mIsConnected;
    /**
     * Assigned in onResume only when a Chisel is the selected device; the Chisel path in measureIt
     * calls powerUp on it.
     */
    private CHZLConnector mChiselConnector;

    /**
     * Filled by GetMeasurementsForGraphTask and read by the graph row each time the list draws it.
     */
    private GraphMeasurements mGraphMeasurements;
    /**
     * Filled by GetMeasurementForMuscleTask; the adapter reads it in every count, type and row
     * call, which is why the adapter is attached only after that task completes.
     */
    private MuscleMeasurements mMuscleMeasurements;
    private MeasurementListViewAdapter mMeasurementAdapter =
            new MeasurementListViewAdapter();

    @Bind(R.id.measurements_list_view) ListView mMeasurementListView;
    @Bind(R.id.header) TextView mHeader;

    @Bind(R.id.measure_now_button) Button mMeasureNowButton;

    @Bind(R.id.spinner_overlay) ViewGroup mSpinnerOverlay;
    @Bind(R.id.spinner) ProgressBar mSpinner;
    @Bind(R.id.progress_dial) ProgressDialWithText mDial;

    @Bind(R.id.one_month_text) TextView oneMonthText;
    @Bind(R.id.three_month_text) TextView threeMonthText;
    @Bind(R.id.six_month_text) TextView sixMonthText;
    @Bind(R.id.all_text) TextView allText;

    @Bind(R.id.graph_texts) View graphTexts;

    public static final String ARG_MQ_TOGGLE_SELECTED = "ARG_MQ_TOGGLE_SELECTED";
    /**
     * Read from ARG_MQ_TOGGLE_SELECTED; true shows muscle quality on the dial and graph, false
     * shows fat percentage, and a missing extra reads as false.
     */
    private boolean mIsMQ;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, otherwise the required views are not
        // found.
        setContentView(R.layout.activity_muscle_detail);
        ButterKnife.bind(this);
        // The one-month label starts selected and highlighted in light grey, matching what its
        // click handler sets.
        oneMonthText.setSelected(true);
        oneMonthText.setTextColor(getResources().getColor(R.color.light_grey));
        // The extras must hold EXTRA_MUSCLE and EXTRA_SIDE, because both strings are dereferenced
        // below.
        mMuscle = getIntent().getExtras().getString(EXTRA_MUSCLE);
        String side = getIntent().getExtras().getString(EXTRA_SIDE);
        mCurrentSide = (side.equals("r")) ? "r" : "l";

        String sidePrefix;
        if (mCurrentSide.equals("r")) {
            sidePrefix = "Right";
        } else {
            sidePrefix = "Left";
        }
        // For example, side "r" gives "Right " followed by the capitalized muscle name from
        // StringUtil.
        String muscleName =
                sidePrefix + " " + StringUtil.convertMuscleConstantToCapitalizedString(mMuscle);
        mHeader.setText(muscleName);

        mIsMQ = getIntent().getExtras().getBoolean(ARG_MQ_TOGGLE_SELECTED);

        // This overwrites the side-specific header set above; the measure button stays visible for
        // "total" only when a Chisel is selected.
        if (mMuscle.equals("total")) {
            mHeader.setText("Body Average");
            if (!ZendetecApplication.isSelectedDeviceChisel()) {
                mMeasureNowButton.setVisibility(View.GONE);
            }
        }

        mMeasureNowButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                measureIt();
            }
        });

        // Registered once per activity instance here, and unregistered in both onBackPressed and
        // onDestroy.
        initReceiver();

        // Tints the indeterminate spinner with the app's green by multiplying its drawable colors.
        mSpinner.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.zendetec_green),
                        PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The overlay is shown first. It is hidden again by INITIAL_RC_ACTION, connectionError,
     * gotDeviceInfo or onPause, and none of these runs on the broadcast path.
     */
    private void measureIt() {
        mSpinnerOverlay.setVisibility(View.VISIBLE);
        if (ZendetecApplication.isSelectedDeviceChisel()) {
            // The Chisel path is asynchronous: powerUp leads to the poweredUp callback, which
            // requests device info, and gotDeviceInfo then opens the measuring screen.
            mChiselConnector.powerUp();
        } else {
            if (mIsConnected) {
                // When connected, the command is sent to the remote device, the measurement is
                // recorded, and the measuring screen is started from the application context,
                // which needs FLAG_ACTIVITY_NEW_TASK.
                RCConnector rcConnector = RCConnector.getInstance(getApplicationContext());
                rcConnector.sendRCMeasureMuscleCommand(mMuscle, mCurrentSide);
                Intent intent = new Intent(getApplicationContext(), RCMeasureMuscleAimActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean isBeginnerMeasurement = false;
                boolean isTotalMuscleMeasurement = (mMuscle.equals("total"));
                // The measurement is recorded in ZendetecApplication before the measuring screen
                // starts. "total" is flagged as a total-muscle measurement.
                ZendetecApplication.startMeasurement(isBeginnerMeasurement,
                        isTotalMuscleMeasurement, mMuscle, mCurrentSide);
                startActivity(intent);

            } else {
                // When not connected, the measurement is recorded the same way before
                // MEASURE_ACTION goes out, with "total" passed as the quick-test flag.
                Intent intent = new Intent(MEASURE_ACTION);
                boolean isBeginnerMeasurement = false;
                boolean isQuickTest = (mMuscle.equals("total"));
                ZendetecApplication.startMeasurement(isBeginnerMeasurement, isQuickTest, mMuscle,
                        mCurrentSide);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Runs on every resume, so returning from a measuring screen reloads the list, dial and graph
     * from the database.
     */
    @Override protected void onResume() {
        super.onResume();
        if (ZendetecApplication.isSelectedDeviceChisel()) {
            mChiselConnector = CHZLConnector.getInstance(this);
        }
        updateGUI();
    }

    /**
     * The two tasks run independently and may finish in either order; the graph task only stores
     * its result, while the list task rebuilds the adapter.
     */
    private void updateGUI() {
        new GetMeasurementsForGraphTask().execute();
        new GetMeasurementForMuscleTask().execute();
    }

    /**
     * @brief Register broadcast receiver for broadcasted actions
     */
    private void initReceiver() {
        // Runs on the main thread through LocalBroadcastManager, so it can touch views directly.
        mLocalBroadcastReceiver = new BroadcastReceiver() {

            @Override public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                switch (action) {

                    // Reports whether the remote-control connection attempt succeeded; either way
                    // the waiting overlay is removed.
                    case "INITIAL_RC_ACTION":
                        // Remove animation view
                        mSpinnerOverlay.setVisibility(View.GONE);

                        mIsConnected = intent.getExtras().getBoolean(
                                "EXTRA_WAS_RC_CONNECTION_SUCCESSFUL");

                        break;

                    case "RC_DISCONNECTED_ACTION":
                        mIsConnected = false;
                        break;

                    // Registered below but ignored here.
                    case "LATEST_MEASUREMENTS_QUERY_COMPLETE":
                        break;
                }
            }
        };
        // The same receiver is registered once per action, so a single unregisterReceiver call
        // removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver,
                new IntentFilter("INITIAL_RC_ACTION"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mLocalBroadcastReceiver, new IntentFilter("LATEST_MEASUREMENTS_QUERY_COMPLETE"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mLocalBroadcastReceiver, new IntentFilter("RC_DISCONNECTED_ACTION"));
    }

    @Override public void scanning() {

    }

    @Override public void selectingNextDevice() {

    }

    @Override public void pairingCanceled() {

    }

    @Override public void noDevicesFound() {

    }

    @Override public void endOfDevices() {

    }

    @Override public void nextDeviceFound() {

    }

    @Override public void devicePaired() {

    }

    /**
     * The view changes are posted with runOnUiThread so they run on the UI thread whichever thread
     * delivers the callback.
     */
    @Override public void connectionError() {
        runOnUiThread(new Runnable() {

            @Override public void run() {
                mSpinnerOverlay.setVisibility(View.GONE);
                ToastUtil.createLongToast(getApplicationContext(),
                        R.string.toast_chisel_connection_error)
                        .show();
            }
        });
    }

    @Override public void pluggedInError() {

    }

    @Override public void invalidFirmwareError() {

    }

    @Override public void lowBatteryError() {

    }

    @Override public void lowBatteryWarning() {

    }

    @Override public void measurementWaitingForNoSkin() {

    }

    @Override public void measurementWaitingForSkinContact() {

    }

    @Override public void measurementStarted() {

    }

    @Override public void measurementSignalTimeout() {

    }

    @Override public void measurementFinished() {

    }

    @Override public void measurementCanceled() {

    }

    /**
     * Final step of the Chisel path: it hides the overlay and opens the quick-test screen for
     * "total", otherwise the single-muscle screen for this muscle and side.
     */
    @Override public void gotDeviceInfo(String firmwareVersion, String revisionNumber) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mSpinnerOverlay.setVisibility(View.GONE);
            }
        });
        Intent i =
                mMuscle.equals("total") ? IntentUtil.getRCMeasureMuscleQuickTestIntent(
                        getApplicationContext())
                        : IntentUtil.getRCMeasureSingleMuscleIntent(getApplicationContext(),
                                mMuscle, mCurrentSide);
        startActivity(i);
    }

    @Override public void gotStatus() {

    }

    /**
     * Second step of the Chisel path: it takes the connector singleton again and asks for device
     * info, which arrives in gotDeviceInfo.
     */
    @Override public void poweredUp() {
        CHZLConnector chizl = CHZLConnector.getInstance(this);
        chizl.getInfo();
    }

    @Override public void poweredDown() {

    }

    @Override public void connectionLost() {

    }

    @Override public void disconnected() {

    }

    @Override public void firmwareNotFound() {

    }

    @Override public void firmwareDeadBattery() {

    }

    @Override public void firmwareProgress(int byteIndex, int byteCount) {

    }

    @Override public void firmwareDone() {

    }

    @Override public void sendDebug(String message) {

    }

    /**
     * Loads the list rows for this muscle; the side is passed as a boolean that is true for right.
     */
    private class GetMeasurementForMuscleTask
            extends AsyncTask<Void, Void, MuscleMeasurements> {

        @Override
        protected MuscleMeasurements doInBackground(Void... voids) {
            MeasurementDbManager measurementDbManager =
                    MeasurementDbManager.getInstance(getApplicationContext());
            return measurementDbManager.getMeasurementsForMuscle(mMuscle,
                            (mCurrentSide.equals("r")));
        }

        /**
         * Runs on the UI thread: it replaces the data, attaches a fresh adapter so the list
         * rebuilds from the new rows, and updates the dial.
         */
        @Override protected void onPostExecute(MuscleMeasurements muscleMeasurementsAndDates) {
            mMuscleMeasurements = muscleMeasurementsAndDates;
            mMeasurementAdapter = new MeasurementListViewAdapter();
            mMeasurementListView.setAdapter(mMeasurementAdapter);

            // Index 0 is read as a Measurement for the dial; with no rows the dial is set to 0 in
            // the active mode so an earlier value does not remain.
            if (muscleMeasurementsAndDates.size() > 0) {
                // Set latest measurement value on dial
                if (mIsMQ) {
                    mDial.setMQ(((MuscleMeasurements.Measurement) muscleMeasurementsAndDates.get(0))
                            .getMQ(), mMuscle);
                } else {
                    mDial.setFatPercentage(
                            ((MuscleMeasurements.Measurement) muscleMeasurementsAndDates.get(0))
                                    .getFatPercentage(),
                            mMuscle);
                }
            } else {
                if (mIsMQ) {
                    mDial.setMQ(0, mMuscle);
                } else {
                    mDial.setFatPercentage(0, mMuscle);
                }
            }
        }
    }

    /**
     * Hides the overlay so it is not still showing when the user comes back, for example after the
     * measuring screen opened.
     */
    @Override protected void onPause() {
        super.onPause();
        mSpinnerOverlay.setVisibility(View.GONE);
    }

    /**
     * If a remote control is connected, the running remote measurement is aborted when leaving
     * with Back; the receiver is unregistered here as well as in onDestroy.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        if (mIsConnected) {
            RCConnector rcConnector = RCConnector.getInstance(getApplicationContext());
            rcConnector.sendRCAbort();
        }

        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mLocalBroadcastReceiver);
    }

    /**
     * Caches the GraphView on the row's tag so a recycled graph row skips findViewById.
     */
    private static class GraphViewHolder {
        GraphView graphView;
    }

    /**
     * Loads the graph series for this muscle and side; the result is only stored, and the graph
     * row reads it when the list next draws.
     */
    private class GetMeasurementsForGraphTask
            extends AsyncTask<Void, Void, GraphMeasurements> {

        @Override
        protected GraphMeasurements doInBackground(Void... voids) {
            MeasurementDbManager measurementDbManager =
                    MeasurementDbManager.getInstance(getApplicationContext());
            return measurementDbManager.getGraphMeasurements(mMuscle, mCurrentSide);
        }

        @Override protected void onPostExecute(GraphMeasurements graphMeasurements) {
            mGraphMeasurements = graphMeasurements;
        }
    }

    /**
     * Row cache for measurement rows; measurementID is overwritten on every bind, so click
     * handlers capture it in a final local instead of reading the holder.
     */
    private static class MeasurementViewHolder {
        TextView timeText;
        MeasurementSelfColoringTextView mqOrFatValueText;
        TextView mqOrFatPercentageText;
        ImageView deleteButton;
        String measurementID;
    }

    private static class DateViewHolder {
        TextView dateText;
    }

    private static class EmptyViewHolder {
        TextView emptyText;
    }

    /**
     * Row 0 is the graph, and row n for n of 1 or more shows item n-1 of mMuscleMeasurements,
     * which mixes date strings and Measurement objects. When there are no items the single row is
     * the empty row. For example, items [date, m1, m2] give four rows: graph, header, measurement,
     * measurement.
     */
    private class MeasurementListViewAdapter extends BaseAdapter {

        private static final int EMPTY_TYPE = -1;
        private static final int GRAPH_VIEW_TYPE = 0;
        private static final int HEADER_VIEW_TYPE = 1;
        private static final int MEASUREMENT_VIEW_TYPE = 2;

        /**
         * One extra row for the graph or the empty row; zero items give a count of 1.
         */
        @Override public int getCount() {
            return mMuscleMeasurements.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mMuscleMeasurements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            // Header and measurement rows are shifted by one because row 0 holds the graph.
            int type = getItemViewType(position);
            View view;
            if (type == MEASUREMENT_VIEW_TYPE) {
                view = initMeasurementView(rowView, parent, position-1);

            } else if (type == HEADER_VIEW_TYPE) {
                view = initDateView(rowView, parent, position - 1);
            } else if (type == GRAPH_VIEW_TYPE) {
                view = initGraphView(rowView, parent);
            } else {
                view = initEmptyView(rowView, parent);
            }

            return view;
        }

        /**
         * Reuses the recycled row's holder when one is given; the item at position is expected to
         * be a date String.
         */
        private View initDateView(View rowView, ViewGroup parent, int position) {
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_date_header, parent, false);
                DateViewHolder viewHolder = new DateViewHolder();
                viewHolder.dateText = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(viewHolder);
            }

            ((DateViewHolder) rowView.getTag()).dateText.setText((String) mMuscleMeasurements.get(position));
            return rowView;
        }

        /**
         * Inflates the graph row once and reuses it through its holder; the graph data and range
         * handlers are applied on every bind.
         */
        private View initGraphView(View rowView, ViewGroup parent) {
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.graph, parent, false);
                GraphViewHolder graphViewHolder = new GraphViewHolder();
                graphViewHolder.graphView = (GraphView) rowView.findViewById(R.id.graph);
                rowView.setTag(graphViewHolder);
            }

            GraphViewHolder graphViewHolder = (GraphViewHolder) rowView.getTag();
            initGraph(graphViewHolder.graphView);
            return rowView;
        }

        /**
         * With data, the graph draws in MQ or fat-percentage mode according to mIsMQ; without data
         * the mode is null. The four range labels get new click handlers on each bind so they
         * target the GraphView currently shown.
         */
        private void initGraph(final GraphView graph) {

            GraphMeasurements graphMeasurements = mGraphMeasurements;

            if (graphMeasurements.hasMeasurements()) {
                if (mIsMQ) {
                    graph.setGraphMeasurements(graphMeasurements, GraphView.Mode.MQ);
                } else {
                    graph.setGraphMeasurements(graphMeasurements, GraphView.Mode.FAT_PERCENTAGE);
                }
            } else {
                graph.setGraphMeasurements(graphMeasurements, null);
            }

            // The range labels are shown whenever the graph row is bound and hidden by the empty
            // row.
            graphTexts.setVisibility(View.VISIBLE);
            // Each range handler switches the graph's range, selects its own label in light grey
            // and resets the other three to text_color; the four handlers differ only in the range
            // and the label they select.
            oneMonthText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    graph.toggleDate(GraphView.Range.ONE_MONTH);
                    oneMonthText.setSelected(true);
                    oneMonthText.setTextColor(getResources().getColor(R.color.light_grey));
                    threeMonthText.setSelected(false);
                    threeMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    sixMonthText.setSelected(false);
                    sixMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    allText.setSelected(false);
                    allText.setTextColor(getResources().getColor(R.color.text_color));
                }
            });

            threeMonthText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    graph.toggleDate(GraphView.Range.THREE_MONTH);
                    threeMonthText.setSelected(true);
                    threeMonthText.setTextColor(getResources().getColor(R.color.light_grey));
                    oneMonthText.setSelected(false);
                    oneMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    sixMonthText.setSelected(false);
                    sixMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    allText.setSelected(false);
                    allText.setTextColor(getResources().getColor(R.color.text_color));
                }
            });

            sixMonthText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    graph.toggleDate(GraphView.Range.SIX_MONTH);
                    sixMonthText.setSelected(true);
                    sixMonthText.setTextColor(getResources().getColor(R.color.light_grey));
                    oneMonthText.setSelected(false);
                    oneMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    threeMonthText.setSelected(false);
                    threeMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    allText.setSelected(false);
                    allText.setTextColor(getResources().getColor(R.color.text_color));
                }
            });

            allText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    graph.toggleDate(GraphView.Range.ALL);
                    allText.setSelected(true);
                    allText.setTextColor(getResources().getColor(R.color.light_grey));
                    oneMonthText.setSelected(false);
                    oneMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    threeMonthText.setSelected(false);
                    threeMonthText.setTextColor(getResources().getColor(R.color.text_color));
                    sixMonthText.setSelected(false);
                    sixMonthText.setTextColor(getResources().getColor(R.color.text_color));
                }
            });
        }

        /**
         * Inflates and caches the row views once, then fills date, time, delete handler and
         * summary text from the Measurement at this index.
         */
        private View initMeasurementView(View rowView, ViewGroup parent, final int position) {
            final MuscleMeasurements.Measurement measurement;
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_muscle_detail, parent, false);
                MeasurementViewHolder viewHolder = new MeasurementViewHolder();
                viewHolder.timeText = (TextView) rowView.findViewById(R.id.time_text);
                viewHolder.mqOrFatValueText =
                        (MeasurementSelfColoringTextView) rowView.findViewById(R.id.mq_or_fat_value_text);
                viewHolder.mqOrFatPercentageText =
                        (TextView) rowView.findViewById(R.id.mq_or_fat_percentage_text);
                viewHolder.deleteButton = (ImageView) rowView.findViewById(R.id.delete_button);
                rowView.setTag(viewHolder);
            }

            if (mCurrentSide.equals("r")) {
                // Both side branches read the same list index.
                measurement = (MuscleMeasurements.Measurement) MuscleDetailActivity.this.mMuscleMeasurements.get(position);
            } else {
                measurement = (MuscleMeasurements.Measurement) MuscleDetailActivity.this.mMuscleMeasurements.get(position);
            }

            MeasurementViewHolder dailyViewHolder = (MeasurementViewHolder) rowView.getTag();
            String monthDay = measurement.getMonthDay().toUpperCase();
            // The month-day line is upper-cased and bolded up to its length only, for example "JAN
            // 5" in bold over the time on the next line.
            SpannableString time = new SpannableString(monthDay+ "\n" + measurement.getTimeOfMeasurement());
            time.setSpan(new StyleSpan(Typeface.BOLD), 0, monthDay.length(), 0);
            dailyViewHolder.timeText.setText(time);
            dailyViewHolder.measurementID = measurement.getMeasurementID();
            // Captured at bind time, so a tap deletes the measurement this row showed when it was
            // bound, even after the holder is reused.
            final String measurementIDToDelete = dailyViewHolder.measurementID;
            dailyViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                final String side = mCurrentSide;
                // positionToDelete is an index into mMuscleMeasurements, already shifted by one in
                // getView.
                final int positionToDelete = position;

                @Override public void onClick(View view) {
                    // A measurement without an id shows an error toast and no confirmation dialog.
                    if (!measurementIDToDelete.isEmpty()) {
                        AlertDialogUtil.showAlertDialog(MuscleDetailActivity.this,
                                R.string.alert_deleting_measurement,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The server request is made only when the network is
                                        // available; otherwise a network-error toast is shown.
                                        if (ZendetecApplication.isNetworkAvailable(
                                                getApplicationContext())) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mSpinnerOverlay.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            // A successful JSON response is only logged; the local
                                            // deletion happens in the error listener below.
                                            Response.Listener<JSONObject> serverResponseListener =
                                                    new Response.Listener<JSONObject>() {
                                                        public void onResponse(
                                                                JSONObject jsonObject) {
                                                            Log.i("x",
                                                                    "serverResponseListener 1");
                                                        }
                                                    };
                                            Response.ErrorListener serverErrorListener =
                                                    new Response.ErrorListener() {
                                                        public void onErrorResponse(
                                                                VolleyError volleyError) {
                                                            // An empty server response counts as a successful delete
                                                            if (volleyError != null
                                                                    && volleyError.getMessage()
                                                                    != null && volleyError
                                                                    .getMessage().equals(
                                                                            "org.json.JSONException: End of input at character 0 of ")) {

                                                                // Deletes locally, removes the row from the list on
                                                                // the UI thread, reloads through updateGUI, notifies
                                                                // the adapter and refreshes the shared measurements
                                                                // cache.
                                                                MeasurementDbManager mdm =
                                                                        MeasurementDbManager
                                                                                .getInstance(
                                                                                        getApplicationContext());
                                                                mdm.deleteMeasurement(
                                                                        measurementIDToDelete);
                                                                if (side.equals("r")) {
                                                                    runOnUiThread(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    mMuscleMeasurements.remove(positionToDelete);
                                                                                }
                                                                            });
                                                                    updateGUI();
                                                                } else {
                                                                    runOnUiThread(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    mMuscleMeasurements.remove(positionToDelete);
                                                                                }
                                                                            });
                                                                    updateGUI();
                                                                }
                                                                mMeasurementAdapter
                                                                        .notifyDataSetChanged();
                                                                MeasurementsAndSVGCache.getInstance()
                                                                        .refresh(
                                                                                getApplicationContext());
                                                                Log.d(TAG,
                                                                        "Measurement deleted");
                                                            } else {

                                                                // Any other error leaves the local data unchanged
                                                                // and shows a deletion error toast.
                                                                ToastUtil.createShortToast(
                                                                        getApplicationContext(),
                                                                        R.string.error_deleting_measurement)
                                                                        .show();
                                                                Log.i("x",
                                                                        "deleteButton serverErrorListener error 1="
                                                                                + volleyError);
                                                                if (volleyError != null) {
                                                                    Log.i("x",
                                                                            "deleteButton serverErrorListener error 2="
                                                                                    + volleyError
                                                                                    .getMessage());
                                                                }
                                                                if (volleyError.getMessage() != null
                                                                        ) {
                                                                    Log.i("x",
                                                                            "serverErrorListener error 3="
                                                                                    + volleyError
                                                                                    .getMessage()
                                                                                    .toString());
                                                                }

                                                            }
                                                            // The overlay is hidden after either outcome of the
                                                            // error listener.
                                                            mSpinnerOverlay
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    };
                                            // Sends the delete request; the outcome arrives in one
                                            // of the two listeners above.
                                            MeasurementAPISubmitter.deleteMeasurement(
                                                    getApplicationContext(), measurementIDToDelete,
                                                    serverResponseListener, serverErrorListener);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ToastUtil
                                                            .createShortToast(
                                                                    getApplicationContext(),
                                                                    R.string.network_error)
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                });
                    } else {
                        ToastUtil.createShortToast(getApplicationContext(),
                                R.string.error_deleting_measurement)
                                .show();
                    }
                }
            });

            // The %% gives a literal percent sign, so for example a fat percentage of 12.5 yields
            // "... Muscle Quality   12.5% Body Fat", with the quality text taken from
            // NewMQ.getMQText.
            dailyViewHolder.mqOrFatPercentageText.setText(new Formatter().format("%s Muscle Quality"+"   "+"%s%% Body Fat", NewMQ.getMQText(measurement.getMQ()), measurement.getFatPercentage()).toString());

            return rowView;
        }

        /**
         * The empty row hides the range labels; INVISIBLE keeps their layout space.
         */
        private View initEmptyView(View rowView, ViewGroup parent) {
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_muscle_detail_empty, parent, false);
                EmptyViewHolder viewHolder = new EmptyViewHolder();
                viewHolder.emptyText = (TextView) rowView.findViewById(R.id.empty_text);
                rowView.setTag(viewHolder);
            }

            graphTexts.setVisibility(View.INVISIBLE);
            return rowView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

            int viewType = EMPTY_TYPE;

            MuscleMeasurements measurements = mMuscleMeasurements;
            boolean noMeasurements = (measurements.size() == 0);
            if (noMeasurements) {
                viewType = EMPTY_TYPE;
            } else if (position == 0) {
                viewType = GRAPH_VIEW_TYPE;
            }
            else if (measurements.get(position - 1) instanceof String) {
                viewType = HEADER_VIEW_TYPE;
            } else {
                viewType = MEASUREMENT_VIEW_TYPE;
            }

            return viewType;
        }

        /**
         * The muscle name and mode are set before the text, so the self-coloring view can pick its
         * color for the value; the label gets the mode's string.
         */
        private void setMeasurementTextViewValues(MeasurementViewHolder dailyViewRowHolder,
                String mqOrFatValue, MeasurementSelfColoringTextView.Mode mode, String mqOrFatString) {
            dailyViewRowHolder.mqOrFatValueText.setMuscleName(mMuscle);
            dailyViewRowHolder.mqOrFatValueText.setMode(mode);
            dailyViewRowHolder.mqOrFatValueText.setText(mqOrFatValue);
            dailyViewRowHolder.mqOrFatPercentageText.setText(mqOrFatString);
        }
    }
}
