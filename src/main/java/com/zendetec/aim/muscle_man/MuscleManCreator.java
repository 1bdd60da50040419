/*
 * Produces the coloured front and back SVG strings of the figure, each in an MQ version and a
 * fat-percentage version, and stores them. Guest measurements are painted on the calling thread,
 * and the four strings go into the GuestMeasurements singleton. Stored measurements are read from
 * the database on an AsyncTask, and the result is written through MuscleManStringDbManager. One
 * front painter and one back painter are reused for both passes, so each string must be read right
 * after its own pass, before the next pass repaints the same muscles.
 */
package com.zendetec.aim.muscle_man;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.LatestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.muscle_man.MuscleManSVGStrings;
import com.zendetec.aim.data.muscle_man.MuscleManStringDbManager;

import java.util.ArrayList;

public class MuscleManCreator {

	public static final float MUSCLE_MAN_HEIGHT_WIDTH_RATIO = 0.47511312f;

	public enum Side{
		FRONT,
		BACK
	}

	/**
	 * Listed right before left, while backMuscles lists left before right. That is why the guest
	 * loops test the index parity the opposite way for each side.
	 */
	static String[] frontMuscles = {"abs_right", "abs_left", "biceps_right", 
		"biceps_left", "chest_right", "chest_left", "forearms_right", 
		"forearms_left", "quads_right", "quads_left", "shoulders_right", "shoulders_left"};

	static String[] backMuscles = {"calves_left", "calves_right", "hamstrings_left", 
		"hamstrings_right", "glutes_left", "glutes_right", "lower_back_left", 
		"lower_back_right", "triceps_left", "triceps_right", "upper_back_left", "upper_back_right"};;

		private Context mContext;
		private Resources mResources;
		private LatestMeasurements mLatestMeasurements;
		private MuscleManFrontPainter mMMFrontPainter;
		private MuscleManBackPainter mMMBackPainter;

		public MuscleManCreator(Context context){
			this(context, null);
		}

		/**
		 * A null isGuestMale builds the painters with their single-argument constructors, and the
		 * one-argument creator constructor always passes null.
		 */
		public MuscleManCreator(Context context, Boolean isGuestMale){
			mContext = context;

			mResources = mContext.getResources();

			if(isGuestMale != null){
				mMMFrontPainter = new MuscleManFrontPainter(mContext, isGuestMale);
				mMMBackPainter = new MuscleManBackPainter(mContext, isGuestMale);
			}else{
				mMMFrontPainter = new MuscleManFrontPainter(mContext);
				mMMBackPainter = new MuscleManBackPainter(mContext);
			}

		}

		/**
		 * Returns at once: the database read runs in doInBackground, and the painting and storing
		 * happen later in onPostExecute. As with any AsyncTask, call this from the main thread.
		 */
		public void colorMuscleManWithLatestDatabaseMeasurements(){
			new GetLatestMeasurementAndColorMuscleManTask().execute();
		}

		public void colorMuscleMan(GuestMeasurements measurements){
			for(int i=0; i<frontMuscles.length; i++){
				// The boolean is true exactly for the _left names. For example, front index 1 is
				// "abs_left" and 1%2==1, while back index 0 is "calves_left" and 0%2!=1.
				mMMFrontPainter.colorMuscleForMQ(mResources, 
						frontMuscles[i], 
						measurements.getMQ(frontMuscles[i], i%2==1));
			}
			for(int i=0; i<backMuscles.length; i++){
				mMMBackPainter.colorMuscleForMQ(mResources,
						backMuscles[i],
						measurements.getMQ(backMuscles[i], i%2!=1));
			}
			MuscleManSVGStrings muscleManStrings = new MuscleManSVGStrings();
			muscleManStrings.setFrontMQMuscleManSVGString(mMMFrontPainter.getMuscleManString())
			.setBackMQMuscleManSVGString(mMMBackPainter.getMuscleManString());

			for(int i=0; i<frontMuscles.length; i++){
				mMMFrontPainter.colorMuscleForFat(mResources,
						frontMuscles[i],
						measurements.getFatPercentage(frontMuscles[i], i%2==1));
			}
			for(int i=0; i<backMuscles.length; i++){
				mMMBackPainter.colorMuscleForFat(mResources,
						backMuscles[i],
						measurements.getFatPercentage(backMuscles[i], i%2!=1));
			}
			muscleManStrings.setFrontFatPercentageMuscleManSVGString(mMMFrontPainter.getMuscleManString())
			.setBackFatPercentageMuscleManSVGString(mMMBackPainter.getMuscleManString());

			Log.d("frontFAT",mMMFrontPainter.getMuscleManString());
			Log.d("backFAT",mMMBackPainter.getMuscleManString());
			
			// The result is stored on the shared GuestMeasurements instance, not on the
			// measurements argument passed in.
			GuestMeasurements.getInstance().setMuscleManSVGString(muscleManStrings);

		}

