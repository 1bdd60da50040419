/*
 * Paints the twelve front-view muscles named in MuscleManCreator.frontMuscles.
 * colorMuscleForRating overrides the base painter's hook, switches on the muscle name and calls
 * one routine per muscle. Each routine builds a MuscleManColors for the rating and MQ flag. It
 * then passes the light, medium and dark hex arrays to the inherited colorSVGPath for every SVG
 * path id that makes up that muscle. Muscles drawn in several segments, like the abs or quads,
 * repeat the call for each segment id.
 */
package com.zendetec.aim.muscle_man;

import android.content.Context;
import android.content.res.Resources;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.muscle_man.MuscleManColors.Rating;

/**
 * Both constructors pass MuscleManSide.FRONT to the base painter, and the second also forwards the
 * guest's gender flag.
 */
public class MuscleManFrontPainter extends MuscleManBasePainter {

	public MuscleManFrontPainter(Context context) {
		super(context, MuscleManSide.FRONT);
	}
	
	/**
	 * Protected, so MuscleManCreator reaches it from the same package when it paints a guest.
	 */
	protected MuscleManFrontPainter(Context context, Boolean isGuestMale) {
		super(context, MuscleManSide.FRONT, isGuestMale);
	}
	
	@Override
	protected void colorMuscleForRating(Resources resources, String muscleName,
			Rating rating, boolean isMQ) {
		// Matching is exact and case-sensitive. A name with no case, such as a back-muscle name,
		// falls through with nothing painted.
		switch(muscleName){
		case "abs_right":
			colorAbsRight(resources, rating, isMQ);
			break;
		case "abs_left":
			colorAbsLeft(resources, rating, isMQ);
			break;
		case "biceps_right":
			colorBicepsRight(resources, rating, isMQ);
			break;
		case "biceps_left":
			colorBicepsLeft(resources, rating, isMQ);
			break;
		case "chest_right":
			colorChestRight(resources, rating, isMQ);
			break;
		case "chest_left":
			colorChestLeft(resources, rating, isMQ);
			break;
		case "forearms_right":
			colorForearmRight(resources, rating, isMQ);
			break;
		case "forearms_left":
			colorForearmLeft(resources, rating, isMQ);
			break;
		case "quads_right":
			colorQuadsRight(resources, rating, isMQ);
			break;
		case "quads_left":
			colorQuadsLeft(resources, rating, isMQ);
			break;
		case "shoulders_right":
			colorShouldersRight(resources, rating, isMQ);
			break;
		case "shoulders_left":
			colorShouldersLeft(resources, rating, isMQ);
			break;
		}
	}

	private void colorAbsLeft(Resources res, Rating rating, boolean isMQ){
		// A fresh MuscleManColors is built on every call, so each muscle re-reads its three colour
		// resources; every routine below follows the same pattern.
		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		// Each of the four abs segments has a light, a medium and a dark path, twelve ids in all,
		// and each shade goes to ids 01 to 04. In MQ mode the three shades hold one colour, so all
		// twelve fill alike.
		colorSVGPath("leftAbs01Light",muscleManColors.getLightColor());
		colorSVGPath("leftAbs02Light",muscleManColors.getLightColor());
		colorSVGPath("leftAbs03Light",muscleManColors.getLightColor());
		colorSVGPath("leftAbs04Light",muscleManColors.getLightColor());

		colorSVGPath("leftAbs01Medium",muscleManColors.getMediumColor());
		colorSVGPath("leftAbs02Medium",muscleManColors.getMediumColor());
		colorSVGPath("leftAbs03Medium",muscleManColors.getMediumColor());
		colorSVGPath("leftAbs04Medium",muscleManColors.getMediumColor());

		colorSVGPath("leftAbs01Dark",muscleManColors.getDarkColor());
		colorSVGPath("leftAbs02Dark",muscleManColors.getDarkColor());
		colorSVGPath("leftAbs03Dark",muscleManColors.getDarkColor());
		colorSVGPath("leftAbs04Dark",muscleManColors.getDarkColor());
	}

	/**
	 * Same twelve-path layout as colorAbsLeft, with "right" in place of "left" in every id.
	 */
	private void colorAbsRight(Resources res, Rating rating, boolean isMQ){
		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("rightAbs01Light",muscleManColors.getLightColor());
		colorSVGPath("rightAbs02Light",muscleManColors.getLightColor());
		colorSVGPath("rightAbs03Light",muscleManColors.getLightColor());
		colorSVGPath("rightAbs04Light",muscleManColors.getLightColor());

		colorSVGPath("rightAbs01Medium",muscleManColors.getMediumColor());
		colorSVGPath("rightAbs02Medium",muscleManColors.getMediumColor());
		colorSVGPath("rightAbs03Medium",muscleManColors.getMediumColor());
		colorSVGPath("rightAbs04Medium",muscleManColors.getMediumColor());

		colorSVGPath("rightAbs01Dark",muscleManColors.getDarkColor());
		colorSVGPath("rightAbs02Dark",muscleManColors.getDarkColor());
		colorSVGPath("rightAbs03Dark",muscleManColors.getDarkColor());
		colorSVGPath("rightAbs04Dark",muscleManColors.getDarkColor());
	}

