/*
 * Gathers the raw audio resources for the app's sound events into one array of resource ids.
 * Because a sound is told apart only by its position in the array, inserting or reordering entries
 * shifts the position of every later one.
 */
package aa.com.summit.beam.controllers;

import com.pelvatix.v4b.R;

public interface SoundResources {
  public static final int[] sounds = {
      R.raw.audio_signin,
      R.raw.audio_incoming_beam,
      R.raw.audio_incoming_beam_response,
      R.raw.audio_incoming_im,
      R.raw.audio_call_incoming,
      R.raw.audio_call_outgoing,
      R.raw.audio_call_busy,
      R.raw.audio_incoming_second_call,
      R.raw.audio_incoming_videoshare,
      R.raw.audio_overlay_appears,
      R.raw.audio_incoming_file_transfer,
      R.raw.audio_incoming_group_chat,
      R.raw.audio_outgoing_group_chat,
      R.raw.audio_startup_anim_sound,
      R.raw.audio_keypad_click,
      R.raw.audio_call_end,
      R.raw.audio_call_on_hold,
      R.raw.audio_incoming_im_soft,
      R.raw.audio_call_disconnected
  };

}
