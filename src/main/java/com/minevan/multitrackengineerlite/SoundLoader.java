/*
 * Loads every instrument sample into the native player on a background thread and records, for
 * each instrument family, which player slot each named sound went into. onPreExecute marks the
 * start of loading on the UI thread, and doInBackground runs loadSounds. loadSounds fills the five
 * static id maps in MainActivity through the add*Sound helpers, and onPostExecute reports
 * completion. All helpers share the loadIndex counter, so slot numbers run one after another
 * across vocal, harmony, bass, guitar and drum sounds, in that order. A family is cleared and
 * reloaded only when its flag is true, and its volume and load gain are read from MainActivity and
 * scaled before use.
 */
package com.minevan.multitrackengineerlite;

import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The AsyncTask type arguments mean no input, Integer progress values and a String result, and
 * loadSounds returns null on every path.
 */
class SoundLoader extends AsyncTask<Void, Integer, String> {
    /**
     * Next free player slot. It starts at 0, rises only after a sound's load, gain and map entry
     * all finish without throwing, and is never reset here. With every flag on and nothing thrown,
     * vocal sounds take slots 0 to 38, harmony 39 to 75, bass 76 to 112, guitar 113 to 161 and
     * drums 162 to 208.
     */
    int loadIndex=0;
    /**
     * Family switches read by loadSounds, all true by default: loadClickSounds covers the click,
     * note and vocal pitches, loadSetI harmony, loadSetK bass, loadSetJ guitar and loadSetH drums.
     * loading is true from onPreExecute until onSoundsLoaded.
     */
    boolean loadClickSounds=true,loadSetI=true,loadSetK=true,loadSetJ=true,loadSetH=true,loadFlagH=true,loading=false;
    /**
     * Used for resource lookups and for the status label and toast; set once in the constructor.
     */
    private MainActivity activity;
    /**
     * Loads resource res into the current slot with loadGain, sets that slot's playback gain to
     * volume and maps name to the slot in bassSoundIds. The boolean from loadSound is returned,
     * but a false result does not stop the gain or map step.
     */
    boolean addBassSound(String name,int res,float loadGain,float volume){
        boolean returnValue=true;
        try {
            // If loadSound throws, the catch leaves returnValue true and loadIndex unchanged, so
            // name gets no entry and the next sound reuses this slot.
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,loadGain);
            // setGain must address the slot just loaded, so it runs before loadIndex moves on.
            MainActivity.playerJni.setGain(loadIndex,volume);
            // A put under an existing name overwrites the old slot number, which is why each
            // family's map is cleared before it is refilled.
            MainActivity.bassSoundIds.put(name,loadIndex);
            // Incremented last, so a throw at any earlier step leaves the slot free for the next
            // sound.
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    /**
     * Same steps as addBassSound, recording into drumSoundIds; loadSounds passes keys such as d35.
     */
    boolean addDrumSound(String name,int res,float loadGain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,loadGain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.drumSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    /**
     * Same steps as addBassSound, recording into guitarSoundIds.
     */
    boolean addGuitarSound(String name,int res,float loadGain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,loadGain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.guitarSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    /**
     * Same steps as addBassSound, recording into harmonySoundIds.
     */
    boolean addHarmonySound(String name,int res,float loadGain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,loadGain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.harmonySoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    /**
     * Same steps as addBassSound, recording into vocalSoundIds, which also holds the click and
     * note sounds.
     */
    boolean addVocalSound(String name,int res,float loadGain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,loadGain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.vocalSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    /**
     * Runs on the background thread. It unloads everything in the player and then reloads each
     * enabled family in a fixed order, so the slot numbers depend on which flags are set.
     */
    protected String loadSounds(Void... arg0) {
        try {
            // Any exception from this unload is ignored, so loading still goes ahead.
            MainActivity.playerJni.unloadWavAssetsNative();
        } catch (Exception e1) {}
        if(loadClickSounds) {
            MainActivity.playerJni.unloadWavAssetsNative();
            // Clearing before adding drops keys from the previous load, so old slot numbers cannot
            // be looked up.
            MainActivity.vocalSoundIds.clear();
            //////////Click
            float volume=MainActivity.vocalVolume/100f;
            float loadGain=MainActivity.vocalLoadGain/90f;
            // These three fixed sounds come first and take the lowest vocal slots, 0 to 2 when
            // nothing throws.
            addVocalSound("click", R.raw.click1, loadGain, volume);
            addVocalSound("click2", R.raw.click2, loadGain, volume);
            addVocalSound("note", R.raw.n, loadGain, volume);
            // Octaves 6, 5 and 4, highest first, with twelve pitches each, for 36 pitched vocal
            // sounds.
            for (int octave = 6; octave > 3; octave--) {
                try {
                    // Resource names use a lower-case letter, s for sharp, the octave and the
                    // chosen sample set. For example, C#4 with vocalSoundNumber 2 is looked up as
                    // cs4_2 and stored under the key C#4. The add helpers catch their own
                    // exceptions, so only a throw from a lookup reaches this try, and it skips the
                    // rest of that octave.
                    addVocalSound("C" + octave, activity.getResources().getIdentifier("c" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("C#" + octave, activity.getResources().getIdentifier("cs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("D" + octave, activity.getResources().getIdentifier("d" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("D#" + octave, activity.getResources().getIdentifier("ds" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("E" + octave, activity.getResources().getIdentifier("e" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("F" + octave, activity.getResources().getIdentifier("f" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("F#" + octave, activity.getResources().getIdentifier("fs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("G" + octave, activity.getResources().getIdentifier("g" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("G#" + octave, activity.getResources().getIdentifier("gs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("A" + octave, activity.getResources().getIdentifier("a" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("A#" + octave, activity.getResources().getIdentifier("as" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                    addVocalSound("B" + octave, activity.getResources().getIdentifier("b" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), loadGain, volume);
                } catch (Exception e) {}
            }

        }
        // Harmony adds the P sound plus octaves 3 to 5, lowest first, for 37 sounds in all.
        if(loadSetI) {
            MainActivity.harmonySoundIds.clear();
            //////////Harmony
            float volume=MainActivity.harmonyVolume/100f;
            float loadGain=MainActivity.harmonyLoadGain/90f;
            // P comes from the fixed resource p0_0, which bass and guitar also load, each into its
            // own slot with its own gain.
            addHarmonySound("P",R.raw.p0_0,loadGain,volume);
            for(int octave = 3; octave <= 5; octave++){
                try{
                    addHarmonySound("C"+octave,activity.getResources().getIdentifier("c"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("C#"+octave,activity.getResources().getIdentifier("cs"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("D"+octave,activity.getResources().getIdentifier("d"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("D#"+octave,activity.getResources().getIdentifier("ds"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("E"+octave,activity.getResources().getIdentifier("e"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("F"+octave,activity.getResources().getIdentifier("f"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("F#"+octave,activity.getResources().getIdentifier("fs"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("G"+octave,activity.getResources().getIdentifier("g"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("G#"+octave,activity.getResources().getIdentifier("gs"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("A"+octave,activity.getResources().getIdentifier("a"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("A#"+octave,activity.getResources().getIdentifier("as"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addHarmonySound("B"+octave,activity.getResources().getIdentifier("b"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                }catch(Exception e){}}
        }
        // Bass adds P plus octaves 3, 2 and 1, highest first, again 37 sounds.
        if (loadSetK) {
            MainActivity.bassSoundIds.clear();
            //////////Bass
            float volume=MainActivity.bassVolume/100f;
            float loadGain=MainActivity.bassLoadGain/90f;
            addBassSound("P",R.raw.p0_0,loadGain,volume);
            for (int octave=3;octave>0;octave--) {
                try{
                    addBassSound("C"+octave,activity.getResources().getIdentifier("c"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("C#"+octave,activity.getResources().getIdentifier("cs"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("D"+octave,activity.getResources().getIdentifier("d"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("D#"+octave,activity.getResources().getIdentifier("ds"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("E"+octave,activity.getResources().getIdentifier("e"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("F"+octave,activity.getResources().getIdentifier("f"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("F#"+octave,activity.getResources().getIdentifier("fs"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("G"+octave,activity.getResources().getIdentifier("g"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("G#"+octave,activity.getResources().getIdentifier("gs"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("A"+octave,activity.getResources().getIdentifier("a"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("A#"+octave,activity.getResources().getIdentifier("as"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addBassSound("B"+octave,activity.getResources().getIdentifier("b"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                }catch(Exception e){}
            }
        }
        // Guitar adds P plus octaves 5 down to 2, which is four octaves and 49 sounds.
        if (loadSetJ) {
            MainActivity.guitarSoundIds.clear();
            //////////Guitar
            float volume=MainActivity.guitarVolume/100f;
            float loadGain=MainActivity.guitarLoadGain/90f;
            addGuitarSound("P",R.raw.p0_0,loadGain,volume);
            for (int octave=5;octave>1;octave--) {
                try{
                    addGuitarSound("C"+octave,activity.getResources().getIdentifier("c"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("C#"+octave,activity.getResources().getIdentifier("cs"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("D"+octave,activity.getResources().getIdentifier("d"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("D#"+octave,activity.getResources().getIdentifier("ds"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("E"+octave,activity.getResources().getIdentifier("e"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("F"+octave,activity.getResources().getIdentifier("f"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("F#"+octave,activity.getResources().getIdentifier("fs"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("G"+octave,activity.getResources().getIdentifier("g"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("G#"+octave,activity.getResources().getIdentifier("gs"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("A"+octave,activity.getResources().getIdentifier("a"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("A#"+octave,activity.getResources().getIdentifier("as"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                    addGuitarSound("B"+octave,activity.getResources().getIdentifier("b"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),loadGain,volume);
                }catch(Exception e){}
            }

        }
        // Drums take the last slots. Unlike the pitched families, their volume and load gain are
        // chosen for each note inside the loop.
        if (loadSetH) {
            MainActivity.drumSoundIds.clear();
            // Drum sounds, one per MIDI note
            for (int note = 35; note <= 81; note++){
                // Notes 35 to 81 give up to 47 sounds, each keyed and looked up as "d" plus the
                // note, for example "d35". A note without a branch falls back to volume 1 and loadGain
                // 0, which become 0.01 and 0 after scaling.
                float volume, loadGain;
                // Only static field reads happen here. If one throws, loadSounds returns null at
                // once and the remaining notes are not loaded.
                try{
                    if(note == 35) {volume = MainActivity.kickVolume; loadGain = MainActivity.kickLoadGain;}
                    else if(note == 38) {volume = MainActivity.snareVolume; loadGain = MainActivity.snareLoadGain;}
                    else if(note == 46) {volume = MainActivity.openHatsVolume; loadGain = MainActivity.openHatsLoadGain;}
                    else if(note == 42) {volume = MainActivity.closedHatsVolume; loadGain = MainActivity.closedHatsLoadGain;}
                    else if(note == 48) {volume = MainActivity.tom1Volume;loadGain = MainActivity.tom1LoadGain;}
                    else if(note == 50) {volume = MainActivity.tom2Volume; loadGain = MainActivity.tom2LoadGain;}
                    else if(note == 41) {volume = MainActivity.floorTomVolume; loadGain = MainActivity.floorTomLoadGain;}
                    else if(note == 51) {volume = MainActivity.rideVolume; loadGain = MainActivity.rideLoadGain;}
                    else if(note == 49) {volume = MainActivity.crashVolume; loadGain = MainActivity.crashLoadGain;}

                    else if(note == 37) {volume = MainActivity.sideStickVolume; loadGain = MainActivity.sideStickLoadGain;}
                    else if(note == 39) {volume = MainActivity.handClapVolume; loadGain = MainActivity.handClapLoadGain;}
                    else if(note == 44) {volume = MainActivity.pedalHiHatVolume; loadGain = MainActivity.pedalHiHatLoadGain;}
                    else if(note == 41) {volume = MainActivity.tom3Volume; loadGain = MainActivity.tom3LoadGain;}
                    else if(note == 43) {volume = MainActivity.tom4Volume; loadGain = MainActivity.tom4LoadGain;}
                    else if(note == 45) {volume = MainActivity.tom5Volume; loadGain = MainActivity.tom5LoadGain;}
                    else if(note == 47) {volume = MainActivity.tom6Volume; loadGain = MainActivity.tom6LoadGain;}
                    else if(note == 52) {volume = MainActivity.chineseCymbalVolume; loadGain = MainActivity.chineseCymbalLoadGain;}

                    else if(note == 54) {volume = MainActivity.tambourineVolume; loadGain = MainActivity.tambourineLoadGain;}
                    else if(note == 56) {volume = MainActivity.cowbellVolume; loadGain = MainActivity.cowbellLoadGain;}
                    else if(note == 58) {volume = MainActivity.vibraslapVolume; loadGain = MainActivity.vibraslapLoadGain;}
                    else if(note == 57) {volume = MainActivity.crash2Volume; loadGain = MainActivity.crash2LoadGain;}
                    else if(note == 59) {volume = MainActivity.ride2Volume; loadGain = MainActivity.ride2LoadGain;}
                    else if(note == 60) {volume = MainActivity.hiBongoVolume; loadGain = MainActivity.hiBongoLoadGain;}
                    else if(note == 61) {volume = MainActivity.lowBongoVolume; loadGain = MainActivity.lowBongoLoadGain;}
                    else if(note == 62) {volume = MainActivity.muteHiCongaVolume; loadGain = MainActivity.muteHiCongaLoadGain;}
                    else if(note == 63) {volume = MainActivity.openHiCongaVolume; loadGain = MainActivity.openHiCongaLoadGain;}
                    else if(note == 64) {volume = MainActivity.lowCongaVolume; loadGain = MainActivity.lowCongaLoadGain;}
                    else if(note == 65) {volume = MainActivity.hiTimbaleVolume; loadGain = MainActivity.hiTimbaleLoadGain;}
                    else if(note == 66) {volume = MainActivity.lowTimbaleVolume; loadGain = MainActivity.lowTimbaleLoadGain;}
                    else if(note == 67) {volume = MainActivity.hiAgogoVolume; loadGain = MainActivity.hiAgogoLoadGain;}
                    else if(note == 68) {volume = MainActivity.lowAgogoVolume; loadGain = MainActivity.lowAgogoLoadGain;}
                    else if(note == 69) {volume = MainActivity.cabasaVolume; loadGain = MainActivity.cabasaLoadGain;}
                    else if(note == 70) {volume = MainActivity.maracasVolume; loadGain = MainActivity.maracasLoadGain;}
                    else if(note == 71) {volume = MainActivity.shortWhistleVolume; loadGain = MainActivity.shortWhistleLoadGain;}
                    else if(note == 72) {volume = MainActivity.longWhistleVolume; loadGain = MainActivity.longWhistleLoadGain;}
                    else if(note == 73) {volume = MainActivity.shortGuiroVolume; loadGain = MainActivity.shortGuiroLoadGain;}
                    else if(note == 74) {volume = MainActivity.longGuiroVolume; loadGain = MainActivity.longGuiroLoadGain;}
                    else if(note == 75) {volume = MainActivity.clavesVolume; loadGain = MainActivity.clavesLoadGain;}
                    else if(note == 76) {volume = MainActivity.hiWoodBlockVolume; loadGain = MainActivity.hiWoodBlockLoadGain;}
                    else if(note == 77) {volume = MainActivity.lowWoodBlockVolume; loadGain = MainActivity.lowWoodBlockLoadGain;}
                    else if(note == 78) {volume = MainActivity.muteCuicaVolume; loadGain = MainActivity.muteCuicaLoadGain;}
                    else if(note == 79) {volume = MainActivity.openCuicaVolume; loadGain = MainActivity.openCuicaLoadGain;}
                    else if(note == 80) {volume = MainActivity.muteTriangleVolume; loadGain = MainActivity.muteTriangleLoadGain;}
                    else if(note == 81) {volume = MainActivity.openTriangleVolume; loadGain = MainActivity.openTriangleLoadGain;}
                    else{volume = 1;loadGain = 0;}
                } catch (Exception e) {return null;}
                try{
                    // A kickVolume of 80 becomes 0.8 and a kickLoadGain of 45 becomes 0.5. The load
                    // gain is passed third, so it reaches loadSound, while the volume reaches
                    // setGain.
                    volume=volume/100f;
                    loadGain=loadGain/90f;
                    // No sample-set number is added to drum names, unlike the pitched families, so
                    // each note has exactly one resource.
                    addDrumSound("d"+note,this.activity.getResources().getIdentifier("d"+note, "raw",this.activity.getPackageName()),loadGain,volume);
                } catch (Exception e) {}
            }
        }


        // Passed to onPostExecute, and onSoundsLoaded does not read it.
        return null;
    }

    /**
     * Runs on the UI thread after loading. It clears loading, sets soundsLoaded and shows the
     * toast and label whatever happened during loading, and it swallows any exception from the
     * toast or the view update.
     */
    protected void onSoundsLoaded(String result) {
        try {
            loading=false;
            // This is set back to true here after onPreExecute cleared it, so it is false for
            // exactly the span of the load.
            MainActivity.soundsLoaded=true;
            Toast.makeText(activity,"All sounds loaded.",Toast.LENGTH_SHORT).show();
            ((TextView) activity.findViewById(R.id.versionLabel)).setText("© Example Studio");
        } catch (Exception e) {}
    }

    /**
     * Receives the progress values forwarded from onProgressUpdate and takes no action with them.
     */
    protected void onSoundProgress(Integer... values) {

    }

    /**
     * Keeps the activity for the whole life of the task; by AsyncTask's rules the instance is
     * created and executed on the UI thread.
     */
    public SoundLoader(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Background-thread entry point; all work is passed to loadSounds.
     */
    @Override
    protected String doInBackground(Void... arg0) {
        return loadSounds(arg0);
    }

    /**
     * Called on the UI thread for each publishProgress call, and forwards the values to
     * onSoundProgress.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        onSoundProgress(values);
    }

    /**
     * Runs on the UI thread before doInBackground starts, so soundsLoaded is false and loading is
     * true for the whole load.
     */
    @Override
    protected void onPreExecute() {
        // Cleared first, so soundsLoaded is already false when the label changes to the loading
        // text.
        MainActivity.soundsLoaded=false;
        ((TextView) activity.findViewById(R.id.versionLabel)).setText("Loading sounds");
        loading=true;
    }

    /**
     * Runs on the UI thread with the result of loadSounds, which is null.
     */
    @Override
    protected void onPostExecute(String result) {
        onSoundsLoaded(result);
    }
}
