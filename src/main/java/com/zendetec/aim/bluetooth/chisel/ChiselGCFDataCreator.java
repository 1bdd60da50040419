/*
 * Collects the byte codes used to build and check frames: a four-byte sync code, single-byte
 * commands with their acknowledgements, and indices for frequencies and configurations. Each
 * acknowledgement is its command with the high bit set: 0x11 to 0x91, 0x01 to 0x81, 0x0c to 0x8c,
 * 0x15 to 0x95, 0x14 to 0x94 and 0x0e to 0x8e.
 */
package com.zendetec.aim.bluetooth.chisel;

public class ChiselGCFDataCreator {

  /**
   * Builds a new four-byte array on every call, so changes a caller makes do not reach other
   * callers.
   */
  public static byte[] getChiselSyncCode() {

    return new byte[] { (byte) 0xff, (byte) 0x2d, (byte) 0xd4, (byte) 0xe5 };

  }

  /** GetStatus command ======================================================== */
                                 
  public static final byte[] GET_STATUS_COMMAND = new byte[] { (byte) 0x11 };
  /**
   * Declared as a single byte rather than an array, so it can be compared directly with a frame's
   * reply command byte.
   */
  public static final byte   GET_STATUS_ACK     = (byte) 0x91;
  
  /** Measure command ========================================================== */
                                                     
  public static final byte[] MEASURE            = new byte[] { (byte) 0x01 };

  public static final byte[] MEASURE_ACK      = new byte[] { (byte) 0x81 };
  /** SetLed command =========================================================== */

  public static final byte   SET_LED_ACK      = (byte) 0x92;

  /** RC_Start command - start RC_ADC and LED ================================== */

  public static final byte[] RC_START_COMMAND   = new byte[] { (byte) 0x0c }; // Start RC measurement
  public static final byte[] RC_START_ACK       = new byte[] { (byte) 0x8c };

  public static final byte[] POWER_UP = new byte[]{(byte) 0x15};
  public static final byte[] POWER_UP_ACK = new byte[]{(byte) 0x95};

  public static final byte[] POWER_DOWN = new byte[]{(byte) 0x14};
  public static final byte[] POWER_DOWN_ACK = new byte[]{(byte) 0x94};

  public static final byte[] CANCEL_MEASURE = new byte[]{(byte) 0x0e};
  public static final byte[] CANCEL_ACK = new byte[]{(byte) 0x8e};

  // ========================================================================== 

  public static final byte   ADC_DATA_RATE860  = (byte) 0x70;
  public static final byte   OVERSAMPLE        = 0x08;

  /**
   * Frequency indices 0 to 3; TOTAL_FREQS is their count and can serve as an exclusive upper
   * bound.
   */
  public static final byte   FREQ_25           = 0;
  public static final byte   FREQ_50           = 1;
  public static final byte   FREQ_100          = 2;
  public static final byte   FREQ_200          = 3;
  public static final byte   TOTAL_FREQS       = 4;

  /**
   * Configuration indices 0 to 5; TOTAL_CONFIGS is their count.
   */
  public static final byte   CONFIG_REF0       = 0;
  public static final byte   CONFIG_REF1       = 1;
  public static final byte   CONFIG_AIM1       = 2;
  public static final byte   CONFIG_AIM2       = 3;
  public static final byte   CONFIG_AIM3       = 4;
  public static final byte   CONFIG_AIM4       = 5;
  public static final byte   TOTAL_CONFIGS     = 6;
  /**
   * Same value as ChiselConstants.ADC_DELAY, but typed as a byte.
   */
  public static final byte   ADC_DELAY         = 10;

}