		public void colorMuscleMan(LatestMeasurements latestMeasurements){
			// Kept in a field because the four private colouring helpers read measurements from it
			// instead of taking a parameter.
			mLatestMeasurements = latestMeasurements;

			// The four entries carry only the key "muscle_man_svg_string", so they are told apart
			// solely by list position: front MQ, back MQ, front fat, back fat.
			ArrayList<ContentValues> muscleManStrings = new ArrayList<ContentValues>();

			ContentValues cvFrontMQ = new ContentValues();
			colorFrontWithMQValues();
			cvFrontMQ.put("muscle_man_svg_string", mMMFrontPainter.getMuscleManString());
			muscleManStrings.add(cvFrontMQ);

			ContentValues cvBackMQ = new ContentValues();
			colorBackWithMQValues();
			cvBackMQ.put("muscle_man_svg_string", mMMBackPainter.getMuscleManString());
			muscleManStrings.add(cvBackMQ);

			ContentValues cvFrontFatPercent = new ContentValues();
			colorFrontWithFatPercentageValues();
			cvFrontFatPercent.put("muscle_man_svg_string", mMMFrontPainter.getMuscleManString());
			muscleManStrings.add(cvFrontFatPercent);

			ContentValues cvBackFatPercent = new ContentValues();
			colorBackWithFatPercentageValues();
			cvBackFatPercent.put("muscle_man_svg_string", mMMBackPainter.getMuscleManString());
			muscleManStrings.add(cvBackFatPercent);

			MuscleManStringDbManager.getInstance(mContext).writeMuscleManStrings(muscleManStrings);
		}

		private void colorFrontWithMQValues(){

			for(int i=0; i<frontMuscles.length; i++){
				mMMFrontPainter.colorMuscleForMQ(mResources, frontMuscles[i], mLatestMeasurements.getMQ(frontMuscles[i]));
			}

		}

		private void colorBackWithMQValues(){

			for(int i=0; i<backMuscles.length; i++){
				mMMBackPainter.colorMuscleForMQ(mResources, backMuscles[i], mLatestMeasurements.getMQ(backMuscles[i]));
			}

		}

		private void colorFrontWithFatPercentageValues(){

			for(int i=0; i<frontMuscles.length; i++){
				mMMFrontPainter.colorMuscleForFat(mResources, frontMuscles[i], mLatestMeasurements.getFat(frontMuscles[i]));
			}

		}

		private void colorBackWithFatPercentageValues(){
			for(int i=0; i<backMuscles.length; i++){
				mMMBackPainter.colorMuscleForFat(mResources, backMuscles[i], mLatestMeasurements.getFat(backMuscles[i]));
			}
		}

		private class GetLatestMeasurementAndColorMuscleManTask extends AsyncTask<Void, Void, LatestMeasurements>{

			@Override
			protected LatestMeasurements doInBackground(Void... params) {
				// Runs off the main thread, so the database query does not block the UI.
				return MeasurementDbManager.getInstance(mContext).getLatestMeasurements();
			}

			@Override
			protected void onPostExecute(LatestMeasurements result) {
				colorMuscleMan(result);
			}

		}

}
