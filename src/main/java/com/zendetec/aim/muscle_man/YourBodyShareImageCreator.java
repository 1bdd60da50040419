/*
 * Renders a square share image of the user's latest body measurements onto a bitmap. The
 * constructor rasterises the body SVG once, and getImageToShare paints a new 1000 px canvas each
 * time: white background, the scale and logo images, a header with the user's name and total
 * score, two grey rules, the body bitmap, then left and right values for six muscles. isMQ chooses
 * muscle-quality scores or body-fat percentages, and isFront chooses which six muscles appear and
 * which body side goes in which column. Every value comes from the MeasurementsAndSVGCache
 * singleton, and ZendetecApplication.scaleMQ sets how muscle-quality numbers are rounded.
 */
package com.zendetec.aim.muscle_man;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.measurements.LatestMeasurements;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.FloatUtil;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.MeasurementRatingColorsUtil;
import com.zendetec.aim.util.SVGUtil;
import com.zendetec.aim.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public class YourBodyShareImageCreator {
	
	private final String TAG = YourBodyShareImageCreator.class.getSimpleName();
	
	/**
	 * The fixed x/y coordinates in every draw method assume this square 1000 x 1000 canvas.
	 */
	private final int SHARE_IMAGE_WIDTH_AND_HEIGHT_PX = 1000;
	
	private Context mContext;
	/**
	 * Built once in the constructor and reused by every getImageToShare call, so a changed SVG
	 * needs a new creator.
	 */
	private Bitmap mYourBodyBitmap;
	private boolean isMQ;
	/**
	 * Front view puts the "r" side in the left column and shows muscle keys 0-5; back view puts
	 * "l" on the left and shows keys 6-11.
	 */
	private boolean isFront;
	
	public YourBodyShareImageCreator(Context context, String svgString, boolean isMQ, boolean isFront) {
		mContext = context;
		this.isMQ = isMQ;
		this.isFront = isFront;
		mYourBodyBitmap = createYourBodySnapShotBitmaps(svgString);
	}
	
	/**
	 * Asks SVGUtil for a drawable at 330 x 663 and sizes the bitmap from its intrinsic size. A new
	 * ARGB_8888 bitmap starts fully transparent, so only the drawn body shapes cover the white
	 * share background.
	 */
	private Bitmap createYourBodySnapShotBitmaps(String svgString) {
		Bitmap bitmap = null;
		PictureDrawable picture = null;
		
		// get drawable and create bitmap
		picture = (PictureDrawable)SVGUtil.getDrawableForSVGStringAndDimens(svgString, 330, 663);
        bitmap = Bitmap.createBitmap(picture.getIntrinsicWidth(), picture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(picture.getPicture());

        return bitmap;
	}
	
	/**
	 * Draw order matters because later draws paint over earlier ones: the body bitmap at (150,
	 * 200) lands over the background, and the measurement text is drawn last so it stays on top.
	 */
	public Bitmap getImageToShare() {
		Bitmap bitmap = Bitmap.createBitmap(SHARE_IMAGE_WIDTH_AND_HEIGHT_PX, SHARE_IMAGE_WIDTH_AND_HEIGHT_PX, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
		drawZendetecLogoAndScale(canvas);
		drawLinesAndText(canvas);
		canvas.drawBitmap(mYourBodyBitmap, 150, 200, null);
		drawMeasurementText(canvas);
		
		return bitmap;
	}
	
	/**
	 * Decodes both raw drawables on every call, and try-with-resources closes both streams. The
	 * scale goes at (607, 131), just under the header rule at y = 130, and the logo goes at (738,
	 * 910), below the rule at y = 880.
	 */
	private void drawZendetecLogoAndScale(Canvas canvas) {
		Bitmap scale = null;
		Bitmap logo = null;
		try (InputStream scaleStream = mContext.getResources().openRawResource(R.drawable.share_scale);
				InputStream logoStream = mContext.getResources().openRawResource(R.drawable.share_logo)) {
			scale = BitmapFactory.decodeStream(scaleStream);
			logo = BitmapFactory.decodeStream(logoStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		canvas.drawBitmap(scale, 607, 131, null);
		canvas.drawBitmap(logo, 738, 910, null);
	}
	
	private void drawLinesAndText(Canvas canvas) {
		String userFirst = new UserSharedPreferenceManager(mContext).getFirstName() + "'s";
		int firstTextPaddingStartX = 60;
		int headerStartingTextY = 96;
		
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// draw user's first name on left side
		myPaint.setColor(mContext.getResources().getColor(R.color.text_color));
		myPaint.setTextSize(54);
		myPaint.setTypeface(FontUtil.getLatoFont(mContext));
		canvas.drawText(userFirst, firstTextPaddingStartX, headerStartingTextY, myPaint);
		
		// write MQ next to users first name and leave a margin of 30 between canvas points
		float bodyScore;
		String scoreText = "";
		final int MARGIN = 30;
		// The score text starts 30 px after the end of the name. Example: a name 200 px wide gives
		// 200 + 60 + 30 = 290.
		float stringPixelLength = myPaint.measureText(userFirst) + firstTextPaddingStartX + MARGIN;
		
		// With scaleMQ the score keeps one decimal. Otherwise it is rounded to a whole number and
		// cast to int, so it prints with no trailing ".0".
		if (isMQ) {
			if (ZendetecApplication.scaleMQ) {
				bodyScore = FloatUtil.roundToOneDecimalPlace(MeasurementsAndSVGCache.getInstance().getLatestMeasurements().getTotalBodyMQ());
				scoreText = "Muscle Quality Score: " + bodyScore;
			} else {
				bodyScore = FloatUtil.roundToWholeNumber(MeasurementsAndSVGCache.getInstance().getLatestMeasurements().getTotalBodyMQ());
				scoreText = "Muscle Quality Score: " + (int)bodyScore;
			}
		} else {
			float fatBodyScore = FloatUtil.roundToOneDecimalPlace(MeasurementsAndSVGCache.getInstance().getLatestMeasurements().getTotalBodyFat());
			scoreText = "Body Fat %: " + fatBodyScore;
			bodyScore = fatBodyScore;
		}
		
		// The colour is looked up from the rounded score, so it matches the number shown.
		myPaint.setColor(isMQ ? MeasurementRatingColorsUtil.getMQColorForValue("total", bodyScore, mContext) : 
			MeasurementRatingColorsUtil.getFatPercentageColorForValue(mContext, "total", bodyScore));
		myPaint.setTextSize(42);
		myPaint.setTypeface(FontUtil.getLatoFont(mContext));
		canvas.drawText(scoreText, stringPixelLength, headerStartingTextY, myPaint);
		
		// draw line underneath the title and top of mq states
		myPaint.setColor(Color.BLACK);
		// setARGB replaces the BLACK set just before, so both rules are opaque grey (102, 102,
		// 102), 2 px thick, spanning x 60 to 950.
		myPaint.setARGB(255, 102, 102, 102);
		myPaint.setStrokeWidth(2);
		canvas.drawLine(60, 130, 950, 130, myPaint);
		
		// draw line above the scale
		canvas.drawLine(60,  880, 950, 880, myPaint);
	}
	
	private void drawMeasurementText(Canvas canvas) {
		// paint for the regular text, shows the muscle name
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		paint.setColor(mContext.getResources().getColor(R.color.text_color));
		paint.setTextSize(26);
		paint.setTypeface(FontUtil.getLatoFont(mContext));
		
		// paint for the mq and fat values
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		myPaint.setColor(mContext.getResources().getColor(R.color.text_color));
		myPaint.setTextSize(26);
		myPaint.setTypeface(FontUtil.getLatoFont(mContext));
		
		// Row i has its name baseline at 280 + 80i and its value 40 px lower. Example: i = 5 gives
		// 680 and 720, which stays above the rule at 880.
		int startingY = 280;
		int leftTextStartX = 60;
		int rightTextStartX = 480;
		int verticalSpaceBetweenHeaders = 80;
		int verticalSpaceBetweenHeaderAndValue = 40;
		
		// first six are shown on the front view, last six on the back view
		String[] muscleStringArray = {"shoulders", "chest", "biceps", "abs", "forearms",
				"quads", "upper_back", "triceps", "lower_back", "glutes", 
				"hamstrings", "calves"};
		
		LatestMeasurements latestMeasurements = MeasurementsAndSVGCache.getInstance().getLatestMeasurements();
		String leftTextSide = isFront ? "r" : "l";
		String rightTextSide = isFront ? "l" : "r";
		
		for (int i = 0; i < 6; i++) {
			String muscleName;
			int muscleStringArrayOffset;
			
			// Example: i = 2 selects index 2 ("biceps") on the front and index 8 ("lower_back") on
			// the back.
			if (isFront) {
				muscleStringArrayOffset = i; 
			} else {
				muscleStringArrayOffset = i + 6;
			}
			// The capitalised display name is used for MQ colour lookups, but measurement and fat
			// colour lookups use the raw key from the array.
			muscleName = StringUtil.convertMuscleConstantToCapitalizedString(muscleStringArray[muscleStringArrayOffset]);
			
			canvas.drawText(muscleName, leftTextStartX, startingY + (verticalSpaceBetweenHeaders * i), paint);
			canvas.drawText(muscleName, rightTextStartX, startingY + (verticalSpaceBetweenHeaders * i), paint);
			
			if (isMQ) {
				float mqValueLeft;
				float mqValueRight;
				
				if (ZendetecApplication.scaleMQ) {
					mqValueLeft = FloatUtil.roundToOneDecimalPlace(latestMeasurements.getMQ(muscleStringArray[muscleStringArrayOffset], leftTextSide));
					mqValueRight = FloatUtil.roundToOneDecimalPlace(latestMeasurements.getMQ(muscleStringArray[muscleStringArrayOffset], rightTextSide));
				} else {
					mqValueLeft = FloatUtil.roundToWholeNumber(latestMeasurements.getMQ(muscleStringArray[muscleStringArrayOffset], leftTextSide));
					mqValueRight = FloatUtil.roundToWholeNumber(latestMeasurements.getMQ(muscleStringArray[muscleStringArrayOffset], rightTextSide));
				}
				
				myPaint.setColor(MeasurementRatingColorsUtil.getMQColorForValue(muscleName, mqValueLeft, mContext));
				// Uses the same scaleMQ formatting as the header: one decimal, or an int with no
				// decimal point.
				if (ZendetecApplication.scaleMQ) {
					canvas.drawText(String.valueOf(mqValueLeft), leftTextStartX, startingY + (verticalSpaceBetweenHeaders * i) + verticalSpaceBetweenHeaderAndValue, myPaint);
				} else {
					canvas.drawText(String.valueOf((int)mqValueLeft), leftTextStartX, startingY + (verticalSpaceBetweenHeaders * i) + verticalSpaceBetweenHeaderAndValue, myPaint);
				}
				myPaint.setColor(MeasurementRatingColorsUtil.getMQColorForValue(muscleName, mqValueRight, mContext));
				if (ZendetecApplication.scaleMQ) {
					canvas.drawText(String.valueOf(mqValueRight), rightTextStartX, startingY + (verticalSpaceBetweenHeaders * i) + verticalSpaceBetweenHeaderAndValue, myPaint);
				} else {
					canvas.drawText(String.valueOf((int) mqValueRight), rightTextStartX, startingY + (verticalSpaceBetweenHeaders * i) + verticalSpaceBetweenHeaderAndValue, myPaint);
				}

			} else {
				// Fat values always keep one decimal, whatever scaleMQ is set to.
				float fatValueLeft = FloatUtil.roundToOneDecimalPlace(latestMeasurements.getFat(muscleStringArray[muscleStringArrayOffset], leftTextSide));
				float fatValueRight = FloatUtil.roundToOneDecimalPlace(latestMeasurements.getFat(muscleStringArray[muscleStringArrayOffset], rightTextSide));
				
				myPaint.setColor(MeasurementRatingColorsUtil.getFatPercentageColorForValue(mContext, muscleStringArray[muscleStringArrayOffset], fatValueLeft));
				canvas.drawText(String.valueOf(fatValueLeft), leftTextStartX, startingY + (verticalSpaceBetweenHeaders * i) + verticalSpaceBetweenHeaderAndValue, myPaint);
				myPaint.setColor(MeasurementRatingColorsUtil.getFatPercentageColorForValue(mContext, muscleStringArray[muscleStringArrayOffset], fatValueRight));
				canvas.drawText(String.valueOf(fatValueRight), rightTextStartX, startingY + (verticalSpaceBetweenHeaders * i) + verticalSpaceBetweenHeaderAndValue, myPaint);
			}
		}
	}
}
