/*
 * Shows one muscle and side's measurement history as a graph plus a list of daily values grouped
 * under week headers. It has MQ and fat-percentage mode tabs and 1-, 3-, 6-month and all-time
 * range tabs. After the view is created, initGraph starts four background queries. Each task's
 * onPostExecute builds the list adapter for its range into mListAdapters and gives that range's
 * tab a click listener, which replays the captured result into the graph and the list. The
 * one-month result is drawn at once, and its adapter is the first one set on the list.
 */
package com.zendetec.aim.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.graph.DailyMeasurement;
import com.zendetec.aim.data.measurements.graph.GraphMeasurements;
import com.zendetec.aim.data.measurements.graph.MonthlyMeasurements;
import com.zendetec.aim.data.measurements.graph.WeeklyMeasurements;
import com.zendetec.aim.ui.views.GraphView;
import com.zendetec.aim.ui.views.MeasurementSelfColoringTextView;
import com.zendetec.aim.util.StringUtil;

import java.util.ArrayList;
import java.util.TreeSet;

public class DetailedGraphFragment extends Fragment {
    private static final String TAG = DetailedGraphFragment.class.getSimpleName();
    private static final String ARG_MUSCLE = "EXTRA_MUSCLE";
    private static final String ARG_SIDE = "EXTRA_SIDE";
    /**
     * Index in mListAdapters for the all-time adapter, after slots 0, 1 and 2, which hold the 30,
     * 90 and 180 day ranges.
     */
    private static final int ALL_ADAPTER_ARRAY_POSITION = 3;
    /**
     * These day counts are both the query ranges and the switch keys in getArrayPosition and
     * getMonthTextView.
     */
    private final int mOneMonth = 30;
    private final int mThreeMonth = 90;
    private final int mSixMonth = 180;
    private String mMuscle, mSide;
    private GraphView mGraph;
    private ListView mListView;
    /**
     * Slots are filled as each background task finishes, so a slot stays null until its task's
     * onPostExecute has run.
     */
    private DetailedGraphAdapter mListAdapters[] = new DetailedGraphAdapter[4]; // One for 1, 3, 6 months and all
    /**
     * Slot that the mode tabs re-attach to the list; it is updated by range tab clicks and by each
     * range task as it finishes.
     */
    private int mCurrentListAdaptersPosition;

    // Graph Mode Tab Views
    private TextView mMQTab, mFatTab;

    // Month Tab Views
    private TextView mOneMonthTextView, mThreeMonthTextView, mSixMonthTextView, mAllTextView;