	/**
	 * Single-segment muscles such as the biceps, chest, forearms and shoulders have exactly one
	 * path id per shade.
	 */
	private void colorBicepsLeft(Resources res, Rating rating, boolean isMQ){
		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("leftBicepsLight",muscleManColors.getLightColor());
		colorSVGPath("leftBicepsMedium",muscleManColors.getMediumColor());
		colorSVGPath("leftBicepsDark",muscleManColors.getDarkColor());
	}

	private void colorBicepsRight(Resources res, Rating rating, boolean isMQ){

		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("rightBicepsLight",muscleManColors.getLightColor());
		colorSVGPath("rightBicepsMedium",muscleManColors.getMediumColor());
		colorSVGPath("rightBicepsDark",muscleManColors.getDarkColor());
	}

	private void colorChestRight(Resources res, Rating rating, boolean isMQ){

		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("rightChestLight",muscleManColors.getLightColor());
		colorSVGPath("rightChestMedium",muscleManColors.getMediumColor());
		colorSVGPath("rightChestDark",muscleManColors.getDarkColor());
	}

	private void colorChestLeft(Resources res, Rating rating, boolean isMQ){
		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("leftChestLight",muscleManColors.getLightColor());
		colorSVGPath("leftChestMedium",muscleManColors.getMediumColor());
		colorSVGPath("leftChestDark",muscleManColors.getDarkColor());
	}

	private void colorForearmRight(Resources res, Rating rating, boolean isMQ){

		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("rightForearmLight",muscleManColors.getLightColor());
		colorSVGPath("rightForearmMedium",muscleManColors.getMediumColor());
		colorSVGPath("rightForearmDark",muscleManColors.getDarkColor());
	}

	private void colorForearmLeft(Resources res, Rating rating, boolean isMQ){

		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("leftForearmLight",muscleManColors.getLightColor());
		colorSVGPath("leftForearmMedium",muscleManColors.getMediumColor());
		colorSVGPath("leftForearmDark",muscleManColors.getDarkColor());
	}

	private void colorQuadsRight(Resources res, Rating rating, boolean isMQ){
		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("rightQuads01Light",muscleManColors.getLightColor());
		colorSVGPath("rightQuads02Light",muscleManColors.getLightColor());
		// When ZendetecApplication.isMaleWithGuest() returns true, the first quads segment's
		// medium path is not recoloured by this call. The other five quads paths are painted as
		// usual.
		if(!ZendetecApplication.isMaleWithGuest()){
			colorSVGPath("rightQuads01Medium",muscleManColors.getMediumColor());	
		}
		colorSVGPath("rightQuads02Medium",muscleManColors.getMediumColor());
		colorSVGPath("rightQuads01Dark",muscleManColors.getDarkColor());
		colorSVGPath("rightQuads02Dark",muscleManColors.getDarkColor());
	}

	private void colorQuadsLeft(Resources res, Rating rating, boolean isMQ){
		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("leftQuads01Light",muscleManColors.getLightColor());
		colorSVGPath("leftQuads02Light",muscleManColors.getLightColor());
		// Uses the same isMaleWithGuest check as colorQuadsRight, so the left and right 01 medium
		// paths are skipped or painted together.
		if(!ZendetecApplication.isMaleWithGuest()){
			colorSVGPath("leftQuads01Medium",muscleManColors.getMediumColor());
		}
		colorSVGPath("leftQuads02Medium",muscleManColors.getMediumColor());
		colorSVGPath("leftQuads01Dark",muscleManColors.getDarkColor());
		colorSVGPath("leftQuads02Dark",muscleManColors.getDarkColor());
	}

	private void colorShouldersRight(Resources res, Rating rating, boolean isMQ){

		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		// The ids here spell Shoulder (and Forearm above) in the singular although the muscle
		// names are plural, so an id can't be derived from the muscle name.
		colorSVGPath("rightShoulderLight",muscleManColors.getLightColor());
		colorSVGPath("rightShoulderMedium",muscleManColors.getMediumColor());
		colorSVGPath("rightShoulderDark",muscleManColors.getDarkColor());
	}

	private void colorShouldersLeft(Resources res, Rating rating, boolean isMQ){

		MuscleManColors muscleManColors = new MuscleManColors(res, rating, isMQ);

		colorSVGPath("leftShoulderLight",muscleManColors.getLightColor());
		colorSVGPath("leftShoulderMedium",muscleManColors.getMediumColor());
		colorSVGPath("leftShoulderDark",muscleManColors.getDarkColor());
	}
}
