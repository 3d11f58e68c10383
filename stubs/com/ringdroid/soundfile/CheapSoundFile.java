/*
 * Stand-in for CheapSoundFile of the Ringdroid sound-file readers (com.ringdroid.soundfile): only
 * the list of audio file extensions that the music list accepts.
 */
package com.ringdroid.soundfile;

public class CheapSoundFile {

    /** Extensions, without the dot, of the audio files the player and the render can use. */
    public static String[] getSupportedExtensions() {
        return new String[] {"mp3", "wav", "aac", "m4a", "3gp", "amr", "ogg"};
    }
}