    public DetailedGraphFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param muscle Parameter 1: The muscle that this graph will be showing data for
     * @param side Parameter 2: The side (left or right)
     * @return A new instance of fragment DetailedGraphFragment.
     */
    public static DetailedGraphFragment newInstance(String muscle, String side) {
        DetailedGraphFragment fragment = new DetailedGraphFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MUSCLE, muscle);
        args.putString(ARG_SIDE, side);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once here from the arguments that newInstance sets, so they survive
        // the framework recreating the fragment through the empty constructor.
        mMuscle = getArguments().getString(ARG_MUSCLE);
        mSide = getArguments().getString(ARG_SIDE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detailed_graph, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list);
        // initTabs runs before initGraph so the tab views that the tasks' onPostExecute uses are
        // already looked up.
        initTabs();
        initGraph();
    }

    private void initTabs() {
        // Graph Mode Tabs
        mMQTab = (TextView) getView().findViewById(R.id.mq_tab);
        mFatTab = (TextView) getView().findViewById(R.id.fat_tab);
        mMQTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection state of mMQTab is the one flag that the graph helpers and the
                // adapter's getView read to choose between MQ and fat values.
                mMQTab.setSelected(true);
                mFatTab.setSelected(false);
                mGraph.toggleMode(GraphView.Mode.MQ);
                // Setting the same adapter again makes the list rebuild its rows, so getView
                // re-reads mMQTab and the rows switch to MQ values.
                mListView.setAdapter(mListAdapters[mCurrentListAdaptersPosition]);
            }
        });

        mFatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFatTab.setSelected(true);
                mMQTab.setSelected(false);
                mGraph.toggleMode(GraphView.Mode.FAT_PERCENTAGE);
                // Re-setting the adapter makes getView run again and show fat percentages now that
                // mMQTab is deselected.
                mListView.setAdapter(mListAdapters[mCurrentListAdaptersPosition]);
            }
        });

        // Month Tabs
        mOneMonthTextView = (TextView) getView().findViewById(R.id.one_month_text);
        // One month starts selected to match the range that the one-month task draws first.
        mOneMonthTextView.setSelected(true);
        mThreeMonthTextView = (TextView) getView().findViewById(R.id.three_month_text);
        mSixMonthTextView = (TextView) getView().findViewById(R.id.six_month_text);
        mAllTextView = (TextView) getView().findViewById(R.id.all_text);
    }

    /**
     * Loads the measurements for the last daysInPast days (30, 90 or 180) off the main thread,
     * then on the main thread wires up that range's tab and builds its list adapter.
     */
    private class GetGraphMeasurementsAndBindTask extends AsyncTask<Integer, Void, GraphMeasurements> {
        /**
         * Set in doInBackground and read in onPostExecute; each task instance handles a single
         * range.
         */
        int daysInPast;
        @Override
        protected GraphMeasurements doInBackground(Integer... params) {
            MeasurementDbManager db = MeasurementDbManager.getInstance(getActivity());
            daysInPast = params[0];
            return db.getGraphMeasurementsFromToday(mMuscle, mSide, daysInPast);
        }

        @Override
        protected void onPostExecute(final GraphMeasurements graphMeasurements) {
            // Computed once so the click listener below captures the slot for this range; for
            // example, 90 gives slot 1.
            final int arrayPosition = getArrayPosition(daysInPast);
            // The listener keeps this result, so a later click shows the data as it was loaded,
            // without querying again.
            getMonthTextView(daysInPast).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGraphMeasurementsAndMode(graphMeasurements);
                    setTextViewSelections(daysInPast);
                    setListViewAdapter(arrayPosition);
                    mCurrentListAdaptersPosition = arrayPosition;
                }
            });

            // The one month graph is shown first
            if (daysInPast == mOneMonth) {
                // Without measurements, the graph still receives the empty result, but with a null
                // mode.
                if (graphMeasurements.hasMeasurements()) {
                    setGraphMeasurementsAndMode(graphMeasurements);
                } else {
                    mGraph.setGraphMeasurements(graphMeasurements, null);
                }
            }

            mCurrentListAdaptersPosition = arrayPosition;
            if (graphMeasurements.hasMeasurements()) {
                // Only the monthly grouping of the result feeds the list.
                initListView(graphMeasurements.getMonthlyMeasurements(), mCurrentListAdaptersPosition);
            } else {
                // There are no measurements in the array position of the list adapter.
                mListAdapters[mCurrentListAdaptersPosition] = new DetailedGraphAdapter();
            }

            // Slot 2 belongs to the 180-day range; resetting it to 0 points the mode tabs back at
            // the one-month adapter, which is the range selected at start.
            if (mCurrentListAdaptersPosition == 2) {
                mCurrentListAdaptersPosition = 0;
            }

        }

        /**
         * Maps a day count to its mListAdapters slot; any other count is logged and falls back to
         * slot 0.
         */
        private int getArrayPosition(int daysInPast) {
            switch (daysInPast) {
                case mOneMonth:
                    return 0;
                case mThreeMonth:
                    return 1;
                case mSixMonth:
                    return 2;
                default:
                    Log.e(TAG, String.format("%s daysInPast no valid", daysInPast));
                    return 0;
            }
        }

        /**
         * Returns the range tab for a day count, or null for any other count.
         */
        private TextView getMonthTextView(int daysInPast) {
            switch (daysInPast) {
                case mOneMonth:
                    return mOneMonthTextView;
                case mThreeMonth:
                    return mThreeMonthTextView;
                case mSixMonth:
                    return mSixMonthTextView;
            }
            return null;
        }

        private void setListViewAdapter(int arrayPosition) {
            DetailedGraphAdapter detailedGraphAdapter = mListAdapters[arrayPosition];
            if (detailedGraphAdapter != null) {
                mListView.setAdapter(detailedGraphAdapter);
            }
            detailedGraphAdapter.notifyDataSetChanged();
        }

        /**
         * With a result, the graph uses the mode of the currently selected tab; a null result is
         * passed with a null mode.
         */
        private void setGraphMeasurementsAndMode(GraphMeasurements graphMeasurements) {
            if (graphMeasurements != null) {
                mGraph.setGraphMeasurements(graphMeasurements, mMQTab.isSelected() ? GraphView.Mode.MQ : GraphView.Mode.FAT_PERCENTAGE);
            } else {
                mGraph.setGraphMeasurements(graphMeasurements, null);
            }
        }

    }

    /**
     * Loads measurements back to the earliest one for this muscle and side, and uses them for the
     * all tab in slot ALL_ADAPTER_ARRAY_POSITION.
     */
    private class GetEarliestMeasurementsAndBindTask extends AsyncTask<Void, Void, GraphMeasurements> {
        @Override
        protected GraphMeasurements doInBackground(Void... params) {
            MeasurementDbManager db = MeasurementDbManager.getInstance(getActivity());
            return db.getEarliestMeasurements(mMuscle, mSide);
        }

        @Override
        protected void onPostExecute(final GraphMeasurements graphMeasurements) {
            super.onPostExecute(graphMeasurements);
            mAllTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (graphMeasurements != null) {
                        mGraph.setGraphMeasurements(graphMeasurements, mMQTab.isSelected() ? GraphView.Mode.MQ : GraphView.Mode.FAT_PERCENTAGE);
                    } else {
                        mGraph.setGraphMeasurements(graphMeasurements, null);
                    }
                    DetailedGraphAdapter detailedGraphAdapter = mListAdapters[ALL_ADAPTER_ARRAY_POSITION];
                    if (detailedGraphAdapter != null) {
                        mListView.setAdapter(detailedGraphAdapter);
                    }
                    detailedGraphAdapter.notifyDataSetChanged();
                    // -1 selects only the all tab.
                    setTextViewSelections(-1);
                }
            });

            // Unlike the range tasks, this one never draws the graph or changes
            // mCurrentListAdaptersPosition, so the all-time data appears only when its tab is
            // clicked.
            if (graphMeasurements.hasMeasurements()) {
                initListView(graphMeasurements.getMonthlyMeasurements(), ALL_ADAPTER_ARRAY_POSITION);
            } else {
                // There are no measurements in the array position of the list adapter.
                mListAdapters[ALL_ADAPTER_ARRAY_POSITION] = new DetailedGraphAdapter();
            }
        }
    }

    /**
     * Each of the four tasks fills its own slot in mListAdapters and sets its tab's click listener
     * when it finishes, so a range tab does nothing until its task is done.
     */
    private void initGraph() {
        mGraph = (GraphView) getView().findViewById(R.id.graph);

        // Get the graph measurements for the different ranges of days
        new GetGraphMeasurementsAndBindTask().execute(mOneMonth);
        new GetGraphMeasurementsAndBindTask().execute(mThreeMonth);
        new GetGraphMeasurementsAndBindTask().execute(mSixMonth);
        new GetEarliestMeasurementsAndBindTask().execute();
    }

    /**
     * Flattens the weeks into one list: for each week, a header with its range string followed by
     * each of its days in order. For example, weeks of 3 and 2 days give 7 rows, with headers at
     * positions 0 and 4.
     */
    private void initListView(MonthlyMeasurements monthlyMeasurements, int position) {
        DetailedGraphAdapter detailedGraphAdapter = new DetailedGraphAdapter();
        ArrayList<WeeklyMeasurements> weeklyMeasurementsArrayList = monthlyMeasurements.getWeeklyMeasurementArrayList();
        for (int i = 0; i < weeklyMeasurementsArrayList.size(); ++i) {
            ArrayList<DailyMeasurement> dailyMeasurementArrayList = weeklyMeasurementsArrayList.get(i).getDailyMeasurementsArrayList();
            for (int j = 0; j < dailyMeasurementArrayList.size(); ++j) {
                // A week with no days adds no header, because the inner loop never runs.
                if (j == 0) {
                    detailedGraphAdapter.addWeekHeader(weeklyMeasurementsArrayList.get(i).getWeekRangeString());
                }
                detailedGraphAdapter.addItem(dailyMeasurementArrayList.get(j));
            }
        }

        mListAdapters[position] = detailedGraphAdapter;
        // Only the one-month slot is attached directly; the other slots are attached when their
        // tab is clicked.
        if (position == 0) {
            mListView.setAdapter(detailedGraphAdapter); // Only one time
        }
    }

    /**
     * Holds a row's views; a day row fills only the day fields, and a header row fills only
     * weekHeader.
     */
    private class DayViewHolder {
        TextView weekHeader;
        TextView dayOfWeek;
        MeasurementSelfColoringTextView mqOrFatPercentageValueText;
        TextView mqOrFatPercentageUnitText;
    }

    private class DetailedGraphAdapter extends BaseAdapter {

        /**
         * Mixed list of DailyMeasurement rows and String week headers; mWeekHeaderSet records
         * which positions hold headers, and getView casts each item by that type.
         */
        private ArrayList mData = new ArrayList();
        private TreeSet<Integer> mWeekHeaderSet = new TreeSet<>();
        private LayoutInflater mInflater;

        private final static int  TYPE_DAY_ROW = 0;
        private final static int TYPE_WEEK_HEADER_SEPARATOR = 1;

        public DetailedGraphAdapter() {
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final DailyMeasurement item) {
            mData.add(item);
        }

        public void addWeekHeader(String header) {
            // save separator position
            mWeekHeaderSet.add(mData.size());
            mData.add(header);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mWeekHeaderSet.contains(position) ? TYPE_WEEK_HEADER_SEPARATOR : TYPE_DAY_ROW;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle a convertView only into a row of the same
            // layout, so the tag's holder always has the fields that getView fills.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder dayViewHolder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                dayViewHolder = new DayViewHolder();
                switch (type) {
                    case TYPE_DAY_ROW:
                        convertView = mInflater.inflate(R.layout.row_detailed_graph_day, null);
                        dayViewHolder.dayOfWeek = (TextView)convertView.findViewById(R.id.day_of_week_text);
                        dayViewHolder.mqOrFatPercentageUnitText = (TextView)convertView.findViewById(R.id.mq_or_fat_unit_text);
                        dayViewHolder.mqOrFatPercentageValueText = (MeasurementSelfColoringTextView)convertView.findViewById(R.id.mq_or_fat_value_text);
                        // The muscle never changes for this fragment, so it is set once per
                        // inflated row and kept when the row is recycled.
                        dayViewHolder.mqOrFatPercentageValueText.setMuscleName(mMuscle);
                        break;
                    case TYPE_WEEK_HEADER_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.row_detailed_graph_week_header, null);
                        dayViewHolder.weekHeader = (TextView)convertView.findViewById(R.id.week_header);
                        break;
                }
                convertView.setTag(dayViewHolder);
            } else {
                dayViewHolder = (DayViewHolder)convertView.getTag();
            }

            if (type == TYPE_DAY_ROW) {
                DailyMeasurement dailyMeasurement = (DailyMeasurement)mData.get(position);
                dayViewHolder.dayOfWeek.setText(dailyMeasurement.getDayOfWeek());
                // The mode is read at bind time, which is why the mode tabs re-set the adapter to
                // refresh the rows.
                if (mMQTab.isSelected()) {
                    dayViewHolder.mqOrFatPercentageValueText.setMode(MeasurementSelfColoringTextView.Mode.MQ);
                    dayViewHolder.mqOrFatPercentageValueText.setText(dailyMeasurement.getMQ());
                    dayViewHolder.mqOrFatPercentageUnitText.setText("MQ");
                } else {
                    dayViewHolder.mqOrFatPercentageValueText.setMode(MeasurementSelfColoringTextView.Mode.Fat);
                    dayViewHolder.mqOrFatPercentageValueText.setText(dailyMeasurement.getFatPercentage());
                    dayViewHolder.mqOrFatPercentageUnitText.setText(getString(R.string.percentage));
                }
            } else {
                String weekHeader = (String)mData.get(position);
                dayViewHolder.weekHeader.setText(weekHeader);
            }

            return convertView;
        }
    }

    /**
     * Matches one of the day counts, or -1 for the "all" tab. For example, 90 selects
     * mThreeMonthTextView and deselects the rest.
     */
    private void setTextViewSelections(int daysInPast) {
        mOneMonthTextView.setSelected(mOneMonth == daysInPast);
        mThreeMonthTextView.setSelected(mThreeMonth == daysInPast);
        mSixMonthTextView.setSelected(mSixMonth == daysInPast);
        mAllTextView.setSelected(-1 == daysInPast);
    }

    @Override
    public void onResume() {
        super.onResume();
        String titleString;
        if (mMuscle.equals("total")) {
            titleString = getString(R.string.total_mq);
        } else {
            String handString = mSide.equals("r") ? getString(R.string.registration_dominant_hand_right) : getString(R.string.registration_dominant_hand_left);
            titleString =  handString + String.format(" %s", StringUtil.getSingularMuscleIfNeeded(StringUtil.removeUnderScoreFromMuscle(mMuscle)));
        }
    }
}
