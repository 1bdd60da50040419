/*
 * Turns a muscle rating into three RGB hex strings (light, medium and dark) that fill the shaded
 * paths of one muscle. The constructor picks colour resources by rating and by whether the MQ view
 * or the fat view is wanted. initColors converts them once, so the getters only hand back stored
 * arrays.
 */
package com.zendetec.aim.muscle_man;

import android.content.res.Resources;

import com.zendetec.aim.R;

public class MuscleManColors {

	/**
	 * Listed from unmeasured up to the highest band. Every value has a case in the constructor's
	 * switch, so all three colour arrays are set for any non-null rating.
	 */
	public static enum Rating{
		NOT_MEASURED,
		TOO_LOW,
		NEEDS_WORK,
		FAIR,
		GOOD,
		FIT,
		ATHLETIC
	}

	private char[] mLightColor;
	private char[] mMediumColor;
	private char[] mDarkColor;

	public MuscleManColors(Resources resources, Rating rating, boolean isMQ) {
		switch(rating){
		// NOT_MEASURED and TOO_LOW use the neutral shades whether or not isMQ is set, as the
		// rating colours in MeasurementRatingColorsUtil do.
		case NOT_MEASURED:
		case TOO_LOW:
			initColors(resources.getColor(R.color.neutral_light), 
					resources.getColor(R.color.neutral_medium), 
					resources.getColor(R.color.neutral_dark));
			break;
		case ATHLETIC:
			// In MQ mode one resource fills all three shades, so the muscle draws in a single flat
			// colour, while the fat mode uses three distinct shades. FIT, GOOD, FAIR and
			// NEEDS_WORK follow the same split.
			if(isMQ){
				initColors(resources.getColor(R.color.athletic_mq), 
						resources.getColor(R.color.athletic_mq), 
						resources.getColor(R.color.athletic_mq));
			}
			else{
				initColors(resources.getColor(R.color.athletic_light_fat), 
						resources.getColor(R.color.athletic_medium_fat), 
						resources.getColor(R.color.athletic_dark_fat));
			}
			break;
		case FIT:
			if(isMQ){
				initColors(resources.getColor(R.color.fit_mq), 
						resources.getColor(R.color.fit_mq), 
						resources.getColor(R.color.fit_mq));
			}
			else{
				initColors(resources.getColor(R.color.fit_light_fat), 
						resources.getColor(R.color.fit_medium_fat), 
						resources.getColor(R.color.fit_dark_fat));
			}

			break;
		case GOOD:
			if(isMQ){
				initColors(resources.getColor(R.color.good_mq), 
						resources.getColor(R.color.good_mq), 
						resources.getColor(R.color.good_mq));
			}
			else{
				initColors(resources.getColor(R.color.good_light_fat), 
						resources.getColor(R.color.good_medium_fat), 
						resources.getColor(R.color.good_dark_fat));
			}

			break;
		case FAIR:
			if(isMQ){
				initColors(resources.getColor(R.color.fair_mq), 
						resources.getColor(R.color.fair_mq), 
						resources.getColor(R.color.fair_mq));
			}
			else{
				initColors(resources.getColor(R.color.fair_light_fat), 
						resources.getColor(R.color.fair_medium_fat), 
						resources.getColor(R.color.fair_dark_fat));
			}

			break;
		case NEEDS_WORK:
			if(isMQ){
				initColors(resources.getColor(R.color.needs_work_mq), 
						resources.getColor(R.color.needs_work_mq), 
						resources.getColor(R.color.needs_work_mq));
			}
			else{
				initColors(resources.getColor(R.color.needs_work_light_fat), 
						resources.getColor(R.color.needs_work_medium_fat), 
						resources.getColor(R.color.needs_work_dark_fat));
			}
			break;
		}
	}

	private void initColors(int lightColor, int mediumColor, int darkColor){
		mLightColor = getSixDigitHexArray(lightColor);
		mMediumColor = getSixDigitHexArray(mediumColor);
		mDarkColor = getSixDigitHexArray(darkColor);
	}

	/**
	 * Expects the eight-digit form of an opaque ARGB int. For example, 0xFF336699 becomes
	 * "ff336699", and dropping the first two characters leaves the alpha-free "336699".
	 */
	private char[] getSixDigitHexArray(int color){
		return (Integer.toHexString(color).substring(2)).toCharArray();
	}

	/**
	 * The getters return the stored array itself rather than a copy, so writing into it changes
	 * what later calls see.
	 */
	public char[] getLightColor() {
		return mLightColor;
	}

	public char[] getMediumColor() {
		return mMediumColor;
	}

	public char[] getDarkColor() {
		return mDarkColor;
	}


}
