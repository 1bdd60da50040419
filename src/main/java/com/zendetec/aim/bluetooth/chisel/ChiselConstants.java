/*
 * Holds numeric settings as public static final fields: reference resistances, battery voltage
 * thresholds, signal loss and gain counts, size and level limits, and timing values.
 */
package com.zendetec.aim.bluetooth.chisel;

public class ChiselConstants {
  public static final float  REF_0_OHMS                  = 10;
  public static final float  REF_1_OHMS                  = 50;

  public static final float  LOW_BATTERY_VOLTS           = 3.5f;
  public static final float  MIN_BATTERY_VOLTS           = 3.4f;
  public static final float  MAX_BATTERY_VOLTS           = 4.1f;

  public static final float  DELTA_FAT                   = 2.0f;

  public static final int    SIGNAL_LOSS_COUNT           = 2;
  public static final int    SIGNAL_GAIN_COUNT           = 1;
  public static final float  DELTA_MQ                    = 5.0f;
  public static final int    MAX_SERIAL_NUMBER_SIZE      = 20;

  /**
   * 0xff * 0xff = 65025.
   */
  public static final int    MAX_LED_LEVEL               = 0xff * 0xff;
  public static final int    MAX_PWM_LEVEL               = 0xff;
  /**
   * Equals 0.001.
   */
  public static final float  MINIMUM_VALUE               = 1e-3f;
  /**
   * Long literal (lowercase l suffix) of 240000.
   */
  public static final long   SIGNAL_DETECT_TIMEOUT       = 240000l;
  /**
   * 1080 * 4 = 4320.
   */
  public static final int    TIME_CONSTANT               = 1080 * 4;
  public static final int    ADC_DELAY                    = 10;
}
