/*
 * Gives fixed names to the integer key codes that key handling can compare incoming codes against.
 * Some of them reuse Android KeyEvent constants. The others are plain number literals, so they
 * only match if whatever reports the key events uses those same numbers.
 */
package com.meldevo.media;

import android.view.KeyEvent;

/**
 * Constants of key codes.
 */
public class QuantaConstantKeyCode {

   public static final int KEY_0 = KeyEvent.KEYCODE_0;
   public static final int KEY_1 = KeyEvent.KEYCODE_1;
   public static final int KEY_2 = KeyEvent.KEYCODE_2;
   public static final int KEY_3 = KeyEvent.KEYCODE_3;
   public static final int KEY_4 = KeyEvent.KEYCODE_4;
   public static final int KEY_5 = KeyEvent.KEYCODE_5;
   public static final int KEY_6 = KeyEvent.KEYCODE_6;
   public static final int KEY_7 = KeyEvent.KEYCODE_7;
   public static final int KEY_8 = KeyEvent.KEYCODE_8;
   public static final int KEY_9 = KeyEvent.KEYCODE_9;
   public static final int UP = KeyEvent.KEYCODE_DPAD_UP;
   public static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
   public static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
   public static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
   public static final int ENTER = KeyEvent.KEYCODE_ENTER;
   /**
    * From here on, STAR, SHARP and the volume up/down codes are literals rather than KeyEvent
    * constants.
    */
   public static final int STAR = 135;
   public static final int SHARP = 136;
   public static final int VOLUME_DOWN = 137;
   public static final int VOLUME_UP = 138;
   public static final int VOLUME_MUTE = KeyEvent.KEYCODE_VOLUME_MUTE;
   public static final int PLUS = 157;

   public static final int MENU = 142;

   public static final int ZOOM_IN = 139;
   public static final int ZOOM_OUT = 140;

   public static final int END_CALL = 112;
   public static final int VIDEO_CALL = 70;
   public static final int AUDIO_CALL = 69;
   public static final int INPUT_SWITCH = 141;

   /**
    * These two values are far above every other code here, so they cannot clash with any of them.
    */
   public static final int SWITCH_TO_HDMI = 1024;
   public static final int SWITCH_TO_CAMERA = 1025;

   public static final int CAMERA_KEY_UP = 134;

}
